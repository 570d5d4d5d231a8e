/*
 * Reports the device serial number to ActionScript, choosing the API by Android version. Below API
 * 26 it reads the Build.SERIAL field. From API 26 on it calls Build.getSerial(), but only when a
 * phone-state permission is held or the app is device owner; otherwise it returns the string
 * "unknown".
 */
package com.cysario.player.functions.systeminfo;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.cysario.player.functions.AbstractFREFunction;
import com.cysario.player.utils.DevicePolicyUtil;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class SerialNumberFunction extends AbstractFREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {

        FREObject response = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Context aneContext = context.getActivity().getApplicationContext();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // On API 29 and later the privileged phone-state permission is checked. Both
                    // conditions must fail to fall back to "unknown", so device-owner status alone
                    // is enough to read the serial.
                    if (ActivityCompat.checkSelfPermission(aneContext, "android.permission.READ_PRIVILEGED_PHONE_STATE") != PackageManager.PERMISSION_GRANTED
                            && !DevicePolicyUtil.isDeviceOwnerApp(aneContext)
                    ) {
                        response = FREObject.newObject("unknown");
                    } else {
                        response = FREObject.newObject(Build.getSerial());
                    }
                } else {
                    // On API 26 to 28 either the ordinary READ_PHONE_STATE permission or
                    // device-owner status lets getSerial() be called.
                    if (ActivityCompat.checkSelfPermission(aneContext, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                            && !DevicePolicyUtil.isDeviceOwnerApp(aneContext)) {
                        response = FREObject.newObject("unknown");
                    } else {
                        response = FREObject.newObject(Build.getSerial());
                    }
                }
            } else {
                response = FREObject.newObject(Build.SERIAL);
            }
        } catch (FREWrongThreadException e) {
            // A wrong-thread failure during wrapping is printed and leaves response null.
            e.printStackTrace();
        }

        return response;
    }
}
