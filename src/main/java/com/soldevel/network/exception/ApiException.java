package com.soldevel.network.exception;

import android.content.Context;

import com.soldevel.network.entity.ApiResult;

import retrofit2.Response;

/**
 * A failed API call: the HTTP status or the envelope's code, and the message to show.
 */
public class ApiException extends Exception {

    private final int code;

    public ApiException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Returns null when the call succeeded (HTTP 2xx and envelope code 0), else the error to throw.
     * apiType names the call in messages.
     */
    public static ApiException analyzeResponse(Context context, Response<?> response, int apiType) {
        return analyzeResponse(context, response, apiType, false);
    }

    /** Same as {@link #analyzeResponse(Context, Response, int)}; the flag marks the SMS code call. */
    public static ApiException analyzeResponse(Context context, Response<?> response, int apiType, boolean isSmsCode) {
        // The HTTP status is checked first. Next comes an empty body, e.g. on 204. Only then is
        // the envelope code checked.
        if (!response.isSuccessful()) {
            return new ApiException(response.code(), "网络请求失败(" + response.code() + ")");
        }
        Object body = response.body();
        if (body == null) {
            return new ApiException(-1, "数据为空(" + apiType + ")");
        }
        // Any non-null body that is not an ApiResult counts as success.
        if (body instanceof ApiResult && ((ApiResult<?>) body).code != 0) {
            ApiResult<?> result = (ApiResult<?>) body;
            return new ApiException(result.code, result.msg);
        }
        return null;
    }

    public static void throwNullException(Context context, int apiType, Object value) throws ApiException {
        if (value == null) {
            throw new ApiException(-1, "数据为空(" + apiType + ")");
        }
    }

    public static void throwException() throws ApiException {
        // -2 means no connection and -1 means empty data. Other codes are an HTTP status or the
        // server's envelope code.
        throw new ApiException(-2, "网络连接失败");
    }
}
