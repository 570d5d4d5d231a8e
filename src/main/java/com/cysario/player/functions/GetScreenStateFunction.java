/*
 * Returns to the caller the display state that DisplayUtil reports for the application context; a
 * wrong-thread failure is printed and null is returned.
 */
package com.cysario.player.functions;

import com.cysario.player.CoreANE;
import com.cysario.player.utils.DisplayUtil;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class GetScreenStateFunction extends AbstractFREFunction {

    @Override
    public FREObject call(FREContext freContext, FREObject[] freObjects) {
        try {
            return FREObject.newObject(DisplayUtil.getDisplayState(CoreANE.getInstance().getApplicationContext()));
        } catch (FREWrongThreadException e) {
            e.printStackTrace();
        }
        return null;
    }
}
