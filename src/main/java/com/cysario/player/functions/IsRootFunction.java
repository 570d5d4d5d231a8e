/*
 * Returns RootUtil.isRooted to the AIR caller as a boolean FREObject.
 */
package com.cysario.player.functions;

import com.cysario.player.utils.ARLog;
import com.cysario.player.utils.RootUtil;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class IsRootFunction extends AbstractFREFunction {
    private static final String LOG_TAG = IsRootFunction.class.getCanonicalName();

    @Override
    public FREObject call(FREContext context, FREObject[] freObjects) {
        FREObject freObj;
        try {
            freObj = FREObject.newObject(RootUtil.isRooted());
        } catch (FREWrongThreadException e) {
            // A wrong-thread failure is logged under this class's canonical-name tag. It becomes a
            // null result rather than an exception thrown back to the runtime.
            ARLog.logException(LOG_TAG, e);
            freObj = null;
        }

        return freObj;
    }
    
}
