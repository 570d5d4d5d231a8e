/*
 * Gives the AIR side a call, taking no arguments, that passes false to
 * WatchdogManager.setRebootAvailable and returns null.
 */
package com.cysario.player.functions;

import com.cysario.player.watchdog.WatchdogManager;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

public class StopEmergencyRebootFunction extends AbstractFREFunction {
    public StopEmergencyRebootFunction() {
        super();
    }

    @Override
    public FREObject call(FREContext freContext, FREObject[] freObjects) {
        WatchdogManager.setRebootAvailable(false);
        return null;
    }
}
