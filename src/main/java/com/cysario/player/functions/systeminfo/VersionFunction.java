/*
 * Returns the device's Android API level (Build.VERSION.SDK_INT, e.g. 29 on Android 10) to
 * ActionScript as an integer, or null if wrapping fails on the wrong thread.
 */
package com.cysario.player.functions.systeminfo;

import android.os.Build;

import com.cysario.player.functions.AbstractFREFunction;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class VersionFunction extends AbstractFREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {

        FREObject response = null;
        try {
            response = FREObject.newObject(Build.VERSION.SDK_INT);
        } catch (FREWrongThreadException e) {
            e.printStackTrace();
        }

        return response;
    }
}
