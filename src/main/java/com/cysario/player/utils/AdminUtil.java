package com.cysario.player.utils;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.cysario.player.AdminReceiver;

public class AdminUtil {

    /**
     * Returns false when no DevicePolicyManager is available, as well as when the receiver is not
     * an active admin.
     */
    public static boolean isAdmin(Context mContext)
    {
        DevicePolicyManager mDPM =  (DevicePolicyManager)mContext.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName adminName = new ComponentName(mContext, AdminReceiver.class);
        return mDPM != null && mDPM.isAdminActive(adminName);
    }

    public static void disable(Context mContext)
    {
        DevicePolicyManager mDPM = (DevicePolicyManager)mContext.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName adminName = new ComponentName(mContext, AdminReceiver.class);
        // Does nothing unless the receiver is currently an active admin.
        if (mDPM != null && mDPM.isAdminActive(adminName)) {
            mDPM.removeActiveAdmin(adminName);
        }
    }
}
