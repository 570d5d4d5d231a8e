package com.cysario.player.utils;

import android.content.Context;

import com.cysario.player.watchdog.WatchdogService;

/**
 * Logs an uncaught exception and relaunches the app as after a crash (a non-zero exit code makes
 * the relaunch carry crash=true). It replaces the handler before it and does not chain to it.
 */
public class DefaultUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final String LOG_TAG = DefaultUncaughtExceptionHandler.class.getName();

    private final Context context;

    public DefaultUncaughtExceptionHandler(Context context) {
        this.context = context;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        ARLog.errException(LOG_TAG, throwable);
        WatchdogService.relaunchApplication(context, 1);
    }
}
