/*
 * Reads device metrics (RAM, player memory, battery level and temperature, power source, display
 * values), either live or from a static cache filled by a background thread. collect waits for any
 * earlier worker, then starts one that reads every value while the cache flag is off, stores them
 * and sets the flag. Each getter returns its cached field while the flag is set and queries the
 * system otherwise. resetCache clears the flag so the next collect reads fresh values.
 */
package com.cysario.player.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Debug;
import android.os.SystemClock;

public class MetricsUtil {
    /**
     * Set last in the worker, after all cached fields; being volatile, a thread that sees true
     * also sees those fields.
     */
    private static volatile boolean mCacheAvailable;
    private static float mCacheTemperature;
    private static int mCachePowerType;
    private static long mCacheUsedMemory;
    private static long mCachePlayerMemory;
    private static float mCacheBatteryLevel;
    private static Intent mBatteryIntent;
    private static ActivityManager.MemoryInfo mMemoryInfo;
    private static Thread mThread;
    private static float mDisplayBrightness;
    private static boolean mDisplayAdaptiveBrightness;
    private static float mDisplayLightSensorValue;

    /**
     * Joining the previous worker blocks the caller until it ends. While the cache is still valid
     * the worker's getters just return the old cached values, so call resetCache first for fresh
     * data.
     */
    public static void collect(final Context context, final MetricsUtilListener listener) {
        if (mThread != null) {
            joinThread();
        }

        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // With no context nothing is read and the flag stays unchanged, yet the
                    // listener is still notified.
                    if (context == null) {
                        listener.onCacheAvailable();
                        return;
                    }
                    mCacheBatteryLevel = getBatteryLevel(context);
                    mCachePowerType = getPowerType(context);
                    mCacheUsedMemory = getUsedMemory(context);
                    mCachePlayerMemory = getPlayerMemory(context);
                    mCacheTemperature = getBatteryTemperature(context);
                    mDisplayBrightness = getDisplayBrightness(context);
                    mDisplayLightSensorValue = getDisplayLightSensorValue();
                    mDisplayAdaptiveBrightness = getDisplayAdaptiveBrightness(context);
                    mCacheAvailable = true;
                    listener.onCacheAvailable();

                } catch (Exception e) {
                    // A failure in any reading skips both the flag and the listener callback.
                    e.printStackTrace();
                }
            }
        });
        mThread.start();
    }

    public static long getUsedMemory(Context context) {
        if (mCacheAvailable) {
            return mCacheUsedMemory;
        }
        if (mMemoryInfo == null) {
            mMemoryInfo = new ActivityManager.MemoryInfo();
        }
        ActivityManager actManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        actManager.getMemoryInfo(mMemoryInfo);
        // System-wide used RAM, e.g. total 4,000,000,000 minus available 1,500,000,000 gives
        // 2,500,000,000 bytes.
        return mMemoryInfo.totalMem - mMemoryInfo.availMem;
    }

    public static float getBatteryTemperature(Context context) {
        if (mCacheAvailable) {
            return mCacheTemperature;
        }
        Intent batteryIntent = getBatteryIntent(context);
        int temp = batteryIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
        // The broadcast reports tenths of a degree Celsius, so 253 becomes 25.3; a missing extra
        // reads as 0.0.
        return (float) Math.floor(temp) / 10.0F;
    }

    public static long getPlayerMemory(Context context) {
        if (mCacheAvailable) {
            return mCachePlayerMemory;
        }
        int processId = android.os.Process.myPid();
        int pids[] = new int[1];
        pids[0] = processId;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        Debug.MemoryInfo[] memoryInfoArray = manager.getProcessMemoryInfo(pids);
        long totalPss = memoryInfoArray[0].getTotalPss();
        if (totalPss == 0) {
            // PSS unavailable, fall back to the runtime's memory
            return Runtime.getRuntime().totalMemory();
        } else {
            // Total PSS is in kilobytes; the factor 1000 turns 51,200 into 51,200,000, roughly
            // bytes.
            return totalPss * 1000L;
        }
    }

    public static int getPowerType(Context context) {
        if (mCacheAvailable) {
            return mCachePowerType;
        }
        Intent batteryIntent = getBatteryIntent(context);
        int plugState = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        int result;
        // Wireless gives 3, AC 1, USB 2, and anything else, including unplugged or a missing
        // extra, 0.
        if (plugState == BatteryManager.BATTERY_PLUGGED_WIRELESS) {
            result = 3;
        } else {
            if (plugState == BatteryManager.BATTERY_PLUGGED_AC) {
                result = 1;
            } else {
                if (plugState == BatteryManager.BATTERY_PLUGGED_USB) {
                    result = 2;
                } else {
                    result = 0;
                }
            }
        }
        return result;
    }

    public static float getBatteryLevel(Context context) {
        if (mCacheAvailable) {
            return mCacheBatteryLevel;
        }
        Intent batteryIntent = getBatteryIntent(context);
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        boolean isPresent = batteryIntent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false);
        int plugged = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        // Yields -1 unless level, scale, battery presence and plug state are all reported; plug
        // state 0, running on battery, still passes.
        if (level == -1 || scale == -1 || !isPresent || plugged == -1) {
            return -1F;
        }
        // Percent of scale: level 45 of 100 gives 45, level 3 of 5 gives about 60.
        return (float) level / scale * 100;
    }

    public static long systemUptime() {
        return SystemClock.elapsedRealtime();
    }

    public static void resetCache() {
        mCacheAvailable = false;
    }

    /**
     * The sticky battery broadcast, read on each call, so live readings follow the battery.
     */
    private static Intent getBatteryIntent(Context context) {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        mBatteryIntent = context.registerReceiver(null, intentFilter);
        return mBatteryIntent;
    }

    public static float getDisplayBrightness(Context context) {
        if (mCacheAvailable) {
            return mDisplayBrightness;
        }
        return DisplayUtil.getBrightness(context);
    }

    public static float getDisplayLightSensorValue() {
        if (mCacheAvailable) {
            return mDisplayLightSensorValue;
        }
        return DisplayUtil.getDisplayLightSensorValue();
    }

    public static boolean getDisplayAdaptiveBrightness(Context context) {
        if (mCacheAvailable) {
            return mDisplayAdaptiveBrightness;
        }
        return DisplayUtil.isAdaptiveBrightnessEnabled(context);
    }

    /**
     * Blocks until the current worker ends; an interrupt is printed and the wait abandoned.
     */
    public static void joinThread() {
        if (mThread != null) {
            try {
                mThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
