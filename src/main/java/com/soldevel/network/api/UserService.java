/*
 * Declares Retrofit calls to the auth, organization, user and role endpoints, and each call's body
 * is an ApiResult envelope. Calls for a logged-in user take the token as the Authorization header.
 * The two login calls send appId as a header and a request body built by the caller.
 */
package com.soldevel.network.api;

import com.soldevel.network.entity.ApiResult;
import com.soldevel.network.entity.LoginResult;
import com.soldevel.network.entity.OrganizationResult;
import com.soldevel.network.entity.SettingResult;

import java.util.List;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Login and user calls of the app API.
 */
public interface UserService {

    @POST("authservice/login")
    Call<ApiResult<LoginResult>> login(@Header("appId") String appId, @Body RequestBody body);

    /** Login with the image verify code; imgVerifyCodeKey is the key of the captcha cookie. */
    @POST("authservice/login2")
    Call<ApiResult<LoginResult>> login2(@Header("appId") String appId, @Body RequestBody body,
                                        @Header("authService_img_verifyCode_key") String imgVerifyCodeKey);

    /** Failed login count of the user name. */
    @GET("authservice/login-fail-count")
    Call<ApiResult<Integer>> requestImgVerifyCode(@Query("userName") String userName);

    /**
     * The phone number goes as a query parameter, and the data part of the answer is left as
     * Object.
     */
    @GET("authservice/phone-verifyCode")
    Call<ApiResult<Object>> getPhoneVerifyCode(@Query("phone") String phone);

    @GET("organization/employees")
    Call<ApiResult<OrganizationResult>> getEmployeesOrganization(@Header("Authorization") String jwtToken);

    /**
     * Raw ApiResult, so data has no declared type here and callers get whatever the converter
     * makes of it.
     */
    @GET("users/admin-info")
    Call<ApiResult> getAdminInfo(@Header("Authorization") String jwtToken);

    @GET("users/settings")
    Call<ApiResult<SettingResult>> getSettings(@Header("Authorization") String jwtToken);

    /**
     * roleIds has the same type as OrganizationResult.getRoleIds(), so those ids can be sent as
     * the JSON array body; the answer is a list of permission numbers.
     */
    @POST("roles/permissions")
    Call<ApiResult<List<Integer>>> getPermissions(@Header("Authorization") String jwtToken, @Body List<Long> roleIds);
}
