/*
 * Logs to logcat and, when the static proxy flag is on, also forwards each line to the AIR side as
 * an "aneLog" status event. errException forwards as "aneError" whatever the flag is. Events are
 * only sent while CoreANE is available, and they are always dispatched from the main thread. If
 * the caller is on another thread, the dispatch is posted with runOnUiThread.
 */
package com.cysario.player.utils;

import android.os.Looper;
import android.util.Log;

import com.cysario.player.CoreANE;

public class ARLog {

    /**
     * Defaults to false, so only logcat receives d and i output until setProxyEnabled(true) is
     * called.
     */
    private static boolean mProxyEnabled;


    public static final void d(final String tag, final String message) {
        Log.d(tag, message);
        log(tag, message);
    }


    public static final void i(final String tag, final String message) {
        Log.i(tag, message);
        log(tag, message);
    }

    public static final void log(final String tag, final String message) {
        if(isProxyEnabled()) {
            dispatchStatusEventAsync("aneLog", tag + ": " + message);
        }
    }

    /**
     * Goes through i, so it is forwarded only when the proxy is enabled.
     */
    public static final void logException(final String tag, final Throwable throwable) {
        i(tag, "exception: " + throwable.getMessage() + " " + Log.getStackTraceString(throwable));
    }

    /**
     * Written to logcat at debug level and always sent as "aneError", unlike logException.
     */
    public static final void errException(final String tag, final Throwable throwable) {
        String message = "exception: " + throwable.getMessage() + " " + Log.getStackTraceString(throwable);
        Log.d(tag, message);
        dispatchStatusEventAsync("aneError", tag + ": " + message);
    }

    private static final void dispatchStatusEventAsync(final String code, final String message) {
        if(!CoreANE.isAvailable()) {
            return;
        }

        if(Looper.myLooper() == Looper.getMainLooper()) {
            CoreANE.getInstance().getFreContext().dispatchStatusEventAsync(code, message);
        } else {
            CoreANE.getInstance().getMainActivity().runOnUiThread(() -> CoreANE.getInstance().getFreContext().dispatchStatusEventAsync(code, message));
        }
    }

    public static void setProxyEnabled(boolean proxy) {
        mProxyEnabled = proxy;
    }

    public static boolean isProxyEnabled() {
        return mProxyEnabled;
    }
}
