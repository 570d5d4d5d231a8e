/*
 * Reads a boolean from the first argument, logs it, and passes it with the current activity to
 * HiddenModeUtil.setEnabled. Any failure, including a missing argument, is both printed and logged
 * through ARLog, and the result is null.
 */
package com.cysario.player.functions;

import com.cysario.player.utils.ARLog;
import com.cysario.player.utils.HiddenModeUtil;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

public class SetHiddenModeEnabledFunction extends AbstractFREFunction {
    private static final String LOG_TAG = SetHiddenModeEnabledFunction.class.getCanonicalName();

    @Override
    public FREObject call(FREContext freContext, FREObject[] freObjects) {
        try {
            boolean enabled = freObjects[0].getAsBool();
            ARLog.d(LOG_TAG, "enabled: " + enabled);
            HiddenModeUtil.setEnabled(freContext.getActivity(), enabled);
        } catch (Exception e) {
            e.printStackTrace();
            ARLog.logException(LOG_TAG, e);
        }
        return null;
    }
}
