/*
 * Always reports that kiosk mode is available by returning true. It yields null only if creating
 * the FREObject throws.
 */
package com.cysario.player.functions.kiosk;

import com.cysario.player.functions.AbstractFREFunction;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

public class IsKioskModeAvailableFunction extends AbstractFREFunction {

    @Override
    public FREObject call(FREContext freContext, FREObject[] freObjects) {
        try {
            return FREObject.newObject(true);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
