package com.elnora.yxc.scan;

/**
 * A page host that can show a scanner view under the page.
 */
public interface OnCameraListener {
    void showCamera(int marginTop, int type, boolean manual);

    /**
     * The counterpart of showCamera().
     */
    void hideCamera();
}
