package com.elnora.yxc.print;

import android.bluetooth.BluetoothDevice;

/**
 * A Bluetooth printer.
 */
public class BluetoothDeviceVo {
    private BluetoothDevice device;

    public BluetoothDevice getDevice() {
        return device;
    }
}
