package com.elnora.yxc.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;

/**
 * Location and application settings helpers; the settings pages are started for result so the
 * activity sees the request code on return.
 */
public class AndroidUtil {

    /** Whether a location provider (GPS or network) is switched on. */
    public static boolean isLocationEnable(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // With no location service it reports false; either provider switched on is enough.
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public static void toLocationSetting(Activity activity, int requestCode) {
        // The settings screen returns no data, so on return the caller has to check
        // isLocationEnable() again.
        activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode);
    }

    public static void toApplicationDetail(Activity activity, int requestCode) {
        activity.startActivityForResult(applicationDetail(activity), requestCode);
    }

    /** This app's system details page. */
    public static Intent applicationDetail(Context context) {
        // The package Uri selects this app's details page.
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
    }
}
