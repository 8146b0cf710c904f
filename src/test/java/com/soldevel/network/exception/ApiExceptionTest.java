/*
 * Checks how ApiException.analyzeResponse maps a Retrofit response to an error: null for an
 * envelope with code 0, the HTTP status and a generic message for a failed response, the
 * envelope's code and message for a non-zero code, and -1 for a missing body.
 */
package com.soldevel.network.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.soldevel.network.entity.ApiResult;

import org.junit.Test;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Response;

public class ApiExceptionTest {

    private static ApiResult<String> result(int code, String msg) {
        // Fixed data, so only code and msg differ between cases.
        ApiResult<String> result = new ApiResult<>();
        result.code = code;
        result.msg = msg;
        result.data = "d";
        return result;
    }

    @Test
    public void analyzeResponse() {
        assertNull(ApiException.analyzeResponse(null, Response.success(result(0, "ok")), 1));

        ApiException http = ApiException.analyzeResponse(null,
                Response.error(502, ResponseBody.create(MediaType.parse("text/plain"), "bad gateway")), 1);
        assertEquals(502, http.getCode());
        assertEquals("网络请求失败(502)", http.getMessage());

        ApiException refused = ApiException.analyzeResponse(null, Response.success(result(1001, "用户名或密码错误")), 1);
        assertEquals(1001, refused.getCode());
        assertEquals("用户名或密码错误", refused.getMessage());

        // The overload with the extra true flag still reports the envelope's code.
        ApiException sms = ApiException.analyzeResponse(null, Response.success(result(1003, "验证码错误")), 2, true);
        assertEquals(1003, sms.getCode());

        // A successful response with no body gives code -1.
        assertEquals(-1, ApiException.analyzeResponse(null, Response.success(null), 10).getCode());
    }
}
