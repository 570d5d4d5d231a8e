/*
 * Checks and removes this app's device admin, the component AdminReceiver. A missing
 * DevicePolicyManager counts as not being admin.
 */
package com.cysario.player.utils;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.cysario.player.AdminReceiver;

public class AdminUtil {

    public static boolean isAdmin(Context context)
    {
        DevicePolicyManager devicePolicyManager =  (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName adminName = new ComponentName(context, AdminReceiver.class);
        return devicePolicyManager != null && devicePolicyManager.isAdminActive(adminName);
    }

    /**
     * Does nothing unless the admin is currently active.
     */
    public static void disable(Context context)
    {
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName adminName = new ComponentName(context, AdminReceiver.class);
        if (devicePolicyManager != null && devicePolicyManager.isAdminActive(adminName)) {
            devicePolicyManager.removeActiveAdmin(adminName);
        }
    }
}
