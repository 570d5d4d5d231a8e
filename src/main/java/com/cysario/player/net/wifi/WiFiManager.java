/*
 * Lazily created singleton that scans for, joins and toggles Wi-Fi, reporting outcomes as "wifi"
 * status events through the context from CoreANE. Scans and connects each register a
 * BroadcastReceiver before starting the platform call. Each receiver unregisters itself on its
 * first broadcast and then dispatches its event. A flag per receiver makes a repeated register or
 * unregister a no-op. The Context from the first getInstance serves every call until dispose
 * clears it.
 */
package com.cysario.player.net.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import androidx.core.app.ActivityCompat;

import com.cysario.player.CoreANE;
import com.cysario.player.utils.ARLog;

import java.util.List;

public class WiFiManager {
	
	/**
	 * Set only when the instance is created, so getInstance(a) then getInstance(b) stays bound to
	 * a. It is null after dispose, and everything touching the platform needs it set.
	 */
	private static Context _context;
	
	private WifiManager _wifiManager = null;
	private static WiFiManager instance = null;
	
	private static final String LOG_TAG = WiFiManager.class.getName();
	
	public static WiFiManager getInstance(Context context) {
		if (instance == null) {
			instance = new WiFiManager();
			_context = context;
		}
		return instance;
	}
	
	public WifiManager getWiFiManager() {
		if (_wifiManager == null) {
			_wifiManager = (WifiManager) _context.getSystemService(Context.WIFI_SERVICE);
		}
		return _wifiManager;
	}
	
