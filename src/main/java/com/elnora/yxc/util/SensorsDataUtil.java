package com.elnora.yxc.util;

import android.text.TextUtils;

import com.soldevel.common.util.MMKVHelper;
import com.soldevel.logger.log.CommonLogger;

import java.util.UUID;

/**
 * Analytics events of the login screens; events are only logged.
 */
public class SensorsDataUtil {
    private static final String TAG = "SensorsDataUtil";
    private static final String KEY_ANONYMOUS_ID = "anonymous_id";

    public static void trackInstallEvent() {
        CommonLogger.d(TAG, "AppInstall");
    }

    public static void trackLoginAccountInputEvent() {
        CommonLogger.d(TAG, "LoginAccountInput");
    }

    public static void trackLoginPasswordInputEvent() {
        CommonLogger.d(TAG, "LoginPasswordInput");
    }

    public static void trackLoginEvent(String userName) {
        CommonLogger.d(TAG, "Login: " + userName);
    }

    /**
     * An id for this installation, made once and kept.
     */
    public static String getAnonymousId() {
        String id = MMKVHelper.getString(KEY_ANONYMOUS_ID, null);
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            MMKVHelper.putString(KEY_ANONYMOUS_ID, id);
        }
        return id;
    }
}
