/*
 * Asks the user, through the system settings screen, to exempt this app from battery optimization
 * when it is not already exempt, and reports whether that screen was launched.
 */
package com.cysario.player.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

public class BatteryOptimizationUtil {
    private final static String LOG_TAG = BatteryOptimizationUtil.class.getName();

    public static boolean requestIgnoreBatteryOptimizationIfNeeded(final Context context) {
        ARLog.d(LOG_TAG, "requestIgnoreBatteryOptimizationIfNeeded");
        // The exemption query and request exist from Android 6.0 (M); older versions fall through
        // and return false.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	        ARLog.d(LOG_TAG, "sdk ok");
            PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
            if(pm != null) {
                final boolean isIgnoringBatteryOptimizations = pm.isIgnoringBatteryOptimizations(context.getPackageName());
                if(!isIgnoringBatteryOptimizations) {
                    ARLog.d(LOG_TAG, "request...");
                    final Intent batteryOptimizationIntent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    try {
                        // NEW_TASK lets the activity start from a non-Activity context such as a
                        // service or the application.
                        batteryOptimizationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The package: URI tells the settings screen which app the request is for.
                        batteryOptimizationIntent.setData(Uri.parse("package:" + context.getPackageName()));
                        context.startActivity(batteryOptimizationIntent);
                        return true;
                    } catch(ActivityNotFoundException e) {
                        ARLog.logException(LOG_TAG, e);
                    }
                }
            }
        }
        ARLog.d(LOG_TAG, "return false");
        return false;
    }
}
