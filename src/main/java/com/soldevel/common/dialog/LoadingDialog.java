/*
 * Shows a title-less spinner dialog whose message is set on every show: show() uses the common
 * loading string, show(msg) any text. Instances come only from Builder.build(), since the
 * constructor is private.
 */
package com.soldevel.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.soldevel.common.R;

/**
 * Progress spinner with a message (layout dialog_loading); closed by back, not by a touch outside.
 */
public class LoadingDialog extends Dialog {
    private final TextView tvMessage;

    private LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
        tvMessage = findViewById(R.id.tv_loading_message);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void show() {
        // Routes through show(String) so a message left from an earlier show(msg) is replaced by
        // the default text.
        show(getContext().getString(R.string.common_text_loading));
    }

    public void show(String msg) {
        tvMessage.setText(msg);
        super.show();
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public LoadingDialog build() {
            return new LoadingDialog(context);
        }
    }
}
