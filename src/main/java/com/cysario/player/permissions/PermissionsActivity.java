package com.cysario.player.permissions;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.cysario.player.utils.ARLog;
import com.cysario.player.utils.BatteryOptimizationUtil;
import com.cysario.player.utils.PermissionsHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Class for requesting system permissions
 */
public class PermissionsActivity extends Activity {
    private static final String LOG_TAG = PermissionsActivity.class.getName();
    private static final int PERMISSIONS_CODE = 234345;
    private static final int OVERLAY_CODE = 234346;
    private static final String MODE_KEY = "mode";
    /**
     * Once the overlay settings screen could not be opened, this stays true for the life of the
     * process, and canDrawOverlays reports true so the flow cannot stall on a screen that does not
     * exist.
     */
    private static boolean ignoreOverlayRequest;

    private static List<IPermissionsListener> permissionsListeners;
    /**
     * Set on the first start. Returning from a settings screen starts the activity again, and the
     * flow must not run twice.
     */
    private boolean flowStarted;

    /**
     * Mode 0 asks only for the overlay permission. Any other value selects a permission array from
     * PermissionsHelper before the overlay step.
     */
    public static void requestPermissions(Activity activity, int mode) {
        ARLog.d(LOG_TAG, "start permissions activity " + mode);
        Intent intent = new Intent(activity, PermissionsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(MODE_KEY, mode);
        activity.startActivity(intent);
    }

    /**
     * You can add permissions listeners using this method
     *
     * @param listener listener
     */
    public static void addPermissionsListener(IPermissionsListener listener) {
        checkListeners();
        // Duplicates are ignored, so each listener is notified at most once per dispatch.
        if (permissionsListeners.indexOf(listener) == -1) {
            permissionsListeners.add(listener);
        }
    }

    /**
     * You can remove permission listeners using this method
     *
     * @param listener listener
     */
    public static void removePermissionsListener(IPermissionsListener listener) {
        checkListeners();
        int idx = permissionsListeners.indexOf(listener);
        if (idx != -1) {
            permissionsListeners.remove(idx);
        }
    }

    /**
     * The list is created lazily, so add, remove and dispatch work before any listener was
     * registered.
     */
    public static void checkListeners() {
        if (permissionsListeners == null) {
            permissionsListeners = new ArrayList<>();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes are ignored. Individual grant results are not inspected, so the flow
        // continues even when permissions are denied.
        if (requestCode == PERMISSIONS_CODE) {
            ARLog.d(LOG_TAG, "on request permissions result");
            permissionsArrayGranted();
        }
    }

    /**
     * Continues after the permission array was handled: requests ignoring battery
     * optimization and then the overlay permission
     */
    public void permissionsArrayGranted() {
        ARLog.d(LOG_TAG, "permissions array granted");
        // Order matters: battery optimization first, then overlay. Listeners hear nothing until
        // the overlay step has finished.
        BatteryOptimizationUtil.requestIgnoreBatteryOptimizationIfNeeded(this);
        requestNecessaryPermissions();
    }

    private void requestNecessaryPermissions() {
        // When no settings screen was shown, listeners are notified at once. Otherwise
        // onActivityResult does it.
        if (!requestOverlay()) {
            dispatchChange();
        }
    }

    /**
     * Requests overlay permission if it is not granted yet
     *
     * @return true if permission request screen was shown to the user, false otherwise
     */
    protected boolean requestOverlay() {
        ARLog.d(LOG_TAG, "request overlay");
        if (!canDrawOverlays(this)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:"+getPackageName()));
            try {
                // Returning true defers dispatchChange until the result for OVERLAY_CODE arrives.
                startActivityForResult(intent, OVERLAY_CODE);
                return true;
            } catch (ActivityNotFoundException e) {
                ignoreOverlayRequest = true;
                ARLog.logException(LOG_TAG, e);
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked. Listeners learn only that the request finished and must
        // re-check the state themselves.
        if (requestCode == OVERLAY_CODE) {
            dispatchChange();
        }
    }

    /**
     * On Android 6.0 and newer this method returns false until overlay permission is granted,
     * unless the overlay settings screen could not be opened
     *
     * @param context context for checking permission
     * @return true if app is allowed to draw overlays
     */
    public static boolean canDrawOverlays(Context context) {
        // Below Android 6.0 the overlay permission is treated as always granted.
        return ignoreOverlayRequest || (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context));
    }

    protected void dispatchChange() {
        checkListeners();
        int len = permissionsListeners.size();

        for (int i = 0; i < len; i++) {
            permissionsListeners.get(i).onPermissionsChange();
        }
        // The activity closes as soon as all listeners have been told.
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (flowStarted) {
            return;
        }
        flowStarted = true;
        // A missing extra means mode 1.
        int mode = getIntent().getIntExtra(MODE_KEY, PermissionsHelper.MODE_REQUEST);
        ARLog.d(LOG_TAG, "on activity start " + mode);
        // mode 0 requests only the overlay permission
        if (mode == PermissionsHelper.MODE_NECESSARY) {
            requestNecessaryPermissions();
        } else {
            requestPermissionsArray(this, PERMISSIONS_CODE, mode);
        }
    }

    private static void requestPermissionsArray(PermissionsActivity activity, int code, int mode) {
        List<String> requestList = new ArrayList<>();
        String[] permissions = PermissionsHelper.getPermissionsArray(mode);

        for (String permission : permissions) {
            // Only permissions not yet granted go into the system request.
            if (ActivityCompat.checkSelfPermission(activity.getApplicationContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                requestList.add(permission);
                Log.d(LOG_TAG, "need to request permission: " + permission);
            }
        }

        // With nothing to request, the system dialog is skipped and the flow continues directly.
        if (!requestList.isEmpty()) {
            ARLog.d(LOG_TAG, "request list not empty");
            ActivityCompat.requestPermissions(activity, requestList.toArray(new String[requestList.size()]), code);
        } else {
            ARLog.d(LOG_TAG, "request list empty");
            activity.permissionsArrayGranted();
        }
    }

    /**
     * Checks permission arrays (necessary permission for using player and other modes)
     *
     * @param context context to check permissions on
     * @param mode permissions mode, 0 checks only the overlay permission
     * @return true if all permissions granted
     */
    public static boolean isPermissionsGranted(Context context, int mode) {
        // The overlay permission is part of every mode.
        boolean allGranted = canDrawOverlays(context);

        if (mode == PermissionsHelper.MODE_NECESSARY) {
            Log.d(LOG_TAG, "isPermissionsGranted: " + allGranted);
            return allGranted;
        } else {
            boolean arrayGranted = isPermissionsArrayGranted(context, mode);
            Log.d(LOG_TAG, "isPermissionsGranted: " + allGranted + " " + arrayGranted);
            return allGranted && arrayGranted;
        }
    }

    private static boolean isPermissionsArrayGranted(Context context, int mode) {
        String[] permissions = PermissionsHelper.getPermissionsArray(mode);
        boolean allGranted = true;

        for (String permission : permissions) {
            // Permissions that PermissionsHelper says cannot be checked for this mode count as
            // granted.
            if (PermissionsHelper.canCheckPermission(mode, permission)) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    Log.d(LOG_TAG, "permission denied: " + permission);
                    allGranted = false;
                } else {
                    Log.d(LOG_TAG, "permission granted: " + permission);
                }
            }
        }
        return allGranted;
    }
}
