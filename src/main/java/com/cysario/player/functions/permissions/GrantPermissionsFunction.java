/*
 * Grants the app's permission list to itself without user prompts, one permission per step, and
 * then dispatches a "permissionsComplete" status event to AIR. On API 23 or later with
 * device-owner status, each step calls DevicePolicyManager.setPermissionGrantState, and a 20 ms
 * Timer chains the next step back onto the main activity's UI thread. Otherwise, on a rooted
 * device, each step runs a RootUtil shell command, and a background thread waits for that process
 * before the next step starts; the run ends with a device-idle whitelist command. permissionIndex
 * is the shared cursor for both paths and is reset to 0 when a run completes.
 */
package com.cysario.player.functions.permissions;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import com.cysario.player.AdminReceiver;
import com.cysario.player.CoreANE;
import com.cysario.player.functions.AbstractFREFunction;
import com.cysario.player.utils.ARLog;
import com.cysario.player.utils.DevicePolicyUtil;
import com.cysario.player.utils.PermissionsHelper;
import com.cysario.player.utils.RootUtil;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class GrantPermissionsFunction extends AbstractFREFunction {
    private static final String LOG_TAG = GrantPermissionsFunction.class.getName();

    public static boolean check = false;

    /**
     * Position of the next permission in the MODE_BOTH array; it is above 0 while a run is in
     * progress and goes back to 0 when a run finishes.
     */
    private int permissionIndex = 0;
    private DevicePolicyManager devicePolicyManager;
    private ComponentName componentName;
    /**
     * Holds the pending owner-path step; each step replaces it, so at most one step waits at a
     * time.
     */
    private Timer ownerGrantTimer;
    private String packageName;

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        try {
            // Cancelling a pending step halts a run already underway; the owner path then resumes
            // from the current permissionIndex instead of starting over.
            if (ownerGrantTimer != null) {
                ownerGrantTimer.cancel();
                ownerGrantTimer = null;
            }

            Context ctx = CoreANE.getInstance().getApplicationContext();
            boolean isDeviceOwner = DevicePolicyUtil.isDeviceOwnerApp(ctx);

            if (isDeviceOwner && Build.VERSION.SDK_INT >= 23) {
                devicePolicyManager = (DevicePolicyManager) ctx.getSystemService(Context.DEVICE_POLICY_SERVICE);
                componentName = new ComponentName(ctx, AdminReceiver.class);
                packageName = ctx.getPackageName();
                grantNextPermissionByOwner();
            } else {
                boolean isRooted = RootUtil.isRooted();
                // A non-zero index means a root run is already walking the list, so a second call
                // does not start a parallel chain.
                if (isRooted && permissionIndex == 0) {
                    grantNextPermissionByRoot(ctx);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    private void grantNextPermissionByOwner() {
        String[] perms = PermissionsHelper.getPermissionsArray(PermissionsHelper.MODE_BOTH);
        // An index equal to the length means every permission was handled; with 5 permissions,
        // this branch runs on the sixth step.
        if (permissionIndex == perms.length) {
            ARLog.d(LOG_TAG, "owner grant complete");
            permissionIndex = 0;
            // The last step's timer is done; its thread ends with it.
            if (ownerGrantTimer != null) {
                ownerGrantTimer.cancel();
                ownerGrantTimer = null;
            }
            CoreANE.getInstance().getFreContext().dispatchStatusEventAsync("permissionsComplete", "");
        } else {
            // Post-increment: the current permission is read here, and the next step sees the one
            // after it.
            String perm = perms[permissionIndex++];
            ARLog.d(LOG_TAG, "owner grant permission: " + perm);
            devicePolicyManager.setPermissionGrantState(componentName, packageName, perm,
                    DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED);
            if (ownerGrantTimer != null) {
                ownerGrantTimer.cancel();
            }
            ownerGrantTimer = new Timer();
            // The task fires on the Timer's own thread, and runOnUiThread moves the next step onto
            // the main activity's UI thread.
            ownerGrantTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    CoreANE.getInstance().getMainActivity().runOnUiThread(() -> grantNextPermissionByOwner());
                }
            }, 20L);
        }
    }

    private void grantNextPermissionByRoot(Context context) {
        String[] perms = PermissionsHelper.getPermissionsArray(PermissionsHelper.MODE_BOTH);

        if (permissionIndex < perms.length) {
            String perm = perms[permissionIndex++];
            ARLog.d(LOG_TAG, "root grant permission: " + perm);
            boolean readLogs = perm == "android.permission.READ_LOGS";
            try {
                Process process = RootUtil.execGrantPermission(context.getPackageName(), perm, readLogs);
                // waitFor blocks this new thread until the shell process exits, and only then does
                // the next grant start, so commands run one at a time; an interrupt is logged and
                // the chain still moves on.
                new Thread(() -> {
                    try {
                        process.waitFor();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    grantNextPermissionByRoot(context);
                }).start();
            } catch (IOException e) {
                e.printStackTrace();
                grantNextPermissionByRoot(context);
            }
        } else if (permissionIndex >= perms.length) {
            ARLog.d(LOG_TAG, "add package to device idle whitelist");
            try {
                Process process = RootUtil.execDeviceIdleWhitelist(context.getPackageName(), true);
                new Thread(() -> {
                    try {
                        process.waitFor();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    permissionIndex = 0;
                    CoreANE.getInstance().getFreContext().dispatchStatusEventAsync("permissionsComplete", "");
                }).start();
            } catch (IOException e) {
                e.printStackTrace();
                permissionIndex = 0;
                CoreANE.getInstance().getFreContext().dispatchStatusEventAsync("permissionsComplete", "");
            }
        }
    }
}
