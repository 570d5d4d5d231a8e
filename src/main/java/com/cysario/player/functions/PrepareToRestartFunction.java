/*
 * Clears the watchdog's stop-available flag through WatchdogManager.setStopAvailable(false). Any
 * exception from that call is printed, and the AIR caller always receives null.
 */
package com.cysario.player.functions;

import com.cysario.player.watchdog.WatchdogManager;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

public class PrepareToRestartFunction extends AbstractFREFunction {
    @Override
    public FREObject call(FREContext freContext, FREObject[] freObjects) {
        try {
            WatchdogManager.setStopAvailable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
