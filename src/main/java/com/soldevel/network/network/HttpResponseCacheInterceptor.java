package com.soldevel.network.network;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Network interceptor. For a request tagged by {@link HttpRequestCacheInterceptor} the response
 * is made cacheable for the asked time before the cache stores it.
 */
public class HttpResponseCacheInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        // Untagged requests keep the server's own caching headers.
        CacheControl alive = chain.request().tag(CacheControl.class);
        if (alive == null) {
            return response;
        }
        return response.newBuilder()
                .removeHeader("Pragma")
                .header("Cache-Control", "public, " + alive)
                .build();
    }
}
