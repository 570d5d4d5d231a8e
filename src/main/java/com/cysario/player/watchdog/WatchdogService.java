/*
 * Android service that watches the app. Its WatchdogThread fires when nothing has called resetTime
 * for 19990 ms, and the static helpers then count recent restarts and either reboot the device
 * after too many or relaunch the app. The constructor publishes the instance statically so
 * resetTime(Context) and relaunchApplication(int) can reach it, and start records a context as a
 * fallback for when no instance exists. Each onStartCommand re-arms the thread, and onDestroy
 * stops it. On Android 14 and later the app is relaunched by starting the activity directly;
 * before that, a delayed alarm is set and the process is killed.
 */
package com.cysario.player.watchdog;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import com.cysario.player.CoreANE;
import com.cysario.player.utils.ARLog;
import com.cysario.player.utils.DisplayUtil;
import com.cysario.player.utils.RebootUtil;

public class WatchdogService extends Service {

    private static final String LOG_TAG = WatchdogService.class.getName();
    /**
     * 4 * 5000 - 10 = 19990 ms, just under four 5 s ticks.
     */
    public static final long RESTART_TIMEOUT = 4 * 5000L - 10;

    private static Context startContext;
    private static WatchdogService instance;
    private WatchdogThread watchdogThread;

    public WatchdogService() {
        // The most recently constructed service object is the one static callers reach.
        instance = this;
        ARLog.d(LOG_TAG, "new Watchdog service");
    }

    @Override
    public void onCreate() {
        ARLog.d(LOG_TAG, "onCreate " + hashCode());
        super.onCreate();
        // No extended grace here, so the deadline stays at 19990 ms.
        watchdogThread = new WatchdogThread(LOG_TAG + hashCode(), RESTART_TIMEOUT, new Runnable() {
            @Override
            public void run() {
                ARLog.i(LOG_TAG, "watchdog restart " + WatchdogService.this.hashCode());
                // Resetting first keeps the following ticks from firing again while the relaunch
                // is under way.
                watchdogThread.resetTime();
                tryRelaunchApplicationOrReboot(WatchdogService.this.getApplicationContext());
            }
        });
        ARLog.d(LOG_TAG, "watchdog start " + WatchdogService.this.hashCode());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ARLog.d(LOG_TAG, "onStartCommand " + hashCode());
        // Cancelling before rescheduling leaves one task after repeated start commands, and the
        // reset gives a fresh deadline; START_STICKY asks the system to recreate the service after
        // it is killed.
        watchdogThread.stop();
        watchdogThread.start(getApplicationContext());
        watchdogThread.resetTime();
        return START_STICKY;
    }

    /**
     * Counts restart attempts in the package's private preferences within a 2 hour window opened
     * by an attempt. The fifth attempt inside the window resets the count and reboots, returning
     * RebootUtil's result; every other attempt returns false.
     */
    private static boolean tryReboot(Context context) {
        final int RESTART_COUNT = 5;
        final long RESTART_INTERVAL_MS = 2 * 60 * 60 * 1000;
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE);
        long time = preferences.getLong("watchdog_restart_time", 0);
        int count = preferences.getInt("watchdog_restart_attempt", 0) + 1;

