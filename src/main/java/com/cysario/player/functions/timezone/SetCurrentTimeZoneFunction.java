/*
 * Sets the device time zone to the ID passed from ActionScript by trying up to three routes in
 * turn. First, DevicePolicyManager.setTimeZone is tried when the app is device owner on API 28+.
 * Next, AlarmManager.setTimeZone is used if SET_TIME_ZONE is held or can be granted through root.
 * Last, a root command runs if the default zone still differs and the device is rooted. The call
 * returns null in every case, and failures are only printed.
 */
package com.cysario.player.functions.timezone;

import android.app.AlarmManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.cysario.player.AdminReceiver;
import com.cysario.player.functions.AbstractFREFunction;
import com.cysario.player.utils.ARLog;
import com.cysario.player.utils.DevicePolicyUtil;
import com.cysario.player.utils.RootUtil;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

import java.util.TimeZone;

public class SetCurrentTimeZoneFunction extends AbstractFREFunction {

    private static final String LOG_TAG = SetCurrentTimeZoneFunction.class.getCanonicalName();

    @Override
    public FREObject call(FREContext context, FREObject[] args) {

        try {
            Context aneContext = context.getActivity();

            String timeZoneId = args[0].getAsString();

            TimeZone timeZone = TimeZone.getTimeZone(timeZoneId);
            // TimeZone.getTimeZone returns GMT for an ID it does not know, so comparing IDs
            // rejects unrecognised input; e.g. "Mars/Base" yields "GMT" and nothing is changed.
            if(timeZone.getID().equals(timeZoneId)){
                ARLog.d(LOG_TAG,"set time zone " + timeZoneId);

                // Starts true so that the AlarmManager route runs unless the device-owner call
                // reports success.
                boolean isSystemAppFailed = true;
                if (DevicePolicyUtil.isDeviceOwnerApp(aneContext)) {
                    DevicePolicyManager devicePolicyManager = (DevicePolicyManager) aneContext.getSystemService(Context.DEVICE_POLICY_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        ComponentName adminComponent = new ComponentName(aneContext, AdminReceiver.class);
                        // setTimeZone returns false when the system refuses the change, which
                        // leaves the fallback enabled.
                        isSystemAppFailed = !devicePolicyManager.setTimeZone(adminComponent, timeZoneId);
                    }
                }

                // Fall back to AlarmManager, granting the permission by root when needed
                if (isSystemAppFailed) {
                    boolean permissionGranted = false;
                    if (context.getActivity().checkCallingOrSelfPermission("android.permission.SET_TIME_ZONE") != PackageManager.PERMISSION_GRANTED) {
                        if (!RootUtil.isRooted()) {
                            ARLog.d(LOG_TAG, "permission not granted android.permission.SET_TIME_ZONE");
                        } else {
                            // waitFor blocks until the grant command exits. Its exit code is not
                            // read, and permissionGranted is set regardless.
                            RootUtil.execGrantPermission(context.getActivity().getPackageName(),
                                    "android.permission.SET_TIME_ZONE", false).waitFor();
                            permissionGranted = true;
                        }
                    } else {
                        permissionGranted = true;
                    }
                    if (permissionGranted) {
                        AlarmManager alarm = (AlarmManager) context.getActivity().getSystemService(Context.ALARM_SERVICE);
                        alarm.setTimeZone(timeZoneId);
                    }
                }

                // Compares against this process's default zone. When it still differs on a rooted
                // device, a root command sets the zone and the call blocks until that command
                // exits.
                if (!TimeZone.getDefault().getID().equals(timeZoneId) && RootUtil.isRooted()) {
                    ARLog.d(LOG_TAG, "set by root: " + timeZoneId);
                    Process process = RootUtil.execSetTimeZone(timeZoneId);
                    process.waitFor();
                }
            }
        }catch (Exception e){
            // Any exception is printed and swallowed, such as a missing args[0] or an interrupted
            // wait.
            e.printStackTrace();
        }

        return null;
    }
}
