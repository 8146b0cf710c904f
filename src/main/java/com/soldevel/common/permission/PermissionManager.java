package com.soldevel.common.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

/**
 * Asks for runtime permissions and turns the system's answer into one BaseContext callback.
 * Every request goes through the system, which answers at once for permissions already granted.
 */
public class PermissionManager {

    /**
     * A BaseContext that is neither a Fragment nor an Activity asks for nothing and gets no
     * callback.
     */
    public static void requestPermission(BaseContext context, int requestCode, String... permissions) {
        if (context instanceof Fragment) {
            // The result comes back to the fragment's onRequestPermissionsResult.
            ((Fragment) context).requestPermissions(permissions, requestCode);
        } else if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, permissions, requestCode);
        }
    }

    /**
     * A null context counts as not granted; an empty permission list counts as granted.
     */
    public static boolean hasPermissionGranted(Context context, String... permissions) {
        if (context == null) {
            return false;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * All granted: onPermissionGranted. A denied permission the system would explain again:
     * onPermissionDenied. Denied with no rationale left ("don't ask again"): onPermissionPermanentlyDenied.
     * An empty result (the request was interrupted) reports nothing.
     */
    public static void handleRequestPermissionResult(BaseContext context, int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            return;
        }
        boolean denied = false;
        boolean rationale = false;
        // Every result is checked: one denial is enough to deny, and one denial with a rationale
        // makes the whole request merely denied, even if another denial is permanent.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied = true;
                // permissions[i] pairs with grantResults[i]; both arrays must have the same
                // length.
                if (shouldShowRationale(context, permissions[i])) {
                    rationale = true;
                }
            }
        }
        if (!denied) {
            context.onPermissionGranted(requestCode);
        } else if (rationale) {
            context.onPermissionDenied(requestCode);
        } else {
            context.onPermissionPermanentlyDenied(requestCode);
        }
    }

    /**
     * Same fragment-first order as requestPermission; other types count as having no rationale, so
     * their denials end as permanent.
     */
    private static boolean shouldShowRationale(BaseContext context, String permission) {
        if (context instanceof Fragment) {
            return ((Fragment) context).shouldShowRequestPermissionRationale(permission);
        }
        if (context instanceof Activity) {
            return ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission);
        }
        return false;
    }
}
