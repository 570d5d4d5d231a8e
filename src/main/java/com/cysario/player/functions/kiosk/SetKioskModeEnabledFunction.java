/*
 * Switches kiosk mode through the KioskModeManager singleton using the CoreANE application
 * context. Enabling requires two true arguments; any other input disables kiosk mode. It returns
 * null.
 */
package com.cysario.player.functions.kiosk;

import android.content.Context;

import com.cysario.player.CoreANE;
import com.cysario.player.functions.AbstractFREFunction;
import com.cysario.player.kiosk.KioskModeManager;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

public class SetKioskModeEnabledFunction extends AbstractFREFunction {

    private final static String LOG_TAG = SetKioskModeEnabledFunction.class.getCanonicalName();

    @Override
    public FREObject call(FREContext freContext, FREObject[] freObjects) {
        // false is the default, so a false first argument skips reading the second.
        boolean enable = false;
        try {
            enable = freObjects[0].getAsBool();
            // enabled only when the second argument confirms it
            if (enable) {
                // A missing second argument throws here, so a lone true is treated as false.
                enable = freObjects[1].getAsBool();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any read failure forces disable rather than leaving the current state.
            enable = false;
        }

        Context context = CoreANE.getInstance().getApplicationContext();
        // This runs on every path, so a bad call actively turns kiosk mode off instead of ignoring
        // the request.
        KioskModeManager.getInstance().setEnabled(context, enable);

        return null;
    }

}
