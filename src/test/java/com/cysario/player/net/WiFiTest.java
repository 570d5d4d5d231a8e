/*
 * Tests the Wi-Fi functions on the host's Wi-Fi manager: scanning, connecting and the enabled
 * state. Networks put in range by Host.wifiNetwork become visible only after a scan. Each
 * function's outcome is compared as the string that call(...).toString() gives.
 */
package com.cysario.player.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.cysario.host.HostTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class WiFiTest extends HostTestBase {

    private WifiManager wifi() {
        return (WifiManager) host.application().getSystemService(Context.WIFI_SERVICE);
    }

    @Test
    public void scanAndNetworks() throws Exception {
        call("init", "false false false");
        // Before any scan the list is empty.
        assertEquals("no scan yet", "[]", call("getAvailableWiFiNetworks").toString());
        host.wifiNetwork("office", "[WPA2-PSK-CCMP][ESS]", -48);
        call("startScanWiFi");
        // Completion of the scan is a CoreANE status event with code wifi and level
        // wifiScanResultsAvailable.
        assertTrue(host.events.contains("CoreANE wifi wifiScanResultsAvailable"));
        assertEquals("[com.cysario.player.net.wifi.WiFiNetwork{SSID: \"office\", capabilities: \"[WPA2-PSK-CCMP][ESS]\", level: -48}]",
            call("getAvailableWiFiNetworks").toString());
    }

    @Test
    public void connectWithThePasswordAsPassword() throws Exception {
        call("init", "false false false");
        // Granted before connecting; the saved configuration is then read back from the Wi-Fi
        // manager.
        shadowOf(host.application()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE);
        assertEquals("true", call("connectWiFi", "\"office\" \"secret42\" \"WPA2\"").toString());
        WifiConfiguration saved = wifi().getConfiguredNetworks().get(0);
        // SSID and key are stored inside double quotes, as WifiConfiguration takes text values.
        assertEquals("\"office\"", saved.SSID);
        assertEquals("\"secret42\"", saved.preSharedKey);
        // A connectivity broadcast reaches the extension, which reports connectivityChanged as an
        // event.
        host.broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(host.events.contains("CoreANE wifi connectivityChanged"));
        // The same network with WPA3 as its type is refused, and the call returns false.
        assertEquals("an unknown encryption type", "false", call("connectWiFi", "\"office\" \"secret42\" \"WPA3\"").toString());
    }

    @Test
    public void wifiEnabledState() throws Exception {
        call("init", "false false false");
        call("setWiFiEnabled", "false");
        assertEquals("false", call("isWiFiEnabled").toString());
        call("setWiFiEnabled", "true");
        assertEquals("true", call("isWiFiEnabled").toString());
    }
}