	/**
	 * Registering before startScan means a quickly arriving result broadcast is not missed.
	 */
	public void startScan() {
		ARLog.d(LOG_TAG, "Start Wi-Fi scan");
		WifiManager wifiManager = getWiFiManager();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		registerWifiScanReceiver(intentFilter);
		// On a false return the event is sent here instead of from the receiver, which stays
		// registered until a later scan broadcast or dispose.
		if (!wifiManager.startScan()) {
			ARLog.d(LOG_TAG, "Wi-Fi scan failure sync");
			// From Android 9 a refused scan is still reported as results available, so the caller
			// reads the last results getScanResults holds. Older versions report wifiScanFailed.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
				CoreANE.getInstance().getFreContext().dispatchStatusEventAsync("wifi", "wifiScanResultsAvailable");
			}else {
				scanFailure();
			}
		}
	}
	
	/**
	 * Context.unregisterReceiver throws for a receiver that is not registered, so this flag guards
	 * both directions.
	 */
	private boolean wifiScanReceiverRegistered = false;
	private void registerWifiScanReceiver(IntentFilter intentFilter) {
		if (!wifiScanReceiverRegistered) {
			_context.registerReceiver(wifiScanReceiver, intentFilter);
			wifiScanReceiverRegistered = true;
		}
	}
	
	private void unregisterWifiScanReceiver() {
		if (wifiScanReceiverRegistered) {
			_context.unregisterReceiver(wifiScanReceiver);
			wifiScanReceiverRegistered = false;
		}
	}
	
	private BroadcastReceiver wifiScanReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			unregisterWifiScanReceiver();
			// A missing extra counts as false, and both cases are reported as wifiScanFailed.
			boolean success = intent.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, false);
			if (success) {
				ARLog.d(LOG_TAG, "Wi-Fi scan success");
				scanSuccess();
			}else {
				ARLog.d(LOG_TAG, "Wi-Fi scan failure");
				scanFailure();
			}
		}
	};
	
	private void scanSuccess() {
		CoreANE.getInstance().getFreContext().dispatchStatusEventAsync("wifi", "wifiScanResultsAvailable");
	}
	
	private void scanFailure() {
		CoreANE.getInstance().getFreContext().dispatchStatusEventAsync("wifi", "wifiScanFailed");
	}
	
	public List<ScanResult> getScanResults() {
		return getWiFiManager().getScanResults();
	}
	
	/**
	 * Drops saved networks with this SSID, adds one for the requested type and asks the platform
	 * to join it. True means the request was handed over, not that the network joined. The outcome
	 * arrives later as a connectivityChanged event. encryption must be non-null and is matched
	 * ignoring case, so "wpa2" and "WPA" both take the WPA path.
	 */
	public boolean connectWiFiNetwork(String SSID, String encryption, String password) {
		// These checks repeat in every helper. Failing here returns false before any network is
		// touched or any receiver is registered.
		if (ActivityCompat.checkSelfPermission(_context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return false;
		}
		if (ActivityCompat.checkSelfPermission(_context, android.Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED) {
			return false;
		}
		WifiManager wifiManager = getWiFiManager();
		boolean removeOldConnection = false;
		List<WifiConfiguration> existingWifiConfigurations = wifiManager.getConfiguredNetworks();
		for (WifiConfiguration wifiConfiguration : existingWifiConfigurations) {
			// Stored SSIDs are compared in the quoted form this class saves, so SSID Lobby matches
			// "\"Lobby\"". Every match is removed, not just the first.
			if (wifiConfiguration.SSID != null && wifiConfiguration.SSID.equals("\"" + SSID + "\"")) {
				wifiManager.removeNetwork(wifiConfiguration.networkId);
				removeOldConnection = true;
			}	
		}
		// Removals are persisted only on pre-Android 8 devices, and only if at least one happened.
		if (removeOldConnection && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
			wifiManager.saveConfiguration();
		}
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Registered before the type is checked, so the unsupported branch must unregister it.
		// Supported branches leave it registered even when the helper returns false.
		registerConnectivityChangedReceiver(intentFilter);
		if (encryption.equalsIgnoreCase("WPA2") || encryption.equalsIgnoreCase("WPA")) {
			return connectWiFiNetworkWPA(SSID, password);
		}else if (encryption.equalsIgnoreCase("WEP")) {
			return connectWiFiNetworkWEP(SSID, password);
		}else if (encryption.equalsIgnoreCase("OPEN")) {
			return connectWiFiNetworkOpen(SSID);
		}else {
			unregisterConnectivityChangedReceiver();
			ARLog.d(LOG_TAG, "Wi-Fi encryption type " + encryption + " not supported");
			return false;
		}
	}
	
	private boolean connectivityChangedReceiverRegistered = false;
	private void registerConnectivityChangedReceiver(IntentFilter intentFilter) {
		if (!connectivityChangedReceiverRegistered) {
			_context.registerReceiver(connectivityChangedReceiver, intentFilter);
			connectivityChangedReceiverRegistered = true;
		}
	}

	private void unregisterConnectivityChangedReceiver() {
		if (connectivityChangedReceiverRegistered) {
			_context.unregisterReceiver(connectivityChangedReceiver);
			connectivityChangedReceiverRegistered = false;
		}
	}

	/**
	 * Removes itself on its first broadcast, so each connect attempt yields at most one
	 * connectivityChanged event. The no-connectivity flag is only logged, and the event carries no
	 * payload.
	 */
	private BroadcastReceiver connectivityChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			unregisterConnectivityChangedReceiver();
			boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
			ARLog.d(LOG_TAG, "noConnectivity " + noConnectivity);
			CoreANE.getInstance().getFreContext().dispatchStatusEventAsync("wifi", "connectivityChanged");
		}
	};

	/**
	 * Adds a WEP configuration with the password in key slot 0, then enables the first saved
	 * network whose quoted SSID matches. Returns true whenever nothing throws, even if every
	 * addNetwork returns -1 or nothing matches. Any exception yields false.
	 */
	private boolean connectWiFiNetworkWEP(String SSID, String password) {
		try {
			if (ActivityCompat.checkSelfPermission(_context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
			if (ActivityCompat.checkSelfPermission(_context, android.Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
			WifiManager wifiManager = getWiFiManager();
			WifiConfiguration wifiConfiguration = new WifiConfiguration();
			wifiConfiguration.SSID = "\"" + SSID + "\"";
			// A quoted key is taken as an ASCII passphrase.
			wifiConfiguration.wepKeys[0] = "\"" + password + "\"";
			wifiConfiguration.status = WifiConfiguration.Status.ENABLED;
			wifiConfiguration.wepTxKeyIndex = 0;
			wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
			int netID = wifiManager.addNetwork(wifiConfiguration);
			// -1 is addNetwork's failure value, and the retry's own result is not checked.
			if (netID == -1) {
				// Retry with the key unquoted (hex form)
				wifiConfiguration.wepKeys[0] = password;
				wifiManager.addNetwork(wifiConfiguration);
			}
			// The saved list is re-read to find the networkId by SSID rather than using
			// addNetwork's return.
			List<WifiConfiguration> existingWifiConfigurations = wifiManager.getConfiguredNetworks();
			for (WifiConfiguration wc : existingWifiConfigurations) {
				if (wc.SSID != null && wc.SSID.equals("\"" + SSID + "\"")) {
					wifiManager.disconnect();
					// Passing true disables all other saved networks, so the join targets this
					// one. Disconnect and reconnect around it force a fresh association.
					wifiManager.enableNetwork(wc.networkId, true);
					wifiManager.reconnect();
					if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
						wifiManager.saveConfiguration();
					}
					ARLog.d(LOG_TAG, "Reconnecting for WEP");
					break;
				}
			}
			return true;
		}catch (Exception e) {
			e.printStackTrace();
			ARLog.d(LOG_TAG, "WEP Wi-Fi network connection error");
			return false;
		}
	}

	/**
	 * Same flow as the WEP helper, using a quoted passphrase under WPA_PSK with TKIP and CCMP
	 * ciphers. Only the RSN protocol is set, for both WPA and WPA2 requests. There is no retry
	 * when addNetwork fails, and the method returns true whenever nothing throws.
	 */
	private boolean connectWiFiNetworkWPA(String SSID, String password) {
		try {
			if (ActivityCompat.checkSelfPermission(_context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
			if (ActivityCompat.checkSelfPermission(_context, android.Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
			WifiManager wifiManager = getWiFiManager();
			WifiConfiguration wifiConfiguration = new WifiConfiguration();
			wifiConfiguration.SSID = "\"" + SSID + "\"";
			wifiConfiguration.preSharedKey = "\"" + password + "\"";
			wifiConfiguration.status = WifiConfiguration.Status.ENABLED;
			wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
			wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
			wifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
			wifiManager.addNetwork(wifiConfiguration);
			List<WifiConfiguration> existingWifiConfigurations = wifiManager.getConfiguredNetworks();
			for (WifiConfiguration wc : existingWifiConfigurations) {
				if (wc.SSID != null && wc.SSID.equals("\"" + SSID + "\"")) {
					wifiManager.disconnect();
					wifiManager.enableNetwork(wc.networkId, true);
					wifiManager.reconnect();
					if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
						wifiManager.saveConfiguration();
					}
					ARLog.d(LOG_TAG, "Reconnecting for WPA");
					break;
				}
			}
			return true;
		}catch (Exception e) {
			e.printStackTrace();
			ARLog.d(LOG_TAG, "WPA Wi-Fi network connection error");
			return false;
		}
	}
	
	/**
	 * Same flow with no key: key management NONE, auth algorithms cleared, and every protocol and
	 * cipher bit shown marked allowed.
	 */
	private boolean connectWiFiNetworkOpen(String SSID) {
		try {
			if (ActivityCompat.checkSelfPermission(_context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
			if (ActivityCompat.checkSelfPermission(_context, android.Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
			WifiConfiguration wifiConfiguration = new WifiConfiguration();
	        wifiConfiguration.SSID = "\"" + SSID + "\"";
	        wifiConfiguration.status = WifiConfiguration.Status.ENABLED;
	        wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
	        wifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
	        wifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
	        wifiConfiguration.allowedAuthAlgorithms.clear();
	        wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
	        wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
	        wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
	        wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
	        wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
	        wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			WifiManager wifiManager = getWiFiManager();
			wifiManager.addNetwork(wifiConfiguration);
	        List<WifiConfiguration> existingWifiConfigurations = wifiManager.getConfiguredNetworks();
	        for (WifiConfiguration wc : existingWifiConfigurations) {
				if (wc.SSID != null && wc.SSID.equals("\"" + SSID + "\"")) {
					wifiManager.disconnect();
					wifiManager.enableNetwork(wc.networkId, true);  
					wifiManager.reconnect();
					if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
						wifiManager.saveConfiguration();
					}
					ARLog.d(LOG_TAG, "Reconnecting for OPEN");
					break;
				}
			}
	        return true;
		}catch (Exception e) {
			e.printStackTrace();
			ARLog.d(LOG_TAG, "Open Wi-Fi network connection error");
			return false;
		}
	}
	
	public boolean isWifiEnabled() {
		WifiManager wifiManager = getWiFiManager();
		return wifiManager.isWifiEnabled();
	}
	
	/**
	 * From Android 10 the platform refuses this for ordinary apps and returns false.
	 */
	public boolean setWifiEnabled(boolean enabled) {
		WifiManager wifiManager = getWiFiManager();
		return wifiManager.setWifiEnabled(enabled);
	}
	
	/**
	 * Receivers are unregistered first because unregistering needs _context, which is cleared
	 * right after.
	 */
	public void dispose() {
		unregisterWifiScanReceiver();
		unregisterConnectivityChangedReceiver();
		_context = null;
		_wifiManager = null;
		// The next getInstance takes a context again.
		instance = null;
	}

}
