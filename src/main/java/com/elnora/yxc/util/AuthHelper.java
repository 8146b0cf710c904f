package com.elnora.yxc.util;

import com.soldevel.common.util.MMKVHelper;
import com.soldevel.network.entity.LoginResult;
import com.soldevel.network.util.JacksonEngine;

/**
 * The stored login of the current user.
 */
public class AuthHelper {

    /**
     * @return the stored login result, or null when there is none or it is logged out
     */
    public static LoginResult getLoginResult() {
        LoginResult loginResult = JacksonEngine.fromJson(MMKVHelper.getString("loginResult", null), LoginResult.class);
        return loginResult != null && loginResult.isLogin() ? loginResult : null;
    }
}
