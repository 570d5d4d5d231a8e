/*
 * Installs a DefaultUncaughtExceptionHandler built from the given context as the default handler
 * for uncaught exceptions in the process.
 */
package com.cysario.player.utils;

import android.content.Context;

public class UnhandledExceptionUtil
{
    private static final String LOG_TAG = UnhandledExceptionUtil.class.getName();

    private static Thread.UncaughtExceptionHandler uncaughtExceptionHandler = null;

    public static void init(Context context)
    {
        // The static field is filled only on the first call, but each call installs a separate new
        // handler instance.
        if (uncaughtExceptionHandler == null)
            uncaughtExceptionHandler = new DefaultUncaughtExceptionHandler(context);

        Thread.setDefaultUncaughtExceptionHandler(new DefaultUncaughtExceptionHandler(context));
    }
}
