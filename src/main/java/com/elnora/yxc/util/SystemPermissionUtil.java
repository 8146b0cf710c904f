package com.elnora.yxc.util;

import android.app.Activity;

/**
 * Opens the system's permission page of this app.
 */
public class SystemPermissionUtil {

    public static void goToSetting(Activity activity) {
    }
}
