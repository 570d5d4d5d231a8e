/*
 * Controls the device screen from static state. turnOn wakes the screen with a short full wake
 * lock, and turnOff locks it through device admin or, failing that, a root key event; a Timer can
 * defer a turnOff. Two flags track the screen: mScreenOn is set at the start of a switch and by
 * dispatchScreenOn, while mExpectedScreenOn is set only when turnOn or turnOff finishes.
 * Brightness is read and written both as the system setting, scaled against a maximum found by
 * reflection, and as a window attribute. Light sensor readings come from a listener that init must
 * create, and until then the getters return -1.
 */
package com.cysario.player.utils;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Contains utils connected with power saving.
 */
public class DisplayUtil {
    private final static String LOG_TAG = DisplayUtil.class.getName();

    /**
     * Created by init and kept for the process; while it is null, the light sensor getters return
     * -1.
     */
    private static DisplaySensorEventListener mDisplaySensorEventListener;
    /**
     * Holds the single pending delayed state change; it is replaced on each schedule and set to
     * null once cancelled.
     */
    private static Timer delayedStartTimer;

    public static final int DISPLAY_STATE_UNKNOWN = 0;
    public static final int DISPLAY_STATE_ON = 1;
    public static final int DISPLAY_STATE_OFF = 2;

    /**
     * Last state seen by getDisplayState or dispatchScreenOn; it starts at 0, the unknown value.
     */
    private static int mDisplayState;

    private static boolean mExpectedScreenOn = true;
    private static boolean mScreenOn = true;

    public static void turnOn(Context context) {
        ARLog.i(LOG_TAG, "turn on");
        // An explicit turnOn supersedes any pending delayed turnOff, so a timer cannot blank the
        // screen right after it was woken.
        stopDelayedStateTimer();
        mScreenOn = true;
        // This WakeLock must be released if we are not actively using it.
        PowerManager.WakeLock wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(
                PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE,
                context.getPackageName() + ":Player turn on screen"
        );
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        // Acquiring with ACQUIRE_CAUSES_WAKEUP forces the screen on. Releasing immediately is
        // enough, because ON_AFTER_RELEASE resets the user activity timer, so the normal timeout
        // keeps the screen lit rather than a held lock.
        wakeLock.acquire();
        wakeLock.release();
        mExpectedScreenOn = true;
    }

    public static void turnOff(Context context) {
        ARLog.i(LOG_TAG, "turn off");
        stopDelayedStateTimer();
        mScreenOn = false;
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Device admin lockNow is preferred; the root path runs only when the app is not an admin
        // or the service is missing.
        if (AdminUtil.isAdmin(context) && devicePolicyManager != null) {
            ARLog.i(LOG_TAG, "Turn off display by admin");
            devicePolicyManager.lockNow();
        } else {
            ARLog.i(LOG_TAG, "Not an admin for turn display off");
            if (RootUtil.isRooted()) {
                PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                // With no PowerManager the screen is assumed interactive, so the key event is
                // still sent; if the screen is already non-interactive, nothing is sent.
                boolean switchOff = powerManager != null ? powerManager.isInteractive() : true;
                if (switchOff) {
                    try {
                        Runtime.getRuntime().exec("su -c input keyevent 26");
                    } catch (IOException e) {
                        ARLog.logException(LOG_TAG, e);
                    }
                }
            } else {
                ARLog.i(LOG_TAG, "Not an root for turn display off");
            }
        }
        // Set even when neither admin nor root was available, so it records the request, not the
        // outcome.
        mExpectedScreenOn = false;
    }

    public static float getRefreshRate(Context context) {
        DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        // Reads the built-in default display, whichever display the context belongs to.
        Display display = displayManager.getDisplay(Display.DEFAULT_DISPLAY);
        return display.getRefreshRate();
    }

    public static boolean isExpectedScreenOn() {
        return mExpectedScreenOn;
    }

    public static boolean isScreenOn() {
        return mScreenOn;
    }

