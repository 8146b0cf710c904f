package com.soldevel.network.api;

import com.soldevel.network.entity.ApiResult;
import com.soldevel.network.entity.LoginResult;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Calls of the accounts API.
 */
public interface AccountsService {

    /** Logs in a fresh trial user. */
    @POST("experience/login")
    Call<ApiResult<LoginResult>> experienceLogin(@Body RequestBody body);
}
