package com.elnora.yxc.util;

/**
 * App upgrade.
 */
public class UpgradeUtil {

    public interface OnUpgradeStateListener {
        void onUpgradeState(int state);
    }
}
