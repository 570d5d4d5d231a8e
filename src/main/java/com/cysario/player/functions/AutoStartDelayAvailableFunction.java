/*
 * Tells the caller, as a boolean object, whether the device policy helper reports that a boot
 * delay is available.
 */
package com.cysario.player.functions;

import android.content.Context;

import com.cysario.player.CoreANE;
import com.cysario.player.utils.DevicePolicyUtil;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class AutoStartDelayAvailableFunction extends AbstractFREFunction {

    @Override
    public FREObject call(FREContext freContext, FREObject[] freObjects) {
        Context applicationContext = CoreANE.getInstance().getApplicationContext();

        try {
            return FREObject.newObject(DevicePolicyUtil.isBootDelayAvailable(applicationContext));
        } catch (FREWrongThreadException e) {
            e.printStackTrace();
        }
        return null;
    }
}
