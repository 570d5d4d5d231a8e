/*
 * Process-wide singleton around one WatchdogThread. The thread fires when resetTime has not been
 * called for RESTART_TIMEOUT plus whatever remains of the EXTENDED_TIMEOUT grace. It then logs and
 * hands over to WatchdogService.tryRelaunchApplicationOrReboot with the CoreANE application
 * context.
 */
package com.cysario.player.watchdog;

import android.content.Context;

import com.cysario.player.CoreANE;
import com.cysario.player.utils.ARLog;

public class WatchdogExtension {

    private final static String TAG = WatchdogExtension.class.getName();
    /**
     * 4 * 15000 - 10 = 59990 ms of one-time grace on top of the 14990 ms restart timeout, so the
     * first deadline is 74990 ms.
     */
    public final static long EXTENDED_TIMEOUT = 4 * 15000L - 10;
    public final static long RESTART_TIMEOUT = 15000L - 10;

    private static WatchdogExtension instance;

    private final WatchdogThread watchdogThread = new WatchdogThread(TAG, RESTART_TIMEOUT, EXTENDED_TIMEOUT, new Runnable() {
        @Override
        public void run() {
            ARLog.i(TAG, "extension restart");
            WatchdogService.tryRelaunchApplicationOrReboot(CoreANE.getInstance().getApplicationContext());
        }
    });

    public static final synchronized WatchdogExtension getInstance() {
        if (instance == null) {
            instance = new WatchdogExtension();
        }

        return instance;
    }

    private WatchdogExtension() {
    }

    public void resetTime() {
        watchdogThread.resetTime();
    }

    public void stop() {
        ARLog.i(TAG, "extension stop");
        watchdogThread.stop();
    }

    public void start(Context context) {
        ARLog.i(TAG, "extension start");
        watchdogThread.start(context);
    }
}
