package com.soldevel.network.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.soldevel.network.BuildConfig;

import java.io.File;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Cache;
import okhttp3.internal.tls.OkHostnameVerifier;

/**
 * Shared parts of the HTTP clients: the platform's TLS trust, the cookie jar and the response
 * cache. init(Context) must run before the first client is built.
 */
public class HttpHelper {

    /** The platform's default trust manager (system and configured trust store). */
    public static X509TrustManager trustManager = platformTrustManager();

    private static Context sContext;
    private static PersistentCookieJar sCookieJar;
    private static Cache sHttpCache;

    public static void init(Context context) {
        // The application context is kept so the static field never holds an Activity.
        sContext = context.getApplicationContext();
        sCookieJar = new PersistentCookieJar(sContext);
        // The size is in bytes and OkHttp evicts the least recently used entries beyond it. The
        // system may clear the cache directory.
        sHttpCache = new Cache(new File(sContext.getCacheDir(), BuildConfig.HTTP_CACHE_FILE_NAME), BuildConfig.HTTP_CACHE_SIZE);
    }

    private static X509TrustManager platformTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trust store.
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
            // If this throws, the static initializer fails and the first use of HttpHelper throws
            // ExceptionInInitializerError.
            throw new IllegalStateException("no X509TrustManager");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static SSLSocketFactory getSSLSocketFactory() {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key managers means no client certificate; a null random means the default
            // SecureRandom. A new context is built on every call.
            sslContext.init(null, new TrustManager[]{trustManager}, null);
            return sslContext.getSocketFactory();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static HostnameVerifier getHostnameVerifier() {
        // OkHttp's standard verifier, the one its clients use by default.
        return OkHostnameVerifier.INSTANCE;
    }

    /** The shared cookie jar, null before init. */
    public static PersistentCookieJar getCookieJar() {
        return sCookieJar;
    }

    /** The shared response cache, null (no cache) before init. */
    public static Cache getHttpCache() {
        return sHttpCache;
    }

    /** False only when init ran and the device has no connected network. */
    static boolean isNetworkConnected() {
        if (sContext == null) {
            // Before init, a network is assumed, so requests are never forced to the cache.
            return true;
        }
        ConnectivityManager manager = (ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when there is no default network.
        return info != null && info.isConnected();
    }
}
