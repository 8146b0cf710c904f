package com.soldevel.common.util;

import com.soldevel.network.exception.ApiException;

import java.io.IOException;

/**
 * Turns a failed call into a toast: the server's message, a network failure, or an unknown error.
 */
public class ExceptionHandler {

    public static void handleError(Throwable throwable) {
        if (throwable instanceof ApiException) {
            // A null server message shows no toast, since ToastUtil ignores null.
            ToastUtil.toast(throwable.getMessage());
        } else if (throwable instanceof IOException) {
            // Any IOException, such as a timeout, gets the same network text.
            ToastUtil.toast("网络连接失败");
        } else {
            ToastUtil.toast("未知错误");
        }
    }
}
