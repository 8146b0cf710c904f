package com.elnora.yxc.widget;

import android.content.Context;

/**
 * Progress dialog of uploads.
 */
public class ProgressDialog {

    public ProgressDialog(Context context) {
    }

    public void setMessage(String message) {
    }

    public void show() {
    }

    public boolean isShowing() {
        return false;
    }

    public void dismiss() {
    }
}
