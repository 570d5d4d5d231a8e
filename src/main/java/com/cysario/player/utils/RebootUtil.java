/*
 * Reboots the device by the first available means and reports whether a reboot was started. From
 * API 24 a device-owner app uses DevicePolicyManager.reboot, otherwise a rooted device runs a root
 * reboot; below API 24 only the root path exists. Any other case, or an exception, returns false.
 */
package com.cysario.player.utils;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import com.cysario.player.AdminReceiver;

import java.io.IOException;

public class RebootUtil {
    private static final String LOG_TAG = RebootUtil.class.getName();

    public static boolean reboot(Context context) {
        ARLog.i(LOG_TAG, "reboot...");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                final DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
                final ComponentName componentName = new ComponentName(context, AdminReceiver.class);
                // DevicePolicyManager.reboot works only for the device owner, so ownership is
                // checked before falling back to root.
                if (DevicePolicyUtil.isDeviceOwnerApp(context)) {
                    ARLog.i(LOG_TAG, "device owner reboot");
                    devicePolicyManager.reboot(componentName);
                    return true;
                } else if (RootUtil.isRooted()) {
                    ARLog.i(LOG_TAG, "root reboot");
                    try {
                        RootUtil.execReboot();
                        return true;
                    } catch (IOException e) {
                        ARLog.logException(LOG_TAG, e);
                        return false;
                    }
                } else {
                    ARLog.i(LOG_TAG, "reboot not supported");
                }
            } catch (Exception e) {
                // Exceptions from the policy manager or the checks are logged and fall through to
                // return false.
                ARLog.logException(LOG_TAG, e);
            }
        } else if (RootUtil.isRooted()) {
            ARLog.i(LOG_TAG, "root reboot");
            try {
                RootUtil.execReboot();
                return true;
            } catch (IOException e) {
                ARLog.logException(LOG_TAG, e);
                return false;
            }
        } else {
            ARLog.i(LOG_TAG, "reboot not supported without root");
        }
        return false;
    }
}
