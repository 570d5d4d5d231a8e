/*
 * Static coordinator of the watchdogs. start turns on the in-process WatchdogExtension, launches
 * WatchdogService, feeds the service every 5 s from a Timer, arms an alarm aimed at
 * PlayerIntentReceiver and stores the enabled flag in preferences; stop undoes these steps.
 * intentReceived reads the stored flag back and, when the watchdog is enabled but the app is not
 * running, reboots or relaunches. All state is static and shared between these calls, and start
 * and stop are guarded so a repeated call does nothing.
 */
package com.cysario.player.watchdog;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.cysario.player.PlayerIntentReceiver;
import com.cysario.player.utils.ARLog;
import com.cysario.player.utils.AlarmManagerUtil;
import com.cysario.player.utils.AsyncPreferences;
import com.cysario.player.utils.RebootUtil;
import com.cysario.player.utils.UnhandledExceptionUtil;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WatchdogManager {

    private static final String LOG_TAG = WatchdogManager.class.getName();

    public final static int STATUS_DISABLED = 0;
    public final static int STATUS_ENABLED = 1;

    /**
     * True from a start until the next successful stop; it blocks a second start.
     */
    private static boolean enabled;
    private static Timer timer;
    /**
     * stop proceeds only while this is true; start sets it, and setStopAvailable lets other code
     * block or allow stop.
     */
    private static boolean stopAvailable;

    private static AsyncPreferences asyncPreferences;
    private static AsyncPreferences intentAsyncPreferences;
    private static boolean rebootAvailable;
    /**
     * Milliseconds the app may stay missing, counted from applicationTime, before intentReceived
     * reboots instead of relaunching; 0 until set.
     */
    private static long rebootTimeout;
    /**
     * Last time intentReceived saw the app running, or the time of the last setRebootAvailable
     * call.
     */
    private static long applicationTime;

    public static void start(final Context context) {
        if (enabled) {
            return;
        }

        stopAvailable = true;
        ARLog.d(LOG_TAG, "start");
        enabled = true;
        WatchdogExtension.getInstance().start(context);
        // The extension thread ignores ticks while its lastTime is 0, so this reset arms it.
        WatchdogExtension.getInstance().resetTime();
        WatchdogService.start(context);

        timer = new Timer();
        // After a 5 s delay and then every 5 s, this process feeds the service's watchdog; if the
        // process hangs or dies, feeding stops and the service's 19990 ms timeout fires.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                UnhandledExceptionUtil.init(context);
                WatchdogService.resetTime(context);
            }
        }, 5000, 5000);
        startAlarmManager(context);
        // startAlarmManager has already queued STATUS_ENABLED; this second write cancels that
        // pending request and stores the same value.
        setApplicationStatus(context, true);
    }

    public static void resetTime() {
        WatchdogExtension.getInstance().resetTime();
    }

    public static void stop(final Context context) {
        // Both must hold, so a second stop, or a stop blocked with setStopAvailable(false),
        // returns without effect.
        if (!stopAvailable || !enabled) {
            return;
        }
        stopAvailable = false;
        ARLog.d(LOG_TAG, "stop");
        enabled = false;
        if (timer != null) {
            timer.cancel();
        }
        // Feeding first means a service tick that lands before the service is destroyed sees a
        // fresh time and does not fire.
        WatchdogService.resetTime(context);
        WatchdogService.stop(context);
        WatchdogExtension.getInstance().stop();
        setApplicationStatus(context, false);
    }

    public static void intentReceived(final Context context, Intent intent) {
        ARLog.d(LOG_TAG, "intentReceived");
        // Each call replaces the previous request object without cancelling it.
        intentAsyncPreferences = new AsyncPreferences();
        final AsyncPreferences.ExecuteFactory factory = new AsyncPreferences.ExecuteFactory(context);
        intentAsyncPreferences.setExecuteListener(new AsyncPreferences.IExecuteListener() {
            @Override
            public void onPostExecute(AsyncPreferences.Property[] properties) {
                ARLog.d(LOG_TAG, "on post execute intent preferences");
                // getInt defaults to 0, so a missing key reads as STATUS_DISABLED, which falls
                // through the switch and does nothing.
                int appStatus = (int) properties[0].value;
                ARLog.d(LOG_TAG, "intent app status: " + appStatus);
                switch (appStatus) {
                    case STATUS_ENABLED:
                        boolean isRunning = isRunning(context);
                        if (!isRunning) {
                            ARLog.d(LOG_TAG, "intent is app running false");
                            // Example: with rebootTimeout 600000 and the app last seen at T, a
                            // check at T+700000 reboots; a check at T+300000, or with rebooting
                            // not allowed, relaunches with exit code 2.
                            if (isRebootAvailable() && System.currentTimeMillis() - applicationTime > rebootTimeout) {
                                RebootUtil.reboot(context);
                            } else {
                                WatchdogService.relaunchApplication(context, 2);
                            }
                        } else {
                            ARLog.d(LOG_TAG, "intent is app running true");
                            // Restarts the not-running window that the reboot check above
                            // measures.
                            applicationTime = System.currentTimeMillis();
                        }
                        break;
                }
            }

            @Override
            public void onCancelled() {
                ARLog.d(LOG_TAG, "on canceled intent preferences");
            }
        });
        intentAsyncPreferences.execute(factory.getInt("watchdogAppStatus", 0));
    }

    public static void setApplicationStatus(final Context context, boolean isEnabled) {
        ARLog.d(LOG_TAG, "set app enabled " + isEnabled);
        // Only the latest write is tracked here; the previous one is cancelled with cancel(false)
        // before it is replaced.
        if (WatchdogManager.asyncPreferences != null) {
            WatchdogManager.asyncPreferences.cancel(false);
        }
        WatchdogManager.asyncPreferences = new AsyncPreferences();
        WatchdogManager.asyncPreferences.setExecuteListener(new AsyncPreferences.IExecuteListener() {
            @Override
            public void onPostExecute(AsyncPreferences.Property[] properties) {
                ARLog.d(LOG_TAG, "on post execute preferences");
            }

            @Override
            public void onCancelled() {
                ARLog.d(LOG_TAG, "on canceled preferences");
            }
        });
        WatchdogManager.asyncPreferences.execute(new AsyncPreferences.PutProperty(context, "watchdogAppStatus", isEnabled ? STATUS_ENABLED : STATUS_DISABLED));
    }

    /**
     * The app counts as running only if WatchdogService is among the running services and, in
     * addition, either a process named after the package exists (below API 29) or some task's base
     * activity belongs to the package (API 29 and up, compared case-insensitively).
     */
    public static boolean isRunning(final Context context) {
        ARLog.d(LOG_TAG, "check is running...");
        String packageName = context.getPackageName();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
        boolean isServiceFound = false;
        for (int i = 0; i < services.size(); i++) {
            if (WatchdogService.class.getName().equals(services.get(i).service.getClassName())) {
                isServiceFound = true;
            }
        }
        ARLog.d(LOG_TAG, "isServiceFound - " + isServiceFound);

        // Without the service the app counts as not running, whatever its processes or tasks look
        // like.
        if (!isServiceFound) {
            return false;
        }

        if (Build.VERSION.SDK_INT < 29) {
            List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();

            if (procInfos != null) {
                for (ActivityManager.RunningAppProcessInfo processInfo : procInfos) {
                    if (processInfo.processName.equals(packageName)) {
                        ARLog.d(LOG_TAG, "is running true (android < Q) - " + processInfo.processName);
                        return true;
                    }
                }
            }
            ARLog.d(LOG_TAG, "is running false (android < Q)");
            return false;
        } else {
            List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(Integer.MAX_VALUE);
            for (ActivityManager.RunningTaskInfo runningTaskInfo : runningTasks) {
                if (runningTaskInfo.baseActivity != null && packageName.equalsIgnoreCase(runningTaskInfo.baseActivity.getPackageName())) {
                    ARLog.d(LOG_TAG, "is running true - " + packageName);
                    return true;
                }
            }
            ARLog.d(LOG_TAG, "is running false");
            return false;
        }
    }

    public static void startAlarmManager(Context context) {
        setApplicationStatus(context, true);
        // STATUS_ENABLED is queued before the alarm is armed, so intentReceived finds the watchdog
        // enabled.
        AlarmManagerUtil.start(context, PlayerIntentReceiver.class, WatchdogService.RESTART_TIMEOUT, 5678);
    }

    public static boolean isStopAvailable() {
        return stopAvailable;
    }

    public static void setStopAvailable(boolean stopAvailable) {
        WatchdogManager.stopAvailable = stopAvailable;
    }

    public static boolean isRebootAvailable() {
        return rebootAvailable;
    }

    public static void setRebootAvailable(boolean rebootAvailable) {
        WatchdogManager.rebootAvailable = rebootAvailable;
        // Also restarts the reboot window, so rebootTimeout counts from this call until
        // intentReceived next sees the app running.
        WatchdogManager.applicationTime = System.currentTimeMillis();
    }

    public static long getRebootTimeout() {
        return rebootTimeout;
    }

    public static void setRebootTimeout(long rebootTimeout) {
        WatchdogManager.rebootTimeout = rebootTimeout;
    }
}
