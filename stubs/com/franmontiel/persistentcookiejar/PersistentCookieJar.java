/*
 * Stand-in replacement for the PersistentCookieJar library, which no public registry serves: an
 * okhttp3.CookieJar of our own that keeps cookies in SharedPreferences, so persistent cookies
 * survive a new instance (an app restart). Session cookies live in memory only; expired cookies
 * are dropped.
 */
package com.franmontiel.persistentcookiejar;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class PersistentCookieJar implements CookieJar {

    private static final String PREFS_NAME = "cookie_jar";

    private final SharedPreferences prefs;
    /** Cookies by name, domain and path: a new cookie with the same three replaces the old one. */
    private final Map<String, Cookie> cookies = new LinkedHashMap<>();

    /**
     * This stub takes a Context. The library's jar is built from a cookie cache and a persistor,
     * and it also has clear and clearSession, which this stub lacks.
     */
    public PersistentCookieJar(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            Cookie cookie = decode(String.valueOf(entry.getValue()));
            if (cookie != null) {
                cookies.put(entry.getKey(), cookie);
            }
        }
        removeExpired();
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> list) {
        SharedPreferences.Editor editor = prefs.edit();
        for (Cookie cookie : list) {
            String key = cookie.name() + "|" + cookie.domain() + "|" + cookie.path();
            cookies.put(key, cookie);
            if (cookie.persistent()) {
                editor.putString(key, encode(cookie));
            } else {
                editor.remove(key);
            }
        }
        editor.apply();
        removeExpired();
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        removeExpired();
        List<Cookie> result = new ArrayList<>();
        for (Cookie cookie : cookies.values()) {
            if (cookie.matches(url)) {
                result.add(cookie);
            }
        }
        return result;
    }

    private void removeExpired() {
        long now = System.currentTimeMillis();
        SharedPreferences.Editor editor = prefs.edit();
        for (Iterator<Map.Entry<String, Cookie>> it = cookies.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Cookie> entry = it.next();
            if (entry.getValue().expiresAt() < now) {
                it.remove();
                editor.remove(entry.getKey());
            }
        }
        editor.apply();
    }

    /** The cookie's Set-Cookie form after a URL of its domain, so parsing restores host-only cookies too. */
    private static String encode(Cookie cookie) {
        return "https://" + cookie.domain() + "/\n" + cookie;
    }

    private static Cookie decode(String value) {
        int newline = value.indexOf('\n');
        HttpUrl url = newline < 0 ? null : HttpUrl.parse(value.substring(0, newline));
        return url == null ? null : Cookie.parse(url, value.substring(newline + 1));
    }
}
