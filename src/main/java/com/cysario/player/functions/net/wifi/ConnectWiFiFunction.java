/*
 * Asks the shared WiFiManager to join a network, given SSID, password and an optional encryption
 * type from ActionScript. It returns whether that call reported success, as a Boolean.
 */
package com.cysario.player.functions.net.wifi;

import com.cysario.player.CoreANE;
import com.cysario.player.functions.AbstractFREFunction;
import com.cysario.player.net.wifi.WiFiManager;
import com.cysario.player.utils.ARLog;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

public class ConnectWiFiFunction extends AbstractFREFunction {

    private static final String LOG_TAG = ConnectWiFiFunction.class.getName();

    public FREObject call(FREContext context, FREObject[] args) {
        boolean result = false;

        try {
            String ssid = null;
            String password = null;
            String encryption = null;

            // Each argument is read in its own try, so one bad or missing value is only logged. A
            // missing SSID or password stays null, which skips the connect attempt and returns
            // false.
            try {
                ssid = args[0].getAsString();
            } catch (Exception e) {
                ARLog.logException(LOG_TAG, e);
            }

            try {
                password = args[1].getAsString();
            } catch (Exception e) {
                ARLog.logException(LOG_TAG, e);
            }

            // Encryption is read only when a third argument exists; otherwise it is passed on as
            // null.
            if (args.length >= 3) {
                try {
                    encryption = args[2].getAsString();
                } catch (Exception e) {
                    ARLog.logException(LOG_TAG, e);
                }
            }

            if (ssid != null && password != null) {
                WiFiManager manager = WiFiManager
                    .getInstance(CoreANE.getInstance().getApplicationContext());
                result = manager.connectWiFiNetwork(ssid, encryption, password);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The result is false unless connectWiFiNetwork ran and returned true. Null is returned
        // only if the Boolean object itself cannot be created.
        try {
            return FREObject.newObject(result);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
