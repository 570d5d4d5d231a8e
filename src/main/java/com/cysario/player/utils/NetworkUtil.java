/*
 * Static helpers that switch network interfaces: Ethernet only through RootUtil on rooted devices,
 * Wi-Fi through the system WifiManager.
 */
package com.cysario.player.utils;

import android.content.Context;
import android.net.wifi.WifiManager;

public class NetworkUtil {

    /**
     * On unrooted devices this does nothing and raises no error.
     */
    public static void setEthernetEnabled(boolean enabled) throws Exception {
        if (RootUtil.isRooted()) {
            RootUtil.setEthEnabled(enabled, !enabled);
        }
    }

    public static void setWifiEnabled(Context context, boolean enabled) {
        WifiManager wifiService = getWifiService(context);
        wifiService.setWifiEnabled(enabled);
    }

    public static WifiManager getWifiService(Context context) {
        return (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    public static void setMobileEnabled(boolean enabled) {

    }
}
