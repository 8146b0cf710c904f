/*
 * Holds one BluetoothDevice in a final field and returns it through getDevice.
 */
package com.elnora.yxc.print;

import android.bluetooth.BluetoothDevice;

/**
 * A Bluetooth printer.
 */
public class BluetoothDeviceVo {
    private final BluetoothDevice device;

    public BluetoothDeviceVo(BluetoothDevice device) {
        this.device = device;
    }

    public BluetoothDevice getDevice() {
        return device;
    }
}
