/*
 * Switches Wi-Fi on or off through the shared WiFiManager, using the first argument as a Boolean.
 * A missing or unreadable argument, or a failure in the manager, is only logged. The function
 * always returns null, so the caller gets no result.
 */
package com.cysario.player.functions.net.wifi;

import com.cysario.player.CoreANE;
import com.cysario.player.functions.AbstractFREFunction;
import com.cysario.player.net.wifi.WiFiManager;
import com.cysario.player.utils.ARLog;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

public class SetWiFiEnabled extends AbstractFREFunction {

    private static final String LOG_TAG = SetWiFiEnabled.class.getName();

    public FREObject call(FREContext context, FREObject[] args) {
        try {
            WiFiManager manager = WiFiManager.getInstance(CoreANE
                    .getInstance().getApplicationContext());
            manager.setWifiEnabled(args[0].getAsBool());
        } catch (Exception e) {
            ARLog.logException(LOG_TAG, e);
        }

        return null;
    }

}
