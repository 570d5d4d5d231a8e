/*
 * Enables or disables device location from a boolean passed by AIR. A device-owner app uses
 * DevicePolicyManager. Otherwise a rooted device falls back to RootUtil, and on any other device
 * the request is only logged. It always returns null.
 */
package com.cysario.player.functions.geolocation;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.cysario.player.AdminReceiver;
import com.cysario.player.CoreANE;
import com.cysario.player.functions.AbstractFREFunction;
import com.cysario.player.utils.ARLog;
import com.cysario.player.utils.DevicePolicyUtil;
import com.cysario.player.utils.RootUtil;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

import java.io.IOException;

public class SetGeolocationEnabledFunction extends AbstractFREFunction {

    private static final String LOG_TAG = SetGeolocationEnabledFunction.class.getCanonicalName();

    @Override
    public FREObject call(FREContext freContext, FREObject[] freObjects) {
        boolean value;
        try {
            // A missing or non-boolean argument ends the call early, leaving location unchanged.
            value = freObjects[0].getAsBool();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        Context context = CoreANE.getInstance().getApplicationContext();
        DevicePolicyManager mgr = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);

        if (DevicePolicyUtil.isDeviceOwnerApp(context)) {
            ComponentName componentName = new ComponentName(context, AdminReceiver.class);
            // On Android 11 and later the dedicated setLocationEnabled call is used. Earlier
            // versions write the LOCATION_MODE secure setting instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                mgr.setLocationEnabled(componentName, value);
            } else {
                // true maps to high accuracy and false to off, so no intermediate mode is ever
                // set.
                int state = value ? Settings.Secure.LOCATION_MODE_HIGH_ACCURACY : Settings.Secure.LOCATION_MODE_OFF;
                mgr.setSecureSetting(componentName, Settings.Secure.LOCATION_MODE, String.valueOf(state));
            }
        } else {
            // Without device-owner rights, changing location requires root.
            if (RootUtil.isRooted()) {
                try {
                    RootUtil.setGeolocationEnabled(value);
                } catch (IOException e) {
                    // A root command failure is logged and not rethrown.
                    ARLog.logException(LOG_TAG, e);
                }
            } else {
                ARLog.i(LOG_TAG, "doesn't have root to change GPS (location) state");
            }
        }
        return null;
    }
}
