/*
 * Singleton that keeps the device awake and on Wi-Fi. init takes a partial CPU wake lock and then
 * checks whether an enabled Wi-Fi adapter has a connected or connecting network. If it does not,
 * init enables the highest-priority saved network, then takes a Wi-Fi lock. exit releases
 * whichever locks init created and clears their fields. Calling exit before init finds both fields
 * null and does nothing.
 */
package com.cysario.player.kiosk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;

import com.cysario.player.utils.ARLog;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WakeLockManager {
    private static final String LOG_TAG = WakeLockManager.class.getName();

    private static WakeLockManager instance;

    /**
     * Held from init until exit; null if PowerManager was unavailable or after exit has run.
     */
    private PowerManager.WakeLock mWakeLock;

    private WifiManager.WifiLock _wifiLock;

    public static WakeLockManager getInstance() {
        synchronized (WakeLockManager.class) {
            if (instance == null) instance = new WakeLockManager();
            return instance;
        }
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("InvalidWakeLockTag")
    private WakeLockManager() {
    }

    public void init(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        String packageName = context.getPackageName();

        if (pm != null) {
            // A partial wake lock keeps the CPU running while the screen may be off. It is
            // acquired without a timeout, so it stays held until exit releases it.
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, packageName + ":Player background work lock");
            mWakeLock.acquire();
        }

        WifiManager wifiMgr = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        if (wifiMgr != null) {
            int state = wifiMgr.getWifiState();

            ARLog.i(LOG_TAG, "Wi-Fi: state " + state);

            // Connectivity is checked only when the adapter is enabled or enabling; a disabled
            // adapter is left alone, but the Wi-Fi lock below is still taken.
            if (state == WifiManager.WIFI_STATE_ENABLED || state == WifiManager.WIFI_STATE_ENABLING) {
                ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

                ARLog.i(LOG_TAG, "Wi-Fi: adapter enabled or enabling");

                NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                if (info != null) {

                    ARLog.i(LOG_TAG, "Wi-Fi: has network " + info.getType());

                    // The info was requested for TYPE_WIFI, so any other type is treated as having
                    // no usable Wi-Fi and leads to a reconnect.
                    if (info.getType() == ConnectivityManager.TYPE_WIFI) {

                        ARLog.i(LOG_TAG, "Wi-Fi: check networkInfo " + info.isAvailable() + "_" + info.isConnected() + "_" + info.isConnectedOrConnecting());

                        if (!info.isConnectedOrConnecting()) {
                            reconnectWiFi("Wi-Fi: network not connected and not connecting, reconnect", wifiMgr);
                        } else {
                            ARLog.i(LOG_TAG, "Wi-Fi: OK");
                        }
                    } else {
                        reconnectWiFi("Wi-Fi: active adapter not Wi-Fi, reconnect", wifiMgr);
                    }

                } else {
                    reconnectWiFi("Wi-Fi: no active Wi-Fi adapter, reconnect", wifiMgr);
                }
            } else {
                ARLog.i(LOG_TAG, "Wi-Fi: wifi not enabled/enabling");
            }

            // API 29 and above use the low-latency lock mode; older versions use the full mode.
            int wifiLockMode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? WifiManager.WIFI_MODE_FULL_LOW_LATENCY : WifiManager.WIFI_MODE_FULL;

            _wifiLock = wifiMgr.createWifiLock(wifiLockMode, packageName + ":Player Wi-Fi Lock");

            _wifiLock.acquire();
        } else {
            ARLog.i(LOG_TAG, "Wi-Fi: wifi not supported");
        }
    }

    private final void reconnectWiFi(String debug, WifiManager wf){
        // The saved configuration list can be null, in which case nothing is sorted and the
        // no-networks message is logged.
        List<WifiConfiguration> configList = wf.getConfiguredNetworks();

        if (configList != null) {
            // Sorts by descending priority. For priorities 3, 10 and 5 the order becomes 10, 5, 3,
            // and the network with priority 10 is chosen. Equal priorities keep their relative
            // order because Collections.sort is stable.
            Collections.sort(configList, new Comparator<WifiConfiguration>() {
                @Override
                public int compare(WifiConfiguration c1, WifiConfiguration c2) {
                    return c1.priority > c2.priority ? -1
                            : (c1.priority == c2.priority ? 0 : 1);
                }
            });
        }

        if (configList != null && configList.size() > 0) {
            WifiConfiguration mostPriorityWifiConfig = configList.get(0);

            ARLog.i(LOG_TAG, "Wi-Fi: connect to " + mostPriorityWifiConfig.SSID + " " + mostPriorityWifiConfig.priority);

            // Passing true to enableNetwork disables the other saved networks so the system
            // attempts this one; its boolean result is appended to the log line.
            ARLog.i(LOG_TAG, debug + " " + wf.enableNetwork(mostPriorityWifiConfig.networkId, true));
        } else {
            ARLog.i(LOG_TAG, "Wi-Fi: no networks available");
        }
    }

    public void exit() {
        // The null checks let exit run repeatedly, or before init, without releasing a lock twice.
        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }

        if (_wifiLock != null) {
            _wifiLock.release();
            _wifiLock = null;
        }
    }
}
