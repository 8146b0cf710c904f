package com.soldevel.upgrade.listener;

/**
 * Implemented by an activity that can send the user to the "install unknown apps" permission.
 */
public interface OnInstallApkListener {
    void requestInstallPermission();
}
