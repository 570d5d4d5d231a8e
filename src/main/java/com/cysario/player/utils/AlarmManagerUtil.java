/*
 * Schedules a repeating RTC_WAKEUP alarm that broadcasts the WATCHDOG action to the given receiver
 * class. It first fires 10 seconds from now, then every millis milliseconds.
 */
package com.cysario.player.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Calendar;

public class AlarmManagerUtil {

    public static void start(Context context, Class cls, long millis, int requestCode) {

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.SECOND, 10);
        long triggerAt = calendar.getTimeInMillis();

        Intent i = new Intent(context, cls);
        i.setAction("com.cysario.player.WATCHDOG");

        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }

        // With FLAG_UPDATE_CURRENT, the same requestCode and class yield the same PendingIntent.
        // setRepeating then replaces the earlier alarm rather than adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, i, flags);
        // From API 19 on, repeating alarms are inexact, so the interval is approximate.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, triggerAt, millis, pendingIntent);
    }
}
