/*
 * Arms the watchdog's emergency reboot. The first argument, read as a long, becomes the reboot
 * timeout, and then reboot is marked available.
 */
package com.cysario.player.functions;

import com.cysario.player.utils.AIRUtil;
import com.cysario.player.watchdog.WatchdogManager;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

public class PlanEmergencyRebootFunction extends AbstractFREFunction {
    @Override
    public FREObject call(FREContext ctx, FREObject[] freObjects) {
        try {
            long interval = AIRUtil.longValue(freObjects[0]);
            // A missing argument throws at the read above before either watchdog setting changes,
            // so the previous state stays in place and the catch only prints it.
            WatchdogManager.setRebootTimeout(interval);
            WatchdogManager.setRebootAvailable(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
