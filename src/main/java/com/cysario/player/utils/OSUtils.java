package com.cysario.player.utils;

import java.lang.reflect.Method;

public class OSUtils {
    private static final String LOG_TAG = OSUtils.class.getName();

    /**
     * An Android system property (android.os.SystemProperties is hidden, so it is reached by
     * reflection), or "" when it is unset or cannot be read.
     */
    public static String getProp(String key) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, "");
        } catch (Exception e) {
            ARLog.logException(LOG_TAG, e);
            return "";
        }
    }
}
