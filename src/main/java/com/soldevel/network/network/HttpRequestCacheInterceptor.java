package com.soldevel.network.network;

import com.soldevel.network.BuildConfig;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Application interceptor. Offline, requests are answered from the cache only. A request header
 * BuildConfig.CACHE_ALIVE (seconds) is not sent: it becomes a CacheControl tag that
 * {@link HttpResponseCacheInterceptor} writes into the response.
 */
public class HttpRequestCacheInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();
        String alive = request.header(BuildConfig.CACHE_ALIVE);
        if (alive != null) {
            // The private header is removed so the server never sees it. The tag carries the
            // max-age to the network interceptor.
            builder.removeHeader(BuildConfig.CACHE_ALIVE).tag(CacheControl.class,
                    new CacheControl.Builder().maxAge(Integer.parseInt(alive.trim()), TimeUnit.SECONDS).build());
        }
        if (!HttpHelper.isNetworkConnected()) {
            // With FORCE_CACHE and no cached copy, OkHttp answers 504 without touching the
            // network.
            builder.cacheControl(CacheControl.FORCE_CACHE);
        }
        return chain.proceed(builder.build());
    }
}
