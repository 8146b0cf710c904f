package com.soldevel.common.dialog;

import android.content.Context;

/**
 * Asks the user to act on a permission (e.g. open the settings screen).
 */
public class PermissionDialog extends BaseDialog {

    /**
     * Private: built only through Builder, which passes itself for the shared setup.
     */
    private PermissionDialog(Context context, Builder builder) {
        super(context, builder);
    }

    /**
     * Passes itself as B so the inherited setters return this Builder and build() stays reachable.
     */
    public static class Builder extends BaseDialog.Builder<Builder> {
        public Builder(Context context) {
            super(context);
        }

        public PermissionDialog build() {
            return new PermissionDialog(context, this);
        }
    }
}
