/*
 * Reports which location permission the app holds as the string "full", "reduced" or "unknown",
 * returned to the AIR caller.
 */
package com.cysario.player.functions.geolocation;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import com.cysario.player.functions.AbstractFREFunction;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class GetGeolocationAccuracyFunction extends AbstractFREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        String accuracy;

        Activity activity = context.getActivity();
        // Before Android 6.0, permissions are granted at install time rather than checked at
        // runtime, so "full" is assumed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Fine is checked first, so if both permissions are granted the answer is "full".
            if (activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                accuracy = "full"; // accurate
            } else if (activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                accuracy = "reduced"; // approximate
            } else {
                accuracy = "unknown";
            }
        } else {
            accuracy = "full"; // accurate
        }

        FREObject result = null;
        // Only FREWrongThreadException is caught, and in that case null is returned.
        try {
            result = FREObject.newObject(accuracy);
        } catch (FREWrongThreadException e) {
            e.printStackTrace();
        }
        return result;
    }
}
