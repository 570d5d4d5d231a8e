/*
 * Forwards each call from AIR to WatchdogManager.resetTime, reads no arguments, and returns null
 * to the caller.
 */
package com.cysario.player.functions;

import com.cysario.player.watchdog.WatchdogManager;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

public class ResetWatchdogTimerFunction extends AbstractFREFunction {
    @Override
    public FREObject call(FREContext ctx, FREObject[] args) {
        WatchdogManager.resetTime();
        return null;
    }
}
