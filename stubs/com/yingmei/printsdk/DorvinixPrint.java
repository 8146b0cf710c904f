// Stand-in for the yingmei printer SDK (vendor AAR, not on public registries): a search finds no
// device and sending reports a failed state.
package com.yingmei.printsdk;

import android.content.Context;

import com.yingmei.printsdk.bean.DeviceInfo;
import com.yingmei.printsdk.bean.PrintCallback;
import com.yingmei.printsdk.bean.PrintParameters;
import com.yingmei.printsdk.bean.SearchCallback;
import com.yingmei.printsdk.bean.TransType;

import java.util.ArrayList;

public class DorvinixPrint {
    public static final int STATE_FAILED = -1;

    public static void searchDevices(Context context, int timeoutMs, TransType type, SearchCallback callback) {
        callback.startDevices();
        callback.stopDevices(new ArrayList<DeviceInfo>());
    }

    public static void stopSearch(boolean force) {
    }

    public static void sendToData(Context context, DeviceInfo device, PrintParameters parameters, PrintCallback callback) {
        callback.printResult(STATE_FAILED, "no printer", "printer SDK not available");
    }

    public static void closeConnect() {
    }
}
