/*
 * Timer-based watchdog. After start, a task runs every 5 s, re-runs UnhandledExceptionUtil.init
 * and checks how long ago resetTime was last called; when that gap exceeds the timeout plus the
 * remaining extended grace, it runs the supplied runnable. Each object owns one Timer thread that
 * is reused across stop and start, with at most one scheduled task tracked.
 */
package com.cysario.player.watchdog;

import android.content.Context;

import com.cysario.player.utils.ARLog;
import com.cysario.player.utils.UnhandledExceptionUtil;

import java.util.Timer;
import java.util.TimerTask;

public class WatchdogThread {
    private final static long RESTART_INTERVAL = 5000L;

    private final Timer timer;
    private TimerTask task;
    private final Runnable timeoutRunnable;
    private final long timeout;
    private volatile long lastTime;
    private final String logTag;
    /**
     * Grace budget that resetTime spends by the time elapsed between calls; it never grows back.
     */
    private volatile long extendedTimeout;
    private boolean enabled;

    public WatchdogThread(final String logTag, final long timeout, Runnable timeoutRunnable) {
        this(logTag, timeout, 0, timeoutRunnable);
    }

    public WatchdogThread(final String logTag, final long timeout, final long extendedTimeout, Runnable timeoutRunnable) {
        this.logTag = logTag;
        this.enabled = true;
        this.timeout = timeout;
        this.extendedTimeout = extendedTimeout;
        this.timeoutRunnable = timeoutRunnable;

        timer = new Timer();
    }

    public void start(final Context context) {
        if (this.task != null) {
            task.cancel();
        }

        timer.schedule((task = new TimerTask() {
            @Override
            public void run() {
                UnhandledExceptionUtil.init(context);
                tryDispatchRestart();
            }
        }), RESTART_INTERVAL, RESTART_INTERVAL);
    }

    public void stop() {
        if (task != null) {
            task.cancel();
        }
    }

    public void tryDispatchRestart() {
        // 0 means resetTime has never run, so a started but never-fed watchdog never fires.
        if (lastTime == 0) {
            ARLog.d(logTag, "last time = 0");
            return;
        }

        long time = System.currentTimeMillis() - lastTime;
        long timeoutWithExtendedTimeout = getTimeout();

        ARLog.d(logTag, time + " > " + timeoutWithExtendedTimeout + " " + hashCode());
        // Fires only within 20 s past the deadline. Example: with timeout 19990 and no grace, a
        // gap of 25000 fires but a gap of 45000 does not (the limit is 39990), so a gap left by a
        // long suspend triggers no restart.
        if (time > timeoutWithExtendedTimeout && time < timeoutWithExtendedTimeout + 4 * RESTART_INTERVAL) {
            dispatchRestart();
        }

    }

    public void dispatchRestart() {
        ARLog.d(logTag, "dispatchRestart");
        if (enabled) {
            timeoutRunnable.run();
        }
    }

    public void resetTime() {
        if (lastTime != 0 && extendedTimeout != 0) {
            // Example: with a grace of 59990 and calls 5000 ms apart, the grace drops to 54990,
            // then 49990, and after twelve calls only the base timeout remains; a negative result
            // is clamped to 0.
            extendedTimeout -= System.currentTimeMillis() - lastTime;
            if (extendedTimeout < 0) {
                extendedTimeout = 0;
            }
        }

        lastTime = System.currentTimeMillis();
    }

    public long getTimeout() {
        return timeout + extendedTimeout;
    }
}
