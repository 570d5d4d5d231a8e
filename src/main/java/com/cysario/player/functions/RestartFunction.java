/*
 * Disposes the extension's FRE context when CoreANE reports that an instance is available. It then
 * asks WatchdogService to relaunch the application with an argument of zero.
 */
package com.cysario.player.functions;

import com.cysario.player.CoreANE;
import com.cysario.player.watchdog.WatchdogService;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

public class RestartFunction extends AbstractFREFunction {
    @Override
    public FREObject call(FREContext freContext, FREObject[] freObjects) {
        if (CoreANE.isAvailable()) {
            CoreANE.getInstance().getFreContext().dispose();
        }
        WatchdogService.relaunchApplication(0);
        return null;
    }
}
