package com.soldevel.network.api;

import com.soldevel.network.entity.ApiResult;
import com.soldevel.network.entity.PrintSettingResult;
import com.soldevel.network.entity.ResourceSignature;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Calls that the JS bridge makes for the web pages.
 */
public interface ApiService {

    /** Upload policy and signature for a file; url is the absolute path of the signature call. */
    @GET
    Call<ApiResult<ResourceSignature>> getResSignature(@Url String url, @Header("Authorization") String jwtToken,
                                                       @Query("fileName") String fileName);

    @GET("settings/print")
    Call<ApiResult<PrintSettingResult>> getPrintSettings(@Header("Authorization") String jwtToken);
}
