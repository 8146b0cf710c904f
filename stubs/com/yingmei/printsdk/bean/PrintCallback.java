// Stand-in for the yingmei printer SDK (vendor AAR, not on public registries): print outcome.
package com.yingmei.printsdk.bean;

public interface PrintCallback {
    void printResult(int state, String message, String printResult);

    void onReceiveData(int state, byte[] data);
}
