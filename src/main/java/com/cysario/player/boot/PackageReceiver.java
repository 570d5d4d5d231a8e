/*
 * Reacts to package broadcasts that name this app's own package. It restarts the watchdog alarm,
 * sets the watchdog's application status to true and launches the app's launcher activity in a new
 * task.
 */
package com.cysario.player.boot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.cysario.player.watchdog.WatchdogManager;

public class PackageReceiver extends BroadcastReceiver
{
    private static final String LOG_TAG = PackageReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent)
    {
        try {
            String packageName = context.getPackageName();
            // The data string has the form "package:<name>", so broadcasts about other packages
            // are ignored. Any exception, such as one from a missing data string, is only printed.
            if (intent.getDataString().equalsIgnoreCase("package:" + packageName))
            {
                WatchdogManager.startAlarmManager(context);
                WatchdogManager.setApplicationStatus(context, true);
                Log.i(LOG_TAG, "LAUNCH 2");
                Intent i = context.getPackageManager().getLaunchIntentForPackage( packageName );
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
                context.startActivity(i);
            }
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
