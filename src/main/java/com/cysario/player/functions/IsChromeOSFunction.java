/*
 * Wraps the boolean from CoreANE.isChromeOS in an FREObject for the AIR side. If building it fails
 * on the wrong thread, the trace is printed and the caller receives null.
 */
package com.cysario.player.functions;

import com.cysario.player.CoreANE;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class IsChromeOSFunction extends AbstractFREFunction {
    @Override
    public FREObject call(FREContext freContext, FREObject[] freObjects) {
        try {
            return FREObject.newObject(CoreANE.getInstance().isChromeOS());
        } catch (FREWrongThreadException e) {
            e.printStackTrace();
        }
        return null;
    }
}
