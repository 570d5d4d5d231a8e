/*
 * Watches camera availability, USB attach and detach broadcasts, and input device changes through
 * static listeners, and reports a newly attached USB camera to CoreANE as an "onCameraAvailable"
 * status event. Each source records the time of its last event in shared static fields, and
 * checkEventsTimeout compares them whenever a USB device is attached or a camera becomes
 * available. init must run before any events can arrive, and dispose undoes its registrations. All
 * state is static, so only one set of registrations exists at a time.
 */
package com.cysario.player.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.camera2.CameraManager;
import android.hardware.input.InputManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.cysario.player.CoreANE;
import com.cysario.player.utils.ARLog;

public class CamerasController {
    private static final String LOG_TAG = CamerasController.class.getName();
    /**
     * Window within which two events count as related in checkEventsTimeout.
     */
    private static final int ATTACHING_USB_CAMERA_TIMEOUT = 5000;//ms

    private static Context _context;
    private static CameraManager _cameraManager;
    private static InputManager _inputManager;
    private static UsbManager _usbManager;
    /**
     * Times are in epoch milliseconds; zero means no event yet, or an event already consumed by a
     * dispatch.
     */
    private static long _lastUSBDeviceAttachingTimestamp;
    private static long _lastCameraAvailableTimestamp;
    private static long _lastInputManagerEventTimestamp;

    private static final BroadcastReceiver _usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(UsbManager.ACTION_USB_DEVICE_DETACHED)) {
                ARLog.i(LOG_TAG, "USB device removed");
            }else
            if (action.equals(UsbManager.ACTION_USB_DEVICE_ATTACHED)) {
                // The attach time is stored before the check because the camera may become
                // available before or after the USB attach, and either order must match.
                _lastUSBDeviceAttachingTimestamp = System.currentTimeMillis();
                UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                ARLog.i(LOG_TAG, "USB device attached " + usbDevice.getDeviceClass());
                ARLog.i(LOG_TAG, "product " + usbDevice.getProductName());
                checkEventsTimeout();
            }
        }
    };

    private static final CameraManager.AvailabilityCallback cameraAvailabilityCallback =
        new CameraManager.AvailabilityCallback() {
            @Override
            public void onCameraAvailable(String cameraId) {
                ARLog.i(LOG_TAG, "onCameraAvailable (" + cameraId + ")");
                _lastCameraAvailableTimestamp = System.currentTimeMillis();
                // The check runs here too, for the case where the camera appears after the USB
                // attach.
                checkEventsTimeout();
            }

            @Override
            public void onCameraUnavailable(String cameraId) {
                ARLog.i(LOG_TAG, "onCameraUnavailable (" + cameraId + ")");
            }
    };

    private static final InputManager.InputDeviceListener inputManagerListener = new InputManager.InputDeviceListener() {
        @Override
        public void onInputDeviceAdded(int deviceId) {
            ARLog.i(LOG_TAG, "InputDeviceAdded: " + deviceId);
            // Input timestamps never start a check; they only block one, so a camera event close
            // to an input device change is not reported.
            _lastInputManagerEventTimestamp = System.currentTimeMillis();
        }

        @Override
        public void onInputDeviceRemoved(int deviceId) {
            ARLog.i(LOG_TAG, "InputDeviceRemoved: " + deviceId);
            _lastInputManagerEventTimestamp = System.currentTimeMillis();
        }

        @Override
        public void onInputDeviceChanged(int deviceId) {
            ARLog.i(LOG_TAG, "InputDeviceChanged: " + deviceId);
            _lastInputManagerEventTimestamp = System.currentTimeMillis();
        }
    };

    public static void init(Context context) {
        _cameraManager = (CameraManager)context.getSystemService(Context.CAMERA_SERVICE);
        // A null handler delivers the callbacks on the calling thread's looper.
        _cameraManager.registerAvailabilityCallback(cameraAvailabilityCallback, null);

        _context = context;
        _inputManager = (InputManager)context.getSystemService(Context.INPUT_SERVICE);
        _inputManager.registerInputDeviceListener(inputManagerListener, null);

        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        context.registerReceiver(_usbReceiver, filter);
    }

    // A camera counts as a newly attached USB camera when it became available close to a USB
    // attach event but not close to an input device event
    private static void checkEventsTimeout() {
        // Example: input event at t=2000, USB attach at t=8000, camera available at t=10000. The
        // USB gap is 2000, within 5000, and the input gap is 8000, above 5000, so "true" is
        // dispatched.
        if(Math.abs(_lastUSBDeviceAttachingTimestamp - _lastCameraAvailableTimestamp) <= ATTACHING_USB_CAMERA_TIMEOUT)
        {
            if(Math.abs(_lastInputManagerEventTimestamp - _lastCameraAvailableTimestamp) > ATTACHING_USB_CAMERA_TIMEOUT)
            {
                // Clearing both times consumes the pair. A repeated availability callback then
                // compares against 0 and fails until a new USB attach.
                _lastUSBDeviceAttachingTimestamp = 0;
                _lastCameraAvailableTimestamp = 0;
                dispatchAvailability("true");
            }

        }
    }

    private static void dispatchAvailability(String available) {
        CoreANE coreANE = CoreANE.getInstance();
        // Without a running CoreANE the event is only logged and then dropped.
        if(coreANE != null) {
            coreANE.getFreContext().dispatchStatusEventAsync("onCameraAvailable", available);
        }else {
            ARLog.i(LOG_TAG, "no coreANE");
        }
    }

    /**
     * Cached on first use; dispose clears it, so the next call fetches it again with the context
     * it is given.
     */
    public static UsbManager getUSBManager(Context context){
        if(_usbManager == null){
            _usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        }
        return _usbManager;
    }

    /**
     * Each registration is undone only while its manager or context is still set, so calling
     * dispose twice, or before init, unregisters nothing twice. The timestamps are left as they
     * are.
     */
    public static void dispose() {
        if(_cameraManager != null){
            _cameraManager.unregisterAvailabilityCallback(cameraAvailabilityCallback);
            _cameraManager = null;
        }

        if(_inputManager != null){
            _inputManager.unregisterInputDeviceListener(inputManagerListener);
            _inputManager = null;
        }

        if(_context != null){
            _context.unregisterReceiver(_usbReceiver);
            _context = null;
        }

        _usbManager = null;
    }
}