    public static int getDisplayState(Context context) {
        // Queries the PowerManager on every call rather than trusting the cached field, then
        // stores the answer.
        if (((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isInteractive()) {
            mDisplayState = DISPLAY_STATE_ON;
        } else {
            mDisplayState = DISPLAY_STATE_OFF;
        }
        return mDisplayState;
    }

    /**
     * Lets outside code report an actual screen change, updating both cached fields while leaving
     * mExpectedScreenOn alone.
     */
    public static void dispatchScreenOn(boolean screenOn) {
        mDisplayState = screenOn ? DISPLAY_STATE_ON : DISPLAY_STATE_OFF;
        mScreenOn = screenOn;
    }

    public static void setBrightness(Context context, Window window, double value) {
        if (context != null) {
            // The system setting receives value as a fraction of the maximum: with a maximum of
            // 255, 0.5 gives (int) 127.5 = 127.
            if (canWriteSystemSettings(context)) {
                ARLog.i(LOG_TAG, "Brightness setting " + value);
                Settings.System.putInt(context.getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS,
                        (int) (getMaxBrightness(context) * value));
            } else {
                ARLog.i(LOG_TAG, "No permission to change brightness setting");
            }
        } else {
            ARLog.i(LOG_TAG, "No context to change brightness setting");
        }
        // The window override is applied whether or not the system setting could be written, and
        // it takes the unscaled value directly.
        if (window != null) {
            ARLog.i(LOG_TAG, "Window brightness " + value);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.screenBrightness = (float) value;
            window.setAttributes(layoutParams);
        } else {
            ARLog.i(LOG_TAG, "No window to change brightness");
        }
    }

    public static float getBrightness(Context context) {
        float brightness;
        try {
            brightness = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            int maxBrightness = getMaxBrightness(context);
            // Inverse of the scaling in setBrightness: a stored 127 with a maximum of 255 yields
            // about 0.498.
            return brightness / maxBrightness;
        } catch (Settings.SettingNotFoundException e) {
            ARLog.logException(LOG_TAG, e);
        }
        // Full brightness is assumed when the setting is absent.
        return 1.0f;
    }

    // maximum value for linear brightness control
    public static int getMaxBrightness(Context context) {
        // Searches for BRIGHTNESS_ON only among fields declared on the runtime PowerManager class
        // itself, not its superclasses. It returns 255 when the service, the field or access to it
        // is missing.
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            Class<?> powerManagerClass = powerManager.getClass();
            Field[] fields = powerManagerClass.getDeclaredFields();
            int value;
            for (Field field : fields) {
                if (field.getName().equals("BRIGHTNESS_ON")) {
                    field.setAccessible(true);
                    try {
                        value = (int) field.get(powerManager);
                        return value;
                    } catch (IllegalAccessException e) {
                        ARLog.d(LOG_TAG, "get maximum screen brightness error, use default value");
                        return 255;
                    }
                }
            }
        }
        return 255;
    }

    /**
     * -1 means no reading: init has not run or the listener is disabled.
     */
    public static float getDisplayLightSensorValue() {
        if (mDisplaySensorEventListener != null && mDisplaySensorEventListener.isEnabled()) {
            return mDisplaySensorEventListener.getLightSensorValue();
        }
        ARLog.d(LOG_TAG, "LightSensor = -1");
        return -1f;
    }

    public static float getDisplayLightSensorMaxValue() {
        if (mDisplaySensorEventListener != null && mDisplaySensorEventListener.isEnabled()) {
            return mDisplaySensorEventListener.getLightSensorMaxValue();
        }
        return -1f;
    }

    /**
     * Reuses an existing listener, so repeated calls only re-enable it with the given context.
     */
    public static void init(Context context) {
        if (mDisplaySensorEventListener == null) {
            mDisplaySensorEventListener = new DisplaySensorEventListener();
        }
        mDisplaySensorEventListener.setEnabled(context, true);
    }

    public static void stopDelayedStateTimer() {
        if (delayedStartTimer != null) {
            delayedStartTimer.cancel();
            delayedStartTimer = null;
        }
    }

    /**
     * The task runs on the Timer's own background thread after delay milliseconds, and only
     * DISPLAY_STATE_OFF does anything. For example, OFF with 5000 calls turnOff after five seconds
     * unless turnOn, turnOff or a new schedule cancels it first.
     */
    public static void startDelayedStateApply(Context context, int displayState, long delay) {
        // Only one delayed change can be pending, so an earlier one is dropped.
        stopDelayedStateTimer();
        delayedStartTimer = new Timer();
        delayedStartTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (displayState == DisplayUtil.DISPLAY_STATE_OFF) {
                    // turnOff cancels this same timer from inside its own task, which Timer
                    // permits; the running task still completes.
                    turnOff(context);
                }
            }
        }, delay);
    }

    public static void setAdaptiveBrightnessEnabled(Context context, boolean enabled) {
        if (canWriteSystemSettings(context)) {
            ARLog.i(LOG_TAG, "Adaptive brightness setting " + (enabled ? 1 : 0));
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                    enabled ? Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC
                            : Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        } else {
            ARLog.i(LOG_TAG, "No permission to change adaptive brightness setting");
        }
    }

    public static boolean canWriteSystemSettings(Context context) {
        // Below API 23 writing system settings needs no runtime grant, so only newer versions ask
        // Settings.System.canWrite.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(context);
    }

    public static boolean isAdaptiveBrightnessEnabled(final Context context) {
        try {
            int mode = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
            // A missing mode setting counts as manual.
            return mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        } catch (Settings.SettingNotFoundException e) {
            ARLog.logException(LOG_TAG, e);
        }
        return false;
    }
}
