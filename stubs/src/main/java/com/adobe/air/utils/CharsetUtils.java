// Stand-in for the Adobe AIR runtime's CharsetUtils (AIR cannot be had here): only its log tag.
package com.adobe.air.utils;

public class CharsetUtils {
    public static final String LOG_TAG = "AIR";
}
