/*
 * Builds an array of flash.net.NetworkInterface objects for the ActionScript caller from the
 * interfaces the Java runtime reports. findInterfaces walks each interface and copies its up
 * state, name, MTU and MAC into a new object. It converts each bound address into a
 * flash.net.InterfaceAddress, and createFREArray packs these lists into typed vectors. On
 * ChromeOS, eth4 and eth5 each also yield an extra entry whose address and prefix come from system
 * properties, placed at the front of the result. getHardwareAddress formats the MAC and, for wlan
 * interfaces, tries fallbacks when the value is missing or a placeholder.
 */
package com.cysario.player.functions.net;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.cysario.player.AdminReceiver;
import com.cysario.player.CoreANE;
import com.cysario.player.functions.AbstractFREFunction;
import com.cysario.player.utils.ARLog;
import com.cysario.player.utils.DevicePolicyUtil;
import com.cysario.player.utils.OSUtils;
import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FindNetworkInterfacesFunction extends AbstractFREFunction {

    private static final String LOG_TAG = FindNetworkInterfacesFunction.class.getName();

    /**
     * Any failure, including one in the FRE calls, is printed and becomes a null return, so the
     * caller gets null rather than a partial list.
     */
    public FREObject call(FREContext context, FREObject[] args) {
        try {
            return findInterfaces(CoreANE.getInstance().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private FREArray findInterfaces(Context context) throws Exception {
        ARLog.d(LOG_TAG, "findInterfaces");

        List<FREObject> result = new ArrayList<FREObject>();

        // Collections.list copies the enumeration into a list so it can be walked with for-each.
        List<NetworkInterface> networkInterfaceList = Collections.list(NetworkInterface
            .getNetworkInterfaces());

        for (NetworkInterface networkInterface : networkInterfaceList) {
            String name = networkInterface.getName();
            String displayName = networkInterface.getDisplayName();
            ARLog.d(LOG_TAG, "networkInterface: " + name);
            // Passing null as the constructor arguments creates the object through its no-argument
            // constructor.
            FREObject networkInterfaceObj = FREObject.newObject("flash.net.NetworkInterface", null);
            networkInterfaceObj.setProperty("active", FREObject.newObject(networkInterface.isUp()));
            networkInterfaceObj.setProperty("name", FREObject.newObject(name));
            networkInterfaceObj.setProperty("displayName", FREObject.newObject(displayName));
            networkInterfaceObj.setProperty("mtu", FREObject.newObject(networkInterface.getMTU()));
            networkInterfaceObj.setProperty("hardwareAddress",
                FREObject.newObject(getHardwareAddress(context, networkInterface)));

            List<InterfaceAddress> interfaceAddressList = networkInterface
                .getInterfaceAddresses();
            List<FREObject> addressList = new ArrayList<FREObject>();

            for (InterfaceAddress interfaceAddress : interfaceAddressList) {
                FREObject addressObj = FREObject
                    .newObject("flash.net.InterfaceAddress", null);

                String hostAddress = interfaceAddress.getAddress()
                    .getHostAddress();

                ARLog.d(LOG_TAG, "hostAddress: " + hostAddress);

                // Dotted IPv4 text never contains a colon and IPv6 text always does, so the colon
                // alone decides the version.
                if (hostAddress.indexOf(':') == -1) { // This is IPv4

                    addressObj.setProperty("ipVersion", FREObject.newObject("IPv4"));
                    addressObj.setProperty("address", FREObject.newObject(hostAddress));
                } else { // IPv6

                    addressObj.setProperty("ipVersion", FREObject.newObject("IPv6"));
                    // Java appends a scope after '%' to link-local IPv6 text, e.g. fe80::1%wlan0;
                    // the scope is cut off and the rest upper-cased, giving FE80::1.
                    int percentIdx = hostAddress.indexOf('%');

                    if (percentIdx != -1) {
                        hostAddress = hostAddress.substring(0, percentIdx);
                    }

                    addressObj.setProperty("address", FREObject.newObject(
                        hostAddress.toUpperCase()));
                }
                // getNetworkPrefixLength returns a short, e.g. 24 for a /24 IPv4 subnet or 64 for
                // a typical IPv6 one.
                addressObj.setProperty("prefixLength",
                    FREObject.newObject(interfaceAddress.getNetworkPrefixLength()));

                addressList.add(addressObj);
            }
            networkInterfaceObj.setProperty("addresses", createFREArray(
                "flash.net.InterfaceAddress", addressList));

            // The real interface is added before the ChromeOS check, so on ChromeOS both it and
            // the extra entry appear in the result.
            result.add(networkInterfaceObj);

            if (CoreANE.getInstance().isChromeOS()) {
                String address;
                String addressRange;

                // Only eth4 and eth5 are remapped. eth4 becomes wlan with display name Wi-Fi, eth5
                // becomes eth and keeps its own display name, and any other interface skips the
                // rest of the loop body.
                if (name.equals("eth4")) {
                    address = OSUtils.getProp("vendor.arc.net.ipv4.host_wifi_address");
                    addressRange = OSUtils.getProp("vendor.arc.net.ipv4.host_eth4_address");
                    name = "wlan";
                    displayName = "Wi-Fi";
                } else if (name.equals("eth5")) {
                    address = OSUtils.getProp("vendor.arc.net.ipv4.host_eth_address");
                    addressRange = OSUtils.getProp("vendor.arc.net.ipv4.host_eth5_address");
                    name = "eth";
                } else {
                    continue;
                }

                ARLog.d(LOG_TAG, "ChromeOS interface, address: " + address);
                // The extra entry copies active, MTU and hardware address from the underlying
                // interface; only the name, the display name and the single address differ.
                networkInterfaceObj =
                    FREObject.newObject("flash.net.NetworkInterface", null);
                networkInterfaceObj.setProperty("active", FREObject.newObject(networkInterface.isUp()));
                networkInterfaceObj.setProperty("name", FREObject.newObject(name));
                networkInterfaceObj.setProperty("displayName", FREObject.newObject(displayName));
                networkInterfaceObj.setProperty("mtu", FREObject.newObject(networkInterface.getMTU()));
                networkInterfaceObj.setProperty("hardwareAddress",
                    FREObject.newObject(getHardwareAddress(context, networkInterface)));

                addressList = new ArrayList<FREObject>();
                FREObject addressObj = FREObject
                    .newObject("flash.net.InterfaceAddress", null);

                // This is the same colon test as above, but the property text is stored as read,
                // without scope removal or upper-casing.
                if (address.indexOf(':') == -1) { // This is IPv4
                    addressObj.setProperty("ipVersion", FREObject.newObject("IPv4"));
                } else { // IPv6
                    addressObj.setProperty("ipVersion", FREObject.newObject("IPv6"));
                }
                addressObj.setProperty("address", FREObject.newObject(address));

                int prefixEndIdx;
                if ((prefixEndIdx = addressRange.lastIndexOf('/')) != -1) {
                    addressObj.setProperty("prefixLength", FREObject.newObject(Integer.parseInt(addressRange.substring(prefixEndIdx + 1))));
                } else {
                    addressObj.setProperty("prefixLength", FREObject.newObject(24));
                }

                addressList.add(addressObj);
                networkInterfaceObj.setProperty("addresses", createFREArray(
                    "flash.net.InterfaceAddress", addressList));
                // Inserting at index 0 puts each extra entry ahead of all real ones; when both
                // eth4 and eth5 are present, whichever is processed later ends up first.
                result.add(0, networkInterfaceObj);
            }

        }

        return createFREArray("flash.net.NetworkInterface", result);
    }

    /**
     * Copies the list, in order, into a vector of the given element type; false makes it not
     * fixed-length.
     */
    private FREArray createFREArray(String typeName, List<FREObject> objects) throws Exception {
        int len = objects.size();
        FREArray array = FREArray.newArray(typeName, len, false);
        for (int i = 0; i < len; i++) {
            array.setObjectAt(i, objects.get(i));
        }
        return array;
    }

    /**
     * Returns the MAC as colon-separated upper-case hex pairs, or null when the interface reports
     * none. For names starting with "wlan" an invalid value triggers fallbacks. On API 24 and
     * later, when this app is device owner, it first asks DevicePolicyManager. If the value is
     * still invalid, it takes the MAC from WifiManager's current connection info.
     */
    private String getHardwareAddress(Context context, NetworkInterface networkInterface)
        throws Exception {
        String hardwareAddress = convertMAC(networkInterface.getHardwareAddress());

        if (networkInterface.getName().startsWith("wlan")) {
            // Trying to get the real Wi-Fi mac
            if (!isMACValid(hardwareAddress) && Build.VERSION.SDK_INT >= 24) {
                DevicePolicyManager dpm = (DevicePolicyManager) context
                    .getSystemService(Context.DEVICE_POLICY_SERVICE);

                ComponentName componentName = new ComponentName(context, AdminReceiver.class);

                if (DevicePolicyUtil.isDeviceOwnerApp(context)) {
                    hardwareAddress = dpm.getWifiMacAddress(componentName);
                }
            }

            if (!isMACValid(hardwareAddress)) {
                WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
                hardwareAddress = wifiInfo.getMacAddress().toUpperCase();
            }
        }
        return hardwareAddress;
    }

    /**
     * A MAC counts as valid unless it is null, empty, the text "null" in any case, or
     * 02:00:00:00:00:00.
     */
    private static boolean isMACValid(String mac) {
        if (mac == null) {
            return false;
        }
        return mac.length() != 0 && !mac.equalsIgnoreCase("null")
            && !mac.equalsIgnoreCase("02:00:00:00:00:00");
    }

    /**
     * Each byte prints as two upper-case hex digits plus a colon, and the final colon is dropped,
     * so {0x0A, 0x1B} gives "0A:1B". A negative byte prints unsigned, e.g. -1 gives FF. An empty
     * array gives "" and null gives null.
     */
    private String convertMAC(byte[] mac) {
        if (mac == null) {
            return null;
        }
        StringBuilder address = new StringBuilder();
        for (byte b : mac) {
            address.append(String.format("%02X:", b));
        }
        if (address.length() > 0) {
            address.deleteCharAt(address.length() - 1);
        }
        return address.toString();
    }

}
