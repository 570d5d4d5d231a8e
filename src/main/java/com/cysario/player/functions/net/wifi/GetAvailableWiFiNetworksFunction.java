/*
 * Converts the scan results held by the shared WiFiManager into a vector of WiFiNetwork
 * ActionScript objects, one per result in the same order. It copies each result's SSID,
 * capabilities and signal level. Any failure returns null instead of a partial vector.
 */
package com.cysario.player.functions.net.wifi;

import android.net.wifi.ScanResult;

import com.cysario.player.CoreANE;
import com.cysario.player.functions.AbstractFREFunction;
import com.cysario.player.net.wifi.WiFiManager;
import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

import java.util.List;

public class GetAvailableWiFiNetworksFunction extends AbstractFREFunction {

    public FREObject call(FREContext context, FREObject[] args) {
        try {
            WiFiManager manager = WiFiManager.getInstance(CoreANE
                .getInstance().getApplicationContext());
            List<ScanResult> scanResults = manager.getScanResults();

            int len = scanResults.size();
            // true makes the vector fixed-length, which holds because exactly len elements are set
            // below.
            FREArray networks = FREArray.newArray(
                "com.cysario.player.net.wifi.WiFiNetwork", len, true);

            FREObject network;
            for (int i = 0; i < len; i++) {
                ScanResult scanResult = scanResults.get(i);
                network = FREObject.newObject(
                    "com.cysario.player.net.wifi.WiFiNetwork", null);
                network.setProperty("SSID",
                        FREObject.newObject(scanResult.SSID));
                network.setProperty("capabilities",
                        FREObject.newObject(scanResult.capabilities));
                // level is the signal strength in dBm as Android reports it, e.g. -60;
                // capabilities is the raw security text.
                network.setProperty("level",
                        FREObject.newObject(scanResult.level));

                networks.setObjectAt(i, network);
            }

            return networks;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

}
