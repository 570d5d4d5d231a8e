/*
 * Passes the boolean first argument to CoreANE.setSelfExitAvailable on the extension singleton. A
 * missing or unreadable argument is printed and leaves the setting unchanged.
 */
package com.cysario.player.functions;

import com.cysario.player.CoreANE;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

public class SetSelfExitAvailableFunction extends AbstractFREFunction {
    @Override
    public FREObject call(FREContext freContext, FREObject[] freObjects) {
        try {
            CoreANE ext = CoreANE.getInstance();
            ext.setSelfExitAvailable(freObjects[0].getAsBool());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
