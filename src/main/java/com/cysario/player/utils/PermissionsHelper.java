/*
 * Builds the list of Android permissions to request for a mode and decides which of them can be
 * checked at run time. Modes are cumulative by value: every mode gets the base set, 2 and up add
 * phone state, 3 and up add overlay and log access, and newer API levels add Bluetooth connect and
 * notification posting.
 */
package com.cysario.player.utils;

import android.Manifest;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class PermissionsHelper {
    public static final int MODE_NECESSARY = 0;
    public static final int MODE_REQUEST = 1;
    public static final int MODE_REQUEST_EXTENDED = 2;
    public static final int MODE_AUTO_CONFIG = 3;
    public static final int MODE_BOTH = 4;

    public static String[] getPermissionsArray(int mode) {
        int apiLevel = Build.VERSION.SDK_INT;
        List<String> permissions = new ArrayList<>();

        permissions.add(Manifest.permission.WAKE_LOCK);
        permissions.add(Manifest.permission.INTERNET);
        permissions.add(Manifest.permission.ACCESS_WIFI_STATE);
        permissions.add(Manifest.permission.CHANGE_WIFI_STATE);
        permissions.add(Manifest.permission.SET_WALLPAPER);
        permissions.add(Manifest.permission.MODIFY_AUDIO_SETTINGS);
        permissions.add(Manifest.permission.DISABLE_KEYGUARD);
        permissions.add(Manifest.permission.CAMERA);
        permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // E.g. MODE_REQUEST yields the 12 base permissions plus any API-level ones, while
        // MODE_BOTH yields those plus three more.
        if (mode >= MODE_REQUEST_EXTENDED) {
            // optional permissions
            permissions.add(Manifest.permission.READ_PHONE_STATE);
        }

        if (mode >= MODE_AUTO_CONFIG) {
            permissions.add(Manifest.permission.SYSTEM_ALERT_WINDOW);
            permissions.add(Manifest.permission.READ_LOGS);
        }

        // permissions added in newer API levels
        if (apiLevel >= Build.VERSION_CODES.S) {
            permissions.add(Manifest.permission.BLUETOOTH_CONNECT);
        }
        if (apiLevel >= Build.VERSION_CODES.TIRAMISU) {
            permissions.add(Manifest.permission.POST_NOTIFICATIONS);
        }

        String[] permArray = permissions.toArray(new String[permissions.size()]);
        permissions.clear();
        return permArray;
    }

    /**
     * The answer depends only on permission and API level: storage permissions are uncheckable
     * from API 30, overlay and log access always, any other permission is checkable.
     */
    public static boolean canCheckPermission(int mode, String perm) {
        switch (perm) {
            case Manifest.permission.WRITE_EXTERNAL_STORAGE: {
                if (Build.VERSION.SDK_INT >= 30) {
                    return false;
                }
                return true;
            }
            case Manifest.permission.READ_EXTERNAL_STORAGE: {
                if (Build.VERSION.SDK_INT >= 30) {
                    return false;
                }
                return true;
            }
            case Manifest.permission.SYSTEM_ALERT_WINDOW: {
                return false;
            }
            case Manifest.permission.READ_LOGS: {
                return false;
            }
        }
        return true;
    }
}