        // The very first call finds time 0 and opens a new window. Example: with a window opened
        // at T, attempts at T+10, T+20 and T+30 min give counts 2, 3 and 4, and one at T+40 min
        // reaches 5 and reboots; an attempt at T+3 h opens a new window with count 1.
        if (System.currentTimeMillis() - time > RESTART_INTERVAL_MS) {
            count = 1;
            time = System.currentTimeMillis();
            preferences.edit().putInt("watchdog_restart_attempt", count).putLong("watchdog_restart_time", time).commit();
        } else {
            if (count >= RESTART_COUNT) {
                // Only the count is cleared, so attempts after this still fall into the same
                // window while it lasts.
                preferences.edit().putInt("watchdog_restart_attempt", 0).commit();
                return RebootUtil.reboot(context);
            } else {
                preferences.edit().putInt("watchdog_restart_attempt", count).commit();
            }
        }
        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        ARLog.d(LOG_TAG, "onDestroy");
        if (watchdogThread != null) {
            watchdogThread.stop();
        }
        super.onDestroy();
    }

    public static void tryRelaunchApplicationOrReboot(Context context) {
        // Relaunches when no reboot was due or the reboot call reported failure.
        if (!tryReboot(context)) {
            relaunchApplication(2);
        }
    }

    public static void relaunchApplication(int exitCode) {
        ARLog.d(LOG_TAG, "relaunchApplication");
        // Falls back to the context saved by start when no service object exists; when both are
        // null, nothing happens.
        relaunchApplication(instance == null ? startContext : instance, exitCode);
    }

    public static void relaunchApplication(final Context context, final int exitCode) {
        if (context == null) {
            return;
        }
        final String packageName = context.getPackageName();

        boolean isAvailable = CoreANE.isAvailable();
        // On Android 14 and later the app starts its own launch activity and exits, and does so
        // only while CoreANE is available and not paused.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            if (!isAvailable || CoreANE.getInstance().isPaused()) {
                ARLog.d(LOG_TAG, "relaunch not available");
                return;
            }
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // crash is true for any nonzero exit code, such as the 2 used by the watchdog paths.
            intent.putExtra("crash", exitCode != 0);
            context.startActivity(intent);
            System.exit(exitCode);
        } else {
            relaunchApplicationByAlarm(context, exitCode, isAvailable);
        }
    }

    // Schedules a restart of the launch activity via an alarm, then kills the own process
    private static void relaunchApplicationByAlarm(Context context, int exitCode, boolean isAvailable) {
        final String packageName = context.getPackageName();
        ARLog.d(LOG_TAG, "watchdog: relaunch");
        PackageManager packageManager = context.getPackageManager();

        try {
            // Returns without scheduling anything if the package cannot be looked up.
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            ARLog.d(LOG_TAG, "application " + packageName + " not found");
            return;
        }

        Intent launchIntent = null;
        // TV devices prefer the leanback launch intent; other devices, or a missing leanback
        // entry, fall back to the normal launch intent.
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)) {
            launchIntent = packageManager.getLeanbackLaunchIntentForPackage(packageName);
        }

        if (launchIntent == null) {
            launchIntent = packageManager.getLaunchIntentForPackage(packageName);
        }

        ComponentName cn = launchIntent.getComponent();
        // makeRestartActivityTask builds an intent that clears the existing task for that activity
        // and starts it as a new task root.
        Intent intent = Intent.makeRestartActivityTask(cn);
        intent.setPackage(packageName);
        intent.putExtra("crash", exitCode != 0);

        if (DisplayUtil.isScreenOn()) {
            ARLog.d(LOG_TAG, "screen on");

            // displayState records whether the screen was already on (1) or had to be turned on
            // (2).
            intent.putExtra("displayState", 1);

            PowerManager pm = (PowerManager) context.getSystemService(POWER_SERVICE);
            // Acquiring and releasing at once wakes the screen at full brightness, and
            // ON_AFTER_RELEASE keeps it on for a while after the release.
            PowerManager.WakeLock lock = pm.newWakeLock(
                    PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                            | PowerManager.ACQUIRE_CAUSES_WAKEUP
                            | PowerManager.ON_AFTER_RELEASE,
                    packageName + ":Player restart screen lock"
            );
            lock.acquire();
            lock.release();
        } else {
            ARLog.d(LOG_TAG, "screen off");
            DisplayUtil.turnOn(context);
            intent.putExtra("displayState", 2);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A fixed request code with FLAG_UPDATE_CURRENT makes repeated relaunches share one
        // pending intent carrying the latest extras; FLAG_IMMUTABLE is only available from API 23.
        PendingIntent intentAlarm = PendingIntent.getActivity(context, 7804044, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);

        final long RELAUNCH_DELAY = 500;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP fires 500 ms from now even if the device is asleep, which lets the restart
        // happen after this process has died.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + RELAUNCH_DELAY, intentAlarm);

        int pid = android.os.Process.myPid();
        ARLog.d(LOG_TAG, "kill " + pid + ": " + isAvailable);
        // The process is killed only when CoreANE is available; otherwise the alarm is still set
        // and the process keeps running.
        if (isAvailable) {
            android.os.Process.killProcess(pid);
        }
    }

    public static void stop(final Context context) {
        ARLog.d(LOG_TAG, "stop");
        Intent intent = new Intent(context, WatchdogService.class);
        context.stopService(intent);
    }

    public static void start(final Context context) {
        ARLog.d(LOG_TAG, "start");
        // Kept for relaunchApplication(int) in case no service object exists yet.
        startContext = context;
        Intent intent = new Intent(context, WatchdogService.class);
        context.startService(intent);
    }

    public static void resetTime(final Context context) {
        // Before onCreate has run there is no thread to feed, so the call only logs.
        if (instance != null && instance.watchdogThread != null) {
            instance.watchdogThread.resetTime();
        } else {
            ARLog.d(LOG_TAG, "reset time: err null: " + instance);
        }
    }
}
