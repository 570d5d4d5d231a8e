/*
 * Device admin receiver for the player. It logs enable and disable events and supplies the warning
 * text shown when someone tries to disable admin rights. It finishes managed profile setup by
 * naming and enabling the profile and logging its state. While the device is in lock task mode, it
 * applies a fixed set of user restrictions, and on exit it clears them using the same list and SDK
 * checks. A private helper looks for a storage folder on fat mounts.
 */
package com.cysario.player;

import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.UserManager;
import android.util.Log;

import com.cysario.player.utils.ARLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AdminReceiver extends DeviceAdminReceiver {
    private static final String LOG_TAG = AdminReceiver.class.getName();

    @Override
    public void onEnabled(Context context, Intent intent) {
        ARLog.i(LOG_TAG, "AdminReceiver enabled");
    }

    /**
     * The system shows the returned text to the user as a warning before admin rights are
     * disabled.
     */
    @Override
    public CharSequence onDisableRequested(Context context, Intent intent) {
        return "Admin rights are being requested to be disabled for Player";
    }

    @Override
    public void onDisabled(Context context, Intent intent) {
        ARLog.i(LOG_TAG, "AdminReceiver disabled");
    }

    /**
     * Reads "mount" output for fat file systems and gathers up to four candidate paths ending in
     * "someFiles". The first one that exists as a folder is returned alone; otherwise the
     * candidates are, one a line. Errors are printed, and whatever was gathered is returned; the
     * result is "" if nothing matched.
     */
    private String getAllStoragePath() {
        final String SEARCH_FILE = "someFiles";
        // candidate paths collected from fat mounts (at most four)
        String[] paths = new String[4];
        String value = "";
        try {
            Runtime runtime = Runtime.getRuntime();
            // Reads the shell mount output line by line, expecting the mount point as the second
            // space-separated field.
            Process proc = runtime.exec("mount");
            InputStream is = proc.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);
            String line;
            BufferedReader br = new BufferedReader(isr);
            int count = 0;
            while ((line = br.readLine()) != null) {
                // only fat file systems, skipping secure/asec mounts
                if ((!line.contains("secure")) && (!line.contains("asec"))
                        && (line.contains("fat"))) {
                    // For example, "/dev/block/vold/179:1 /mnt/extsd vfat rw" gives pars[1] =
                    // "/mnt/extsd" and the candidate "/mnt/extsd/someFiles". Splitting on a single
                    // space means runs of spaces produce empty fields.
                    String[] pars = line.split(" ");
                    if (pars.length > 1) {
                        String path = pars[1];
                        String testWritable = path.concat("/" + SEARCH_FILE);
                        // The candidate is recorded before the existence check, so it still
                        // appears in the fallback list when its folder is missing.
                        paths[count++] = testWritable;
                        File testWritableFile = new File(testWritable);
                        if (testWritableFile.exists() && testWritableFile.isDirectory()) {
                            return testWritable;
                        }
                    }
                }
            }

            // No existing folder was found, so every recorded candidate is joined, each followed
            // by a newline. Two mounts give "a/someFiles\nb/someFiles\n", for example.
            for (int i = 0; i < paths.length; i++) {
                String currentPath = paths[i];
                if (currentPath != null)
                    value += currentPath + "\n";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    @Override
    public void onProfileProvisioningComplete(Context context, Intent intent) {
        ARLog.i(LOG_TAG, "onProfileProvisioningComplete");

        // After managed profile provisioning, the owner names the profile and enables it so it
        // becomes available. The organization name is set only on SDK 24 and up.
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName adminComponent = new ComponentName(context, AdminReceiver.class);
        devicePolicyManager.setProfileName(adminComponent, "Player");
        if (Build.VERSION.SDK_INT >= 24)
            devicePolicyManager.setOrganizationName(adminComponent, "Player");
        devicePolicyManager.setProfileEnabled(adminComponent);
        // The remaining calls only log provisioning and ownership state for diagnostics, each
        // guarded by an SDK level check.
        if (Build.VERSION.SDK_INT >= 24)
            Log.d(context.getPackageName(), "isProvisioningAllowed:"+ devicePolicyManager.isProvisioningAllowed(DevicePolicyManager.ACTION_PROVISION_MANAGED_PROFILE));
        Log.d(context.getPackageName(), "isProfileOwnerApp:"+ devicePolicyManager.isProfileOwnerApp(context.getPackageName()));
        if (Build.VERSION.SDK_INT >= 24)
            Log.d(context.getPackageName(), "isManagedProfile:"+ devicePolicyManager.isManagedProfile(adminComponent));
        if (Build.VERSION.SDK_INT >= 28)
            Log.d(context.getPackageName(), "isAffiliatedUser:"+ devicePolicyManager.isAffiliatedUser());
    }

    @Override
    public void onLockTaskModeEntering(Context context, Intent intent, String pkg) {
        ARLog.i(LOG_TAG, "onLockTaskModeEntering");

        // getManager and getWho come from DeviceAdminReceiver and give the policy service and this
        // receiver's component, which the restrictions are applied under.
        DevicePolicyManager devicePolicyManager = getManager(context);
        ComponentName componentName = getWho(context);

        // Locks down the user while the app is pinned: no extra windows, USB file transfer or
        // physical media, and no changes to users, accounts, credentials, app control or
        // uninstalls. This list must match onLockTaskModeExiting, or a restriction would stay in
        // force after lock task ends.
        devicePolicyManager.addUserRestriction(componentName, UserManager.DISALLOW_CREATE_WINDOWS);
        devicePolicyManager.addUserRestriction(componentName, UserManager.DISALLOW_USB_FILE_TRANSFER);
        devicePolicyManager.addUserRestriction(componentName, UserManager.DISALLOW_MOUNT_PHYSICAL_MEDIA);
        devicePolicyManager.addUserRestriction(componentName, UserManager.DISALLOW_ADD_USER);
        devicePolicyManager.addUserRestriction(componentName, UserManager.DISALLOW_APPS_CONTROL);
        devicePolicyManager.addUserRestriction(componentName, UserManager.DISALLOW_CONFIG_CREDENTIALS);
        devicePolicyManager.addUserRestriction(componentName, UserManager.DISALLOW_MODIFY_ACCOUNTS);
        devicePolicyManager.addUserRestriction(componentName, UserManager.DISALLOW_REMOVE_USER);
        devicePolicyManager.addUserRestriction(componentName, UserManager.DISALLOW_UNINSTALL_APPS);
        devicePolicyManager.addUserRestriction(componentName, UserManager.DISALLOW_USER_SWITCH);
        // DISALLOW_ADD_MANAGED_PROFILE is applied only on SDK 26 to 29, and system error dialogs
        // are blocked only from SDK 28. The exit method uses the same ranges, so each restriction
        // added here is cleared there.
        if (Build.VERSION.SDK_INT >= 26 && Build.VERSION.SDK_INT < 30) devicePolicyManager.addUserRestriction(componentName, UserManager.DISALLOW_ADD_MANAGED_PROFILE);
        if (Build.VERSION.SDK_INT >= 28) devicePolicyManager.addUserRestriction(componentName, UserManager.DISALLOW_SYSTEM_ERROR_DIALOGS);
    }

    @Override
    public void onLockTaskModeExiting(Context context, Intent intent) {
        ARLog.i(LOG_TAG, "onLockTaskModeExiting");

        DevicePolicyManager devicePolicyManager = getManager(context);
        ComponentName componentName = getWho(context);

        // Clears the same restrictions that were added on entry, in the same order.
        devicePolicyManager.clearUserRestriction(componentName, UserManager.DISALLOW_CREATE_WINDOWS);
        devicePolicyManager.clearUserRestriction(componentName, UserManager.DISALLOW_USB_FILE_TRANSFER);
        devicePolicyManager.clearUserRestriction(componentName, UserManager.DISALLOW_MOUNT_PHYSICAL_MEDIA);
        devicePolicyManager.clearUserRestriction(componentName, UserManager.DISALLOW_ADD_USER);
        devicePolicyManager.clearUserRestriction(componentName, UserManager.DISALLOW_APPS_CONTROL);
        devicePolicyManager.clearUserRestriction(componentName, UserManager.DISALLOW_CONFIG_CREDENTIALS);
        devicePolicyManager.clearUserRestriction(componentName, UserManager.DISALLOW_MODIFY_ACCOUNTS);
        devicePolicyManager.clearUserRestriction(componentName, UserManager.DISALLOW_REMOVE_USER);
        devicePolicyManager.clearUserRestriction(componentName, UserManager.DISALLOW_UNINSTALL_APPS);
        devicePolicyManager.clearUserRestriction(componentName, UserManager.DISALLOW_USER_SWITCH);
        if (Build.VERSION.SDK_INT >= 26 && Build.VERSION.SDK_INT < 30) devicePolicyManager.clearUserRestriction(componentName, UserManager.DISALLOW_ADD_MANAGED_PROFILE);
        if (Build.VERSION.SDK_INT >= 28) devicePolicyManager.clearUserRestriction(componentName, UserManager.DISALLOW_SYSTEM_ERROR_DIALOGS);
    }
}
