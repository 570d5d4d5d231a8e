/*
 * Queries and changes whether this app is the device owner. To enable, on a rooted device without
 * owner status, it runs the dpm shell tool through su, naming the app's AdminReceiver component.
 * To disable, it clears ownership through DevicePolicyManager below API 26, and otherwise runs dpm
 * remove-active-admin through su on rooted devices. isBootDelayAvailable is true below API 35 or
 * when the app is device owner.
 */
package com.cysario.player.utils;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.os.Build;

import com.cysario.player.AdminReceiver;

public class DevicePolicyUtil {
    private final static String LOG_TAG = DevicePolicyUtil.class.getCanonicalName();
    
    public static boolean isDeviceOwnerApp(Context c) {
        DevicePolicyManager dpm = (DevicePolicyManager) c.getSystemService(Context.DEVICE_POLICY_SERVICE);
        
        return dpm.isDeviceOwnerApp(c.getPackageName());
    }
    
    public static boolean isBootDelayAvailable(Context c) {
        // Below API 35 this returns true without querying the policy service.
        return Build.VERSION.SDK_INT < 35 || isDeviceOwnerApp(c);
    }
    
    public static void setDeviceOwnerEnabled(Context c, boolean enabled) {
        if (enabled) {
            DevicePolicyManager dpm = (DevicePolicyManager) c.getSystemService(Context.DEVICE_POLICY_SERVICE);

            boolean isDeviceOwner = dpm.isDeviceOwnerApp(c.getPackageName());
        
            // Nothing is attempted when the app is already owner or the device is not rooted;
            // failures are only logged.
            if (!isDeviceOwner && RootUtil.isRooted()) {
                int exitValue = 0;
                // Component name in the package/class form dpm expects, e.g.
                // com.cysario.player/com.cysario.player.AdminReceiver.
                String adminString =
                        c.getPackageName() + "/" + AdminReceiver.class.getCanonicalName();
                try {
                    // Passed as an array so su receives -c and the whole dpm command as a single
                    // argument.
                    String[] cmd = new String[]{
                            "su",
                            "-c",
                            "dpm set-device-owner " + adminString
                    };
                    Runtime runtime = Runtime.getRuntime();
                    Process p = runtime.exec(cmd);
                    // Blocks the calling thread until su exits; exitValue stays 0 if exec or
                    // waitFor throws, so a logged 0 does not prove success.
                    exitValue = p.waitFor();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ARLog.d(LOG_TAG, "set device owner process exit value: " + exitValue);
            }

        } else {
            DevicePolicyManager dpm = (DevicePolicyManager) c.getSystemService(Context.DEVICE_POLICY_SERVICE);

            boolean isDeviceOwner = dpm.isDeviceOwnerApp(c.getPackageName());
            ARLog.d(LOG_TAG, "isDeviceOwnerApp: " + isDeviceOwner);
            if (isDeviceOwner) {
                // Below API 26 ownership is cleared through the API; from 26 on only the root
                // shell path is tried, so non-rooted devices keep ownership.
                if (Build.VERSION.SDK_INT < 26) {
                    dpm.clearDeviceOwnerApp(c.getPackageName());
                } else {
                    if (RootUtil.isRooted()) {
                        int exitValue = 0;
                        String adminString =
                                c.getPackageName() + "/" + AdminReceiver.class.getCanonicalName();
                        try {
                            String[] cmd = new String[]{
                                    "su",
                                    "-c",
                                    "dpm remove-active-admin " + adminString
                            };
                            Runtime runtime = Runtime.getRuntime();
                            Process p = runtime.exec(cmd);
                            exitValue = p.waitFor();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ARLog.d(LOG_TAG, "remove device owner process exit value: " + exitValue);
                    }
                }
            }
        }        
    }
}
