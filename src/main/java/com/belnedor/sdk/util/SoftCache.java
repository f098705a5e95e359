/*
 * Keeps a single shared key-value map that the garbage collector may clear under memory pressure.
 * The one instance is created under a lock, and the map is reachable only through a SoftReference,
 * so entries can vanish between calls and callers must handle null from get.
 */
package com.belnedor.sdk.util;

import android.text.TextUtils;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class SoftCache {

    private static SoftCache instance;
    private static Object lock = new Object();
    private SoftReference<HashMap<String, Object>> softCache;
    private HashMap<String, Object> cache = new HashMap<>();

    private SoftCache() {
        softCache = new SoftReference<>(cache);
        cache = null; // held only softly, so memory pressure can reclaim the map
    }

    public static SoftCache getInstance() {

        synchronized (lock) {
            if (instance == null) {
                instance = new SoftCache();
            }
        }

        return instance;
    }

    /**
     * Returns null for a null or empty key, for a missing key, or when the map has been cleared.
     */
    public Object get(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        HashMap<String, Object> map = softCache.get();
        if (map != null) {
            return map.get(key);
        }
        return null;
    }

    public void put(String key, Object value) {
        HashMap<String, Object> map = softCache.get();
        if (map == null) { // reclaimed: start a new map
            softCache = new SoftReference<>(map = new HashMap<>());
        }
        map.put(key, value);
    }

}
