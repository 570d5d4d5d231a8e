/*
 * Turns the display on or off according to a boolean argument, using the core extension's
 * application context.
 */
package com.cysario.player.functions;

import android.content.Context;

import com.cysario.player.CoreANE;
import com.cysario.player.utils.DisplayUtil;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

public class DisplayStateFunction extends AbstractFREFunction {

    @Override
    public FREObject call(FREContext freContext, FREObject[] freObjects) {
        // If the argument is missing or unreadable, isOn stays false, so a bad call turns the
        // display off.
        boolean isOn = false;

        try {
            isOn = freObjects[0].getAsBool();
        } catch(Exception e) {
            e.printStackTrace();
        }

        Context applicationContext = CoreANE.getInstance().getApplicationContext();
        if(isOn) {
            DisplayUtil.turnOn(applicationContext);
        } else {
            DisplayUtil.turnOff(applicationContext);
        }

        return null;
    }
}
