/*
 * Hands out one cached wrapper per preferences file name and exposes typed get and put calls on
 * it. Writes go through apply(), so the in-memory values change at once and reach disk
 * asynchronously. Reads fall back to the given default, or to "" and false in the String and
 * boolean shortcuts.
 */
package com.belnedor.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

public class SharedPrefs {

    /**
     * Keyed by file name. A wrapper is created on the first request and reused afterwards, so a
     * context passed on later calls for the same name is ignored.
     */
    private static Map<String, SharedPrefs> instances = new HashMap<>();
    private SharedPreferences prefs;

    public static SharedPrefs getInstance(Context context, String prefsName) {
        // A null, empty or whitespace-only name falls back to "spUtils".
        if (SharedPrefs.isBlank(prefsName)) {
            prefsName = "spUtils";
        }
        SharedPrefs spUtils = instances.get(prefsName);
        if (spUtils == null) {
            spUtils = new SharedPrefs(context, prefsName);
            instances.put(prefsName, spUtils);
        }
        return spUtils;
    }

    private SharedPrefs(Context context, String prefsName) {
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public void putString(@NonNull String key, @NonNull String value) {
        prefs.edit().putString(key, value).apply();
    }

    public String getString(@NonNull String key) {
        return getStringWithDefault(key, "");
    }

    public String getStringWithDefault(@NonNull String key, @NonNull String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public void putInt(@NonNull String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public int getInt(@NonNull String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public void putBoolean(@NonNull String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(@NonNull String key) {
        return getBooleanWithDefault(key, false);
    }

    public boolean getBooleanWithDefault(@NonNull String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public void remove(@NonNull String key) {
        prefs.edit().remove(key).apply();
    }

    /**
     * True for null, for "" and for text made only of whitespace, such as two spaces; returns
     * false at the first non-whitespace character.
     */
    private static boolean isBlank(String content) {
        if (content != null) {
            for (int i = 0, len = content.length(); i < len; i++) {
                char c = content.charAt(i);
                if (!Character.isWhitespace(c)) {
                    return false;
                }
            }
        }
        return true;
    }
}
