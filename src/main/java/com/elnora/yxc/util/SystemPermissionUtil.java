package com.elnora.yxc.util;

import android.app.Activity;

/**
 * Opens the system's page of this app, where its permissions are set.
 */
public class SystemPermissionUtil {

    public static void goToSetting(Activity activity) {
        activity.startActivity(AndroidUtil.applicationDetail(activity));
    }
}
