/*
 * Asks the core extension to activate the application, but only when it is available, and always
 * returns null to the caller.
 */
package com.cysario.player.functions;

import com.cysario.player.CoreANE;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

public class ActivateFunction extends AbstractFREFunction {

    @Override
    public FREObject call(FREContext freContext, FREObject[] freObjects) {
        if(CoreANE.isAvailable()) {
            CoreANE.getInstance().activateApplication();
        }
        return null;
    }
}
