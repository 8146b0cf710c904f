package com.soldevel.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App key-value store. MMKV's native library cannot load on a JVM host, so the values live in the
 * SharedPreferences file "mmkv" instead. Keys starting with "report_" hold report data.
 */
public class MMKVHelper {
    private static final String REPORT_PREFIX = "report_";
    /**
     * Null until init; init must run before any other call.
     */
    private static SharedPreferences sPrefs;

    public static void init(Context context) {
        // Application context, so the static reference holds no activity.
        sPrefs = context.getApplicationContext().getSharedPreferences("mmkv", Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return sPrefs.getString(key, defValue);
    }

    public static void putString(String key, String value) {
        // apply() writes to disk in the background; a read right after already sees the new value.
        sPrefs.edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sPrefs.getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        sPrefs.edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return sPrefs.getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        sPrefs.edit().putInt(key, value).apply();
    }

    /**
     * All removals go through one editor and are applied together.
     */
    public static void clearReportData() {
        SharedPreferences.Editor editor = sPrefs.edit();
        // The map from getAll() is only read; changes go through the editor.
        for (String key : sPrefs.getAll().keySet()) {
            if (key.startsWith(REPORT_PREFIX)) {
                editor.remove(key);
            }
        }
        editor.apply();
    }
}
