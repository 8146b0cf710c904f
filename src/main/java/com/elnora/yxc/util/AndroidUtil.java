package com.elnora.yxc.util;

import android.app.Activity;
import android.content.Context;

/**
 * Location and application settings helpers.
 */
public class AndroidUtil {

    public static boolean isLocationEnable(Context context) {
        return false;
    }

    public static void toLocationSetting(Activity activity, int requestCode) {
    }

    public static void toApplicationDetail(Activity activity, int requestCode) {
    }
}
