/*
 * Reports whether the shared WiFiManager says Wi-Fi is on, as an ActionScript Boolean. Failures
 * are logged and yield null, so callers must handle null as well as true and false.
 */
package com.cysario.player.functions.net.wifi;

import com.cysario.player.CoreANE;
import com.cysario.player.functions.AbstractFREFunction;
import com.cysario.player.net.wifi.WiFiManager;
import com.cysario.player.utils.ARLog;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

public class IsWiFiEnabled extends AbstractFREFunction {

    private static final String LOG_TAG = IsWiFiEnabled.class.getName();

    public FREObject call(FREContext context, FREObject[] args) {
        try {
            WiFiManager manager = WiFiManager.getInstance(CoreANE
                    .getInstance().getApplicationContext());
            return FREObject.newObject(manager.isWifiEnabled());
        } catch (Exception e) {
            ARLog.logException(LOG_TAG, e);
        }

        return null;
    }

}
