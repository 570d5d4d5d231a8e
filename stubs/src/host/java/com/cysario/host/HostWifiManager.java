// Part of the host: the Wi-Fi radio is a device. A scan that the app starts completes as the
// system reports it: SCAN_RESULTS_AVAILABLE with EXTRA_RESULTS_UPDATED, the results being those
// the host set (ShadowWifiManager.setScanResults).
package com.cysario.host;

import android.content.Intent;
import android.net.wifi.WifiManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

@Implements(WifiManager.class)
public class HostWifiManager extends ShadowWifiManager {

    @Implementation
    @Override
    protected boolean startScan() {
        RuntimeEnvironment.getApplication().sendBroadcast(
            new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION).putExtra(WifiManager.EXTRA_RESULTS_UPDATED, true));
        return true;
    }
}
