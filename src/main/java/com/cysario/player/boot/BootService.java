/*
 * Foreground service that delays the player's launch after boot. onCreate counts down the
 * "autostart" seconds on a background thread, then starts the package's launch activity and stops
 * itself. It also supplies the preferences BootReceiver reads; from Android N these are moved to
 * device-protected storage so they can be read before the user unlocks. From Android O it posts a
 * minimal notification and enters the foreground, both in onCreate and again in onStartCommand.
 */
package com.cysario.player.boot;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.cysario.player.CoreANE;
import com.cysario.player.utils.ARLog;

public class BootService extends Service {
    private static final String LOG_TAG = BootService.class.getName();
    private static final String KEY_BOOT_SETTINGS = "com.cysario.player.settings";

    @Override
    public IBinder onBind(Intent intent) {
        // Not a bound service; callers only start it.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        createNotificationAndStartForeground();
        // START_STICKY asks the system to recreate the service if its process is killed.
        return START_STICKY;
    }

    /**
     * Starts the app's launcher activity. NEW_TASK is needed because the context may not be an
     * activity, and NO_HISTORY keeps the activity out of the back stack once it is left.
     */
    public static void launch(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent launchIntent = pm.getLaunchIntentForPackage(context.getPackageName());

        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
        context.startActivity(launchIntent);
    }

    private void createNotificationAndStartForeground() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ARLog.i(LOG_TAG, "BootService notification");
            String NOTIFICATION_CHANNEL_ID = "NotificationBootChannel";
            String channelName = "Player";

            // IMPORTANCE_NONE and PRIORITY_MIN keep the notification that a foreground service
            // needs as unobtrusive as possible.
            NotificationChannel notificationChannel =  new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_NONE);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                    .setContentTitle("Player")
                    .setContentText("Autostart")
                    .setPriority(NotificationCompat.PRIORITY_MIN);
            Notification notification = notificationBuilder.build();

            // The service only counts down and never uses the camera. From U it declares the
            // special-use type of its manifest entry; on Q to T the three-argument call is made
            // with type 0.
            int serviceType = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                serviceType = ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Id 1 names this notification, so the second startForeground from onStartCommand
                // updates it rather than adding another.
                startForeground(1, notification, serviceType);
            } else {
                startForeground(1, notification);
            }

        }
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        ARLog.i(LOG_TAG, "BootService onCreate");

        createNotificationAndStartForeground();

        CoreANE core = CoreANE.getInstance();
        if (core != null) {
            ARLog.i(LOG_TAG, "Already launched");
            core.booted();
            // The running player has already been told about the boot, so the service has nothing
            // left to do.
            stopSelf();
        } else {
            SharedPreferences settings = getBootSharedPreferences(getBaseContext());
            if (settings != null) {
                int autostart = settings.getInt("autostart", -1);
                ARLog.i(LOG_TAG, "autostart value: " + autostart);
                if (autostart >= 0) {
                    // Wait autostart seconds, then launch the player
                    Thread thread = new Thread (new Runnable() {
                        private int currentValue = 0;
                        @Override
                        public void run() {
                            // Example: autostart 3 sleeps three one-second steps before launching,
                            // and autostart 0 launches at once. An interrupted sleep still counts
                            // as a full step, so the wait can end early.
                            while (currentValue < autostart) {
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                currentValue++;
                            }
                            ARLog.i(LOG_TAG, "launch by timer");
                            BootService.launch(getBaseContext());
                            // Called from the worker thread once the launch has been requested,
                            // ending the foreground service.
                            stopSelf();
                        }
                    });
                    thread.start();
                } else {
                    ARLog.i(LOG_TAG, "No autostart");
                    stopSelf();
                }
            }
        }
    }
    public static SharedPreferences getBootSharedPreferences(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Move the existing preferences to the device protected storage area.
            final Context deviceContext = context.createDeviceProtectedStorageContext();
            // A failed migration is only logged; the device-protected context is used either way.
            if (!deviceContext.moveSharedPreferencesFrom(context, KEY_BOOT_SETTINGS)) {
                ARLog.d(LOG_TAG, "Failed to migrate shared preferences.");
            }
            context = deviceContext;
        }
        try
        {
            return context.getSharedPreferences(KEY_BOOT_SETTINGS, MODE_PRIVATE);
        }
        catch(IllegalStateException e) {
            e.printStackTrace();
        }
        // Returns null when getSharedPreferences throws IllegalStateException; BootReceiver treats
        // null as autostart not available.
        return null;
    }
}
