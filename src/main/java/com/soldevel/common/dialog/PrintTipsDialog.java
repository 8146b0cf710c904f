/*
 * A BaseDialog whose builder presets the positive label from common_text_connect; everything else
 * comes from the shared BaseDialog setters.
 */
package com.soldevel.common.dialog;

import android.content.Context;

import com.soldevel.common.R;

/**
 * Tells the user no printer is connected; the positive button reads "去连接".
 */
public class PrintTipsDialog extends BaseDialog {

    private PrintTipsDialog(Context context, Builder builder) {
        super(context, builder);
    }

    public static class Builder extends BaseDialog.Builder<Builder> {
        public Builder(Context context) {
            super(context);
            // Set in the constructor, so a later setPositiveText call still overrides it.
            setPositiveText(context.getString(R.string.common_text_connect));
        }

        public PrintTipsDialog build() {
            return new PrintTipsDialog(context, this);
        }
    }
}
