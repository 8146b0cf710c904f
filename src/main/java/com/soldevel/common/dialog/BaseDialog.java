/*
 * Builds a title-less dialog from a Builder's values: title and message, optional button labels, a
 * cancelable type, and one listener for both buttons. Each button dismisses the dialog and then
 * calls the matching listener method, if a listener was set. PermissionDialog and PrintTipsDialog
 * pair a private constructor with a Builder subclass whose build() passes itself here. The shared
 * setters therefore keep returning the concrete builder and its build().
 */
package com.soldevel.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.soldevel.common.R;

/**
 * Dialog with a title, a message and a negative and a positive button (layout dialog_common).
 * Cancelable types: 1 = closed by back and by a touch outside, 2 = by back only, 3 = by neither.
 */
public class BaseDialog extends Dialog {

    /**
     * Receives the button taps; both methods run after the dialog has already been dismissed.
     */
    public interface OnDialogClickListener {
        void onPositive();

        void onNegative();
    }

    protected BaseDialog(Context context, Builder<?> builder) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_common);
        ((TextView) findViewById(R.id.tv_dialog_title)).setText(builder.title);
        ((TextView) findViewById(R.id.tv_dialog_message)).setText(builder.message);
        Button positive = findViewById(R.id.btn_dialog_positive);
        Button negative = findViewById(R.id.btn_dialog_negative);
        // A null or empty label keeps the text the layout gives the button.
        if (!TextUtils.isEmpty(builder.positiveText)) {
            positive.setText(builder.positiveText);
        }
        if (!TextUtils.isEmpty(builder.negativeText)) {
            negative.setText(builder.negativeText);
        }
        final OnDialogClickListener listener = builder.listener;
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before calling back, so the dialog is already closed when the listener
                // runs, for instance when it opens another dialog.
                dismiss();
                if (listener != null) {
                    listener.onPositive();
                }
            }
        });
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onNegative();
                }
            }
        });
        // 3 blocks both back and outside touches, 2 allows back only, and 1 allows both. Any other
        // value, such as 0, behaves like 2.
        setCancelable(builder.cancelableType != 3);
        setCanceledOnTouchOutside(builder.cancelableType == 1);
    }

    /**
     * Shared builder; B is the concrete builder so that chained calls keep its build().
     */
    @SuppressWarnings("unchecked")
    public abstract static class Builder<B extends Builder<B>> {
        protected final Context context;
        /**
         * Read directly by the BaseDialog constructor. A title or message never set stays null and
         * shows as empty text.
         */
        String title;
        String message;
        String positiveText;
        String negativeText;
        /**
         * Defaults to 1, so the dialog closes on back and on an outside touch unless 2 or 3 is
         * set.
         */
        int cancelableType = 1;
        OnDialogClickListener listener;

        protected Builder(Context context) {
            this.context = context;
        }

        public B setTitle(String title) {
            this.title = title;
            // The unchecked cast holds when a subclass passes itself as B, as PrintTipsDialog does
            // with Builder<Builder>.
            return (B) this;
        }

        public B setMessage(String message) {
            this.message = message;
            return (B) this;
        }

        public B setPositiveText(String positiveText) {
            this.positiveText = positiveText;
            return (B) this;
        }

        public B setNegativeText(String negativeText) {
            this.negativeText = negativeText;
            return (B) this;
        }

        public B setCancelableType(int cancelableType) {
            this.cancelableType = cancelableType;
            return (B) this;
        }

        public B setOnDialogClickListener(OnDialogClickListener listener) {
            this.listener = listener;
            return (B) this;
        }
    }
}
