/*
 * Holds one process-wide map of string keys to text, filled through put and read through get or
 * getOrDefault on a single lazily created shared instance.
 */
package com.cysario.player;

import com.cysario.player.utils.ARLog;

import java.util.HashMap;
import java.util.Map;

public class LocaleManager {
    private final static String LOG_TAG = LocaleManager.class.getCanonicalName();
    private static LocaleManager instance;
    private final Map<String, String> stringMap;

    public static LocaleManager getInstance() {
        // Creation happens under the class lock, so concurrent first calls still share one
        // instance.
        synchronized (LocaleManager.class) {
            if (instance == null) {
                instance = new LocaleManager();
            }
            return instance;
        }
    }

    private LocaleManager() {
        stringMap = new HashMap<>();
    }

    public String get(String key) {
        return stringMap.get(key);
    }

    /**
     * A missing key and a key stored with null both yield the default; each lookup is logged.
     */
    public String getOrDefault(String key, String defaultValue) {
        String value = get(key);
        ARLog.d(LOG_TAG, "get: " + key + " = " + value + ", default: " + defaultValue);
        if (value == null) {
            return defaultValue;
        } else {
            return value;
        }
    }

    public void put(String key, String value) {
        stringMap.put(key, value);
    }
}
