/*
 * Asks the shared WiFiManager to start a Wi-Fi scan and returns null; failures are only printed.
 * Results are read separately through getScanResults, as GetAvailableWiFiNetworksFunction does.
 */
package com.cysario.player.functions.net.wifi;

import com.cysario.player.CoreANE;
import com.cysario.player.functions.AbstractFREFunction;
import com.cysario.player.net.wifi.WiFiManager;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

public class StartScanWiFiFunction extends AbstractFREFunction {

    public FREObject call(FREContext context, FREObject[] args) {
        try {
            WiFiManager manager = WiFiManager.getInstance(CoreANE
                .getInstance().getApplicationContext());
            manager.startScan();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

}
