package com.elnora.yxc.print;

import android.app.Activity;

/**
 * Printer settings; holds the printer connected in this run.
 */
public class PrintEquipmentSetActivity extends Activity {
    public static BluetoothDeviceVo mBluetoothDeviceVo;
}
