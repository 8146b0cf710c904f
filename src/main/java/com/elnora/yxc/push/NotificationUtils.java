package com.elnora.yxc.push;

import android.app.Activity;
import android.content.Context;

/**
 * Notification permission helpers.
 */
public class NotificationUtils {

    public static boolean areNotificationsEnabled(Context context) {
        return false;
    }

    public static void requestNotificationPermission(Activity activity) {
    }
}
