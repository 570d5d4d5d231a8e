package com.cysario.player.power;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREObject;
import com.cysario.player.CoreANE;
import com.cysario.player.utils.ARLog;
import com.ixvaren.api.IIxvarenApi;

import java.util.List;
import java.util.regex.Pattern;

/**
 * Schedules the device's power on and off through the vendor power service (IIxvarenApi).
 *
 * The schedule from ActionScript is an array of objects, one per daily power-on period, each with
 * the string properties "on" and "off" in 24-hour "HH:mm" form, e.g. {on: "08:00", off: "20:00"}.
 * It becomes one daily timer call with the "on" times as start times and the "off" times as end
 * times; null sends an empty schedule, which clears it. The array is read during the call, and it
 * is sent as soon as the service is bound.
 */
public class PowerManager {
    private static final String LOG_TAG = PowerManager.class.getName();

    public static final int DAY_TIMER_TYPE = 1;

    private static final Pattern TIME = Pattern.compile("([01]\\d|2[0-3]):[0-5]\\d");

    private static PowerManager instance;

    private Context context;
    private IIxvarenApi service;
    private String[][] pendingSchedule;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            ARLog.i(LOG_TAG, "power service connected: " + name);
            service = IIxvarenApi.Stub.asInterface(binder);
            sendPendingSchedule();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            ARLog.i(LOG_TAG, "power service disconnected: " + name);
            service = null;
        }
    };

    public static synchronized PowerManager getInstance() {
        if (instance == null) {
            instance = new PowerManager();
        }
        return instance;
    }

    /**
     * True when the device has the vendor power service; binds it.
     */
    public boolean isAvailable(Activity activity) {
        return bind(activity.getApplicationContext());
    }

    /**
     * Sends the schedule (see the class comment); null clears it.
     */
    public void schedulePowerOnOff(FREArray timings) throws Exception {
        pendingSchedule = toDayTimer(timings);
        if (service != null) {
            sendPendingSchedule();
        } else if (CoreANE.isAvailable()) {
            bind(CoreANE.getInstance().getApplicationContext());
        }
    }

    /**
     * The start and end times of the schedule; an entry without a valid "on" or "off" time throws
     * IllegalArgumentException.
     */
    static String[][] toDayTimer(FREArray timings) throws Exception {
        int length = timings == null ? 0 : (int) timings.getLength();
        String[][] schedule = new String[2][length];
        for (int i = 0; i < length; i++) {
            FREObject timing = timings.getObjectAt(i);
            schedule[0][i] = time(timing, "on", i);
            schedule[1][i] = time(timing, "off", i);
        }
        return schedule;
    }

    private static String time(FREObject timing, String name, int index) throws Exception {
        FREObject value = timing == null ? null : timing.getProperty(name);
        String time = value == null ? null : value.getAsString();
        if (time == null || !TIME.matcher(time).matches()) {
            throw new IllegalArgumentException("timing " + index + " has no valid \"" + name + "\" time: " + time);
        }
        return time;
    }

    private void sendPendingSchedule() {
        String[][] schedule = pendingSchedule;
        if (schedule == null || service == null) {
            return;
        }
        try {
            service.setDayTimer(DAY_TIMER_TYPE, schedule[0], schedule[1]);
            pendingSchedule = null;
            ARLog.i(LOG_TAG, "day timer set: " + schedule[0].length);
        } catch (Exception e) {
            ARLog.logException(LOG_TAG, e);
        }
    }

    private synchronized boolean bind(Context context) {
        if (this.context != null) {
            return true;
        }
        Intent intent = new Intent(IIxvarenApi.DESCRIPTOR);
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        if (services.isEmpty()) {
            return false;
        }
        intent.setClassName(services.get(0).serviceInfo.packageName, services.get(0).serviceInfo.name);
        if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            this.context = context;
        }
        return this.context != null;
    }

    /**
     * Unbinds the vendor service.
     */
    public synchronized void dispose() {
        if (context != null) {
            context.unbindService(connection);
            context = null;
            service = null;
        }
    }
}
