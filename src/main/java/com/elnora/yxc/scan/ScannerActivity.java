package com.elnora.yxc.scan;

import android.app.Activity;
import android.content.Intent;

/**
 * Code scanner screen.
 */
public class ScannerActivity extends Activity {

    public static void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ScannerActivity.class), requestCode);
    }
}
