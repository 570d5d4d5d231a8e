/*
 * Keeps a lazily created shared instance that reports the device's Bluetooth adapter name. It
 * returns fixed marker strings instead when there is no adapter or when, from Android 12 on,
 * BLUETOOTH_CONNECT has not been granted.
 */
package com.cysario.player.bluetooth;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;

public class BluetoothDeviceManager {
    private static final String LOG_TAG = BluetoothDeviceManager.class.getName();
    private static BluetoothDeviceManager instance;
    private Context mContext;

    /**
     * Returns the shared instance without creating it, so the result is null until
     * getDefault(Context) has run once.
     */
    public static BluetoothDeviceManager getDefault() {
        synchronized (BluetoothDeviceManager.class) {
            return instance;
        }
    }

    /**
     * Only the first call's context is kept; later calls return the existing instance whatever
     * context they pass.
     */
    public static BluetoothDeviceManager getDefault(Context context) {
        synchronized (BluetoothDeviceManager.class) {
            if (instance == null) {
                instance = new BluetoothDeviceManager(context);
            }
            return instance;
        }
    }

    public BluetoothDeviceManager(Context c) {
        mContext = c;
    }

    public String getName() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null)
            return "<unknown>";

        // Below Android 12 the name is read without a runtime permission check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                ActivityCompat.checkSelfPermission(mContext, Manifest.permission.BLUETOOTH_CONNECT) !=
                        PackageManager.PERMISSION_GRANTED) {
            Log.e(LOG_TAG, "Permission for name not granted");
            return "<permission_not_granted>";
        }

        return bluetoothAdapter.getName();
    }
}
