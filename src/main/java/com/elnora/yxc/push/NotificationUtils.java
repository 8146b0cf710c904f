/*
 * Static helpers that check whether this app may post notifications and open the screen where the
 * user can change that.
 */
package com.elnora.yxc.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;

import com.elnora.yxc.util.AndroidUtil;

/**
 * Notification permission helpers.
 */
public class NotificationUtils {

    public static boolean areNotificationsEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /** Opens this app's notification settings (its details page before Android 8). */
    public static void requestNotificationPermission(Activity activity) {
        // ACTION_APP_NOTIFICATION_SETTINGS exists only from API 26, hence the fallback; neither
        // branch waits for a result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            activity.startActivity(new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName()));
        } else {
            activity.startActivity(AndroidUtil.applicationDetail(activity));
        }
    }
}
