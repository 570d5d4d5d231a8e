/*
 * Reports input device connections to the extension context. init registers a single static
 * listener, and each device added or removed becomes an asynchronous inputDevicesChanged status
 * event carrying connected or disconnected. Device changes are only logged.
 */
package com.cysario.player.utils;

import android.content.Context;
import android.hardware.input.InputManager;

import com.cysario.player.CoreANE;

public class InputDeviceManager {
    private static final String LOG_TAG = InputDeviceManager.class.getName();

    private static InputManager inputManager;

    public static void init(Context context) {
        inputManager = (InputManager) context.getSystemService(Context.INPUT_SERVICE);
        // With a null handler the callbacks run on the calling thread's looper.
        inputManager.registerInputDeviceListener(inputManagerListener, null);
    }

    private static final InputManager.InputDeviceListener inputManagerListener = new InputManager.InputDeviceListener() {

        @Override
        public void onInputDeviceAdded(int deviceId) {
            ARLog.i(LOG_TAG, "InputDeviceAdded: " + deviceId);
            CoreANE.getInstance().getFreContext().dispatchStatusEventAsync("inputDevicesChanged", "connected");
        }

        @Override
        public void onInputDeviceRemoved(int deviceId) {
            ARLog.i(LOG_TAG, "InputDeviceRemoved: " + deviceId);
            CoreANE.getInstance().getFreContext().dispatchStatusEventAsync("inputDevicesChanged", "disconnected");
        }

        @Override
        public void onInputDeviceChanged(int deviceId) {
            ARLog.i(LOG_TAG, "InputDeviceChanged: " + deviceId);
        }
    };
}
