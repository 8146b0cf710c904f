package com.elnora.yxc.push;

import com.soldevel.common.util.MMKVHelper;

/**
 * The push client id of this device (MMKV "cid").
 */
public class PushHelper {

    /**
     * Forgets the push client id on logout.
     */
    public static void clearPush() {
        // Overwrites the "cid" entry with null instead of keeping the old id.
        MMKVHelper.putString("cid", null);
    }
}
