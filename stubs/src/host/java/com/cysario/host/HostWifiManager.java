// Part of the host: the Wi-Fi radio is a device. A scan that the app starts finds the networks in
// range (those the host put there) and completes as the system reports it: SCAN_RESULTS_AVAILABLE
// with EXTRA_RESULTS_UPDATED. Before any scan the results are empty, as on a device.
package com.cysario.host;

import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

import java.util.ArrayList;
import java.util.List;

@Implements(WifiManager.class)
public class HostWifiManager extends ShadowWifiManager {
    /** The networks in range, which the next scan finds. */
    final List<ScanResult> inRange = new ArrayList<>();

    @Implementation
    @Override
    protected boolean startScan() {
        setScanResults(new ArrayList<>(inRange));
        RuntimeEnvironment.getApplication().sendBroadcast(
            new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION).putExtra(WifiManager.EXTRA_RESULTS_UPDATED, true));
        return true;
    }

    @Implementation
    @Override
    protected List<ScanResult> getScanResults() {
        List<ScanResult> results = super.getScanResults();
        return results == null ? new ArrayList<>() : results;
    }
}
