package com.elnora.yxc.web;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.elnora.yxc.web.interaction.HybridPlugin;
import com.soldevel.common.util.MMKVHelper;
import com.soldevel.network.api.ApiFactory;
import com.soldevel.network.entity.LoginResult;
import com.soldevel.network.util.JacksonEngine;

import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test helper: page hosts opened as the app opens them, the bridge they register and the JS they run. */
public final class PageHosts {
    private PageHosts() {
    }

    /** Idles the main looper (results arrive there from background threads) until the condition holds. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        // Polls every 50 ms for up to 15 s. The condition is checked before the deadline, so one
        // that holds on the last pass still passes.
        for (long end = System.currentTimeMillis() + 15000; ; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    public static WebActivity host(String url) {
        // Opened with the URL extra, as the app opens a page.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra(WebActivity.URL, url);
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    /** The page's window.android. */
    public static HybridPlugin plugin(WebActivity host) {
        // The bridge registered under WebActivity.JS_NAME.
        return (HybridPlugin) shadowOf(host.mAgentWeb.getWebView()).getJavascriptInterface(WebActivity.JS_NAME);
    }

    public static String lastJs(WebActivity host) {
        // Idles so JS posted to the main looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(host.mAgentWeb.getWebView()).getLastEvaluatedJavascript();
    }

    /** Logs the user (password 123456) in at the backend replacement and keeps the login as LoginActivity does. */
    public static String login(String userName) throws Exception {
        // OkHttp 3 takes the media type first and the content second.
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"),
                "{\"userName\":\"" + userName + "\",\"password\":\"123456\",\"loginType\":1}");
        LoginResult login = new ApiFactory().createUserService("https://suite-app.store.example/api/")
                .login("<APP_ID>", body).execute().body().data;
        // Set before storing so the saved login counts as logged in.
        login.setLogin(true);
        String json = JacksonEngine.toJson(login);
        // The same key the navigation test writes directly.
        MMKVHelper.putString("loginResult", json);
        return json;
    }
}
