package com.elnora.yxc.print;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Bluetooth printer search and connect screen.
 */
public class BluePrintConnectActivity extends Activity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, BluePrintConnectActivity.class));
    }
}
