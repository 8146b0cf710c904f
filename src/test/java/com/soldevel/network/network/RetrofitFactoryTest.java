/*
 * Runs the network library's Retrofit stack against a MockWebServer. ApiFactory's user service is
 * used for envelope parsing and cookie persistence, and RetrofitFactory's OkHttp client for its
 * cache rules. HttpHelper.init has to run before any client is built; each init opens the HTTP
 * cache, so it is closed before re-initialising and in tearDown.
 */
package com.soldevel.network.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.soldevel.network.BuildConfig;
import com.soldevel.network.api.ApiFactory;
import com.soldevel.network.entity.ApiResult;
import com.soldevel.network.entity.SettingResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the library alone, without the app
public class RetrofitFactoryTest {

    /**
     * A new server for each test; responses are served in the order they are enqueued.
     */
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        HttpHelper.init(RuntimeEnvironment.getApplication());
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        HttpHelper.getHttpCache().close();
    }

    private String baseUrl() {
        // Retrofit needs base URLs that end in '/' so that relative paths like users/settings
        // resolve under /api/.
        return server.url("/api/").toString();
    }

    @Test
    public void callParsesEnvelopeAndCookiesSurviveRestart() throws Exception {
        // One persistent cookie (with Max-Age) and one session cookie; the extra key checks that
        // unknown envelope fields are ignored.
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"msg\":\"ok\",\"data\":{\"theme\":\"dark\"},\"extra\":1}")
                .addHeader("Set-Cookie", "SESSION=abc; Max-Age=3600; Path=/")
                .addHeader("Set-Cookie", "TMP=1; Path=/"));
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"data\":{}}"));
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"data\":{}}"));

        Response<ApiResult<SettingResult>> response = new ApiFactory().createUserService(baseUrl()).getSettings("tok").execute();
        assertEquals(0, response.body().code);
        assertEquals("dark", response.body().data.getValues().get("theme"));
        RecordedRequest first = server.takeRequest();
        assertEquals("/api/users/settings", first.getPath());
        assertEquals("tok", first.getHeader("Authorization"));
        // The jar is still empty on the first call, so no Cookie header is sent.
        assertNull(first.getHeader("Cookie"));

        new ApiFactory().createUserService(baseUrl()).getSettings("tok").execute();
        // A second service shares the same jar, so both cookies come back in one header.
        assertEquals("SESSION=abc; TMP=1", server.takeRequest().getHeader("Cookie"));

        // app restart: a new jar from the stored cookies keeps the persistent one only
        HttpHelper.getHttpCache().close();
        HttpHelper.init(RuntimeEnvironment.getApplication());
        new ApiFactory().createUserService(baseUrl()).getSettings("tok").execute();
        assertEquals("SESSION=abc", server.takeRequest().getHeader("Cookie"));
    }

    @Test
    public void cacheAliveRequestIsServedFromCacheAndOfflineFromStaleCache() throws Exception {
        // The server forbids caching, but with CACHE_ALIVE set to 60 the client keeps the
        // response, so the second call never reaches the server.
        server.enqueue(new MockResponse().setBody("cached").addHeader("Cache-Control", "no-cache").addHeader("Pragma", "no-cache"));
        server.enqueue(new MockResponse().setBody("plain"));
        // Served only if a request got past the cache; the final count of 2 shows none did.
        server.enqueue(new MockResponse().setBody("unexpected"));
        OkHttpClient client = (OkHttpClient) RetrofitFactory.create(baseUrl()).callFactory();
        Request alive = new Request.Builder().url(server.url("/api/a")).header(BuildConfig.CACHE_ALIVE, "60").build();

        assertEquals("cached", client.newCall(alive).execute().body().string());
        assertEquals("cached", client.newCall(alive).execute().body().string());
        assertEquals(1, server.getRequestCount());
        // The CACHE_ALIVE marker is removed before the request leaves the client.
        assertNull(server.takeRequest().getHeader(BuildConfig.CACHE_ALIVE));

        Request plain = new Request.Builder().url(server.url("/api/b")).build();
        assertEquals("plain", client.newCall(plain).execute().body().string());
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the client answers /api/b from its stored copy, although that
        // response had no cache headers.
        shadowOf(manager).setActiveNetworkInfo(null);
        assertEquals("plain", client.newCall(plain).execute().body().string());
        assertEquals(2, server.getRequestCount());
    }
}
