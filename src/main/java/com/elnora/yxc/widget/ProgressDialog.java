/*
 * Shows a title-less dialog whose only content is one padded TextView. setMessage replaces its
 * text. Neither back nor a touch outside closes it.
 */
package com.elnora.yxc.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

/**
 * A small dialog with a message, shown while uploading; the user cannot cancel it.
 */
public class ProgressDialog extends Dialog {
    private final TextView mMessage;

    public ProgressDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 24 dp converted to pixels: on a density-2.0 screen this is 48 px, and the int cast
        // truncates any fraction.
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        mMessage = new TextView(context);
        mMessage.setPadding(padding, padding, padding, padding);
        setContentView(mMessage);
        setCancelable(false);
    }

    public void setMessage(String message) {
        mMessage.setText(message);
    }
}
