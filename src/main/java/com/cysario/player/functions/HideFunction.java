/*
 * Asks the core extension to hide the application, but only when it is available, and always
 * returns null.
 */
package com.cysario.player.functions;

import com.cysario.player.CoreANE;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

public class HideFunction extends AbstractFREFunction {

    @Override
    public FREObject call(FREContext freContext, FREObject[] freObjects) {
        if(CoreANE.isAvailable()) {
            CoreANE.getInstance().hideApplication();
        }
        return null;
    }
}
