/*
 * Builds Retrofit instances that decode JSON with Jackson through JacksonEngine's ObjectMapper and
 * return RxJava2 types. They run over OkHttp clients that get TLS settings, cookies and an HTTP
 * cache from HttpHelper and carry two cache interceptors. The no-argument create keeps one shared
 * Retrofit and client for BuildConfig.API_URL. The overloads taking a base URL build a new client
 * and Retrofit on every call and keep nothing.
 */
package com.soldevel.network.network;

import com.soldevel.network.BuildConfig;
import com.soldevel.network.util.JacksonEngine;
import com.franmontiel.persistentcookiejar.PersistentCookieJar;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.jackson.JacksonConverterFactory;

public class RetrofitFactory {

    private static volatile Retrofit retrofit;
    private static volatile OkHttpClient httpClient;

    /**
     * Lazily creates the shared instance for API_URL with double-checked locking. The fields are
     * volatile, so another thread sees them only once they are fully set.
     */
    public static Retrofit create() {
        if (retrofit == null) {
            synchronized (RetrofitFactory.class) {
                if (retrofit == null) {
                    httpClient = createHttpClient(BuildConfig.CONNECT_TIMEOUT, BuildConfig.READ_TIMEOUT, BuildConfig.WRITE_TIMEOUT);
                    retrofit = createRetrofit(BuildConfig.API_URL, httpClient);
                }
            }
        }
        return retrofit;
    }

    /**
     * create assigns httpClient before retrofit, so once retrofit is visible the client is too; a
     * null here only means create has not run yet.
     */
    public static OkHttpClient getHttpClient() {
        if (httpClient == null) {
            create();
        }
        return httpClient;
    }

    /**
     * Uses the BuildConfig default timeouts of 10 s to connect and 15 s to read and write;
     * Retrofit rejects a baseUrl that does not end in a slash.
     */
    public static Retrofit create(String baseUrl) {
        return createRetrofit(baseUrl, BuildConfig.CONNECT_TIMEOUT, BuildConfig.READ_TIMEOUT, BuildConfig.WRITE_TIMEOUT);
    }


    /**
     * Timeouts are in seconds.
     */
    public static Retrofit create(String baseUrl, int connectTimeout, int readTimeout, int writeTimeout) {
        return createRetrofit(baseUrl, connectTimeout, readTimeout, writeTimeout);
    }

    private static Retrofit createRetrofit(String baseUrl, int connectTimeout, int readTimeout, int writeTimeout) {
        final OkHttpClient client = createHttpClient(connectTimeout, readTimeout, writeTimeout);
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(JacksonConverterFactory.create(JacksonEngine.getObjectMapper()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    private static Retrofit createRetrofit(String baseUrl, OkHttpClient client) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(JacksonConverterFactory.create(JacksonEngine.getObjectMapper()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

    }

    private static OkHttpClient createHttpClient(int connectTimeout, int readTimeout, int writeTimeout) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(connectTimeout, TimeUnit.SECONDS)
                .readTimeout(readTimeout, TimeUnit.SECONDS)
                .writeTimeout(writeTimeout, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .sslSocketFactory(HttpHelper.getSSLSocketFactory(), HttpHelper.trustManager)
                .hostnameVerifier(HttpHelper.getHostnameVerifier());

        PersistentCookieJar cookieJar = HttpHelper.getCookieJar();
        // HttpHelper may return no cookie jar, in which case OkHttp's default of keeping no
        // cookies stays.
        if (cookieJar != null) {
            builder.cookieJar(cookieJar);
        }
        builder.cache(HttpHelper.getHttpCache());
        // The application interceptor sees each call once, before the cache is consulted. The
        // network interceptor runs only for requests that reach the network, so it never sees
        // responses served from the cache.
        builder.addInterceptor(new HttpRequestCacheInterceptor());
        builder.addNetworkInterceptor(new HttpResponseCacheInterceptor());

        return builder.build();
    }
}
