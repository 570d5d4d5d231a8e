/*
 * Serves as the FREExtension entry point: constructing it records the static instance, and
 * createContext then builds the CoreANEContext through which every later method reaches the
 * activity. init must follow createContext; it sets the mode flags, installs crash handling and
 * the watchdog, sets up display, camera, input, screenshot and wake lock helpers and the device's
 * barcode source, and applies window settings through activate, inline or on the UI thread. exit
 * tears those helpers down and then either stops the watchdog or asks it to relaunch the app,
 * according to selfExitAvailable. The shared mInitialized flag turns a repeated init or exit into
 * a logged no-op, so the two alternate.
 */
package com.cysario.player;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import com.cysario.player.camera.CamerasController;
import com.cysario.player.exoplayer.ARExoPlayerSurface;
import com.cysario.player.kiosk.KioskModeManager;
import com.cysario.player.kiosk.WakeLockManager;
import com.cysario.player.net.wifi.WiFiManager;
import com.cysario.player.power.PowerManager;
import com.cysario.player.scancode.ISerialScannerListener;
import com.cysario.player.scancode.SerialPortConfig;
import com.cysario.player.scancode.SerialScanner;
import com.cysario.player.screenshot.ScreenshotManager;
import com.cysario.player.utils.AIRViewTreeUtil;
import com.cysario.player.utils.ARLog;
import com.cysario.player.utils.ApplicationHiddenBugPreventer;
import com.cysario.player.utils.DisplayUtil;
import com.cysario.player.utils.IActivityHolder;
import com.cysario.player.utils.IKeyEventProxy;
import com.cysario.player.utils.InputDeviceManager;
import com.cysario.player.utils.KnownDeviceModels;
import com.cysario.player.utils.MetricsUtil;
import com.cysario.player.utils.RootUtil;
import com.cysario.player.utils.UnhandledExceptionUtil;
import com.cysario.player.watchdog.WatchdogManager;
import com.cysario.player.watchdog.WatchdogService;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class CoreANE implements FREExtension, IActivityHolder {
    private static final String LOG_TAG = CoreANE.class.getName();
    private CoreANEContext mFreContext;
    private Context mContext;
    /**
     * Overwritten by each constructor call and never cleared, so getInstance returns the most
     * recently constructed object, or null before any exists.
     */
    private static CoreANE instance;
    /**
     * Set only by init; when true, activate also lets the window show over the lock screen.
     */
    private boolean monopolyMode;
    /**
     * Set only by init; decides whether init posts activate to the UI thread and waits, and feeds
     * isRuntimeInBackgroundMode.
     */
    private boolean backgroundRuntime;
    private View mMainView;
    /**
     * Defaults to false, so unless setSelfExitAvailable(true) was called, exit asks the watchdog
     * service to relaunch instead of stopping the watchdog.
     */
    private boolean selfExitAvailable;
    /**
     * True between a completed guard in init and the next exit; checked by both to ignore repeated
     * calls.
     */
    private boolean mInitialized;
    /**
     * Starts false and changes only through paused() and resumed().
     */
    private boolean paused;
    private boolean _isChromeOS;

    public CoreANE() {
        instance = this;
    }

    @Override
    public FREContext createContext(String contextType) {
        // contextType is ignored, and each call replaces mFreContext, so all later calls use the
        // newest context.
        mFreContext = new CoreANEContext();
        return mFreContext;
    }

    /**
     * Requires createContext to have run first, because the activity, window and event dispatching
     * all come from mFreContext.
     */
    public void init(final boolean monopoly, final boolean runtime) {
        if (mInitialized) {
            ARLog.i(LOG_TAG, "already initialized");
            return;
        }
        monopolyMode = monopoly;
        backgroundRuntime = runtime;
        // The flag is raised before any setup work, so a second call returns early even if a later
        // step in this one throws.
        mInitialized = true;
        ARLog.i(LOG_TAG, "init, sdk: " + Build.VERSION.SDK_INT + ", pid: " + Process.myPid());
        Activity activity = mFreContext.getActivity();
        Context context = activity.getApplicationContext();
        PackageManager pm = context.getPackageManager();
        _isChromeOS = pm.hasSystemFeature("org.chromium.arc.device_management");
        ARLog.i(LOG_TAG, "build time 1757343264077");
        // Installed before the other helpers start, so failures during the rest of init already go
        // through it.
        UnhandledExceptionUtil.init(context);
        ARLog.i(LOG_TAG, "activity: " + getMainActivity());
        mContext = context;
        ARLog.i(LOG_TAG, "context: " + mContext);
        Window window = activity.getWindow();
        mMainView = window.getDecorView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Posted rather than called directly because window changes belong on the UI thread;
            // the setting exists only from API 24.
            activity.runOnUiThread(() -> window.setSustainedPerformanceMode(true));
        }
        // The extra defaults to false when absent; when set, the runtime receives a crashRestart
        // status event.
        boolean startedByCrash = activity.getIntent().getBooleanExtra("crash", false);
        ARLog.i(LOG_TAG, "startByCrash: " + startedByCrash);
        if (startedByCrash) {
            mFreContext.dispatchStatusEventAsync("crashRestart", "");
        }
        ARLog.i(LOG_TAG, "view: " + mMainView);
        ARLog.i(LOG_TAG, "package name: " + mContext.getPackageName());
        ARExoPlayerSurface.getInstance().setActivity(activity);
        ARLog.i(LOG_TAG, "exo player ok");
        WatchdogManager.start(context);
        ARLog.i(LOG_TAG, "watchdog started");
        // Defaults to 1 when the launching intent carries no displayState; the value is applied
        // after a 6000 ms delay.
        final int displayState = activity.getIntent().getIntExtra("displayState", 1);
        ARLog.i(LOG_TAG, "display state: " + displayState);
        DisplayUtil.init(mContext);
        DisplayUtil.startDelayedStateApply(mContext, displayState,
            6000L);
        ARLog.i(LOG_TAG, "display util inited");
        if (backgroundRuntime) {
            // run activate() on the UI thread and block until it has finished
            final Runnable activateTask = new Runnable() {
                @Override
                public void run() {
                    activate();
                    synchronized (this) {
                        this.notify();
                    }
                }
            };
            // The lock is held before posting, so the UI thread cannot enter synchronized(this)
            // and notify until wait releases the monitor; the notification cannot arrive before
            // the wait begins.
            synchronized (activateTask) {
                activity.runOnUiThread(activateTask);
                try {
                    activateTask.wait();
                } catch (InterruptedException e) {
                    // On interruption init only prints the trace and continues without knowing
                    // whether activate has finished.
                    e.printStackTrace();
                }
            }
        } else {
            activate();
        }
        // legacy activation
        ARLog.i(LOG_TAG, "legacy activate");
        // These steps run after activate in both branches, on the thread that called init.
        CamerasController.init(context);
        InputDeviceManager.init(context);
        ScreenshotManager.getInstance()
            .setRootAvailable(RootUtil.isRooted());
        // Receives the decor view captured above; exit hands the same view back.
        AIRViewTreeUtil.getInstance().init(mMainView);
        configureBarcodeScanner();
        WakeLockManager.getInstance().init(mContext);
        ARLog.i(LOG_TAG, "init end");
        ApplicationHiddenBugPreventer.init(context);
    }

    @Deprecated
    private void configureBarcodeScanner() {
        // A model not matched by any case gets no barcode setup, since the switch has no default
        // branch.
        int deviceId = KnownDeviceModels.identify();
        switch (deviceId) {
            case KnownDeviceModels.SCANTECH_SHARK_AOSP_ON_WING:
            case KnownDeviceModels.SCANTECH_SHARK_BPI_M64:
                // Each read is turned into a String and sent to the runtime as a barcodeScan
                // event; read errors become trace events.
                ISerialScannerListener serialScannerListener = new ISerialScannerListener() {
                    @Override
                    public void onDataReceived(String port, byte[] data) {
                        String barcode = new String(data);
                        ARLog.i(LOG_TAG, "ScanCode onDataReceived " + port + " " + barcode);
                        mFreContext.dispatchStatusEventAsync("barcodeScan", barcode);
                    }

                    @Override
                    public void onError(Exception errException) {
                        ARLog.i(LOG_TAG, "ScanCode errException " + errException.getLocalizedMessage());
                        mFreContext.dispatchStatusEventAsync("trace", "ScanCode errException " + errException.getLocalizedMessage());
                    }
                };
                SerialScanner serialScanner = SerialScanner.getInstance();
                SerialPortConfig config = new SerialPortConfig();
                // One default config object is shared by all ten ports listed below; the listener
                // is added before open so the first data read already reaches it.
                serialScanner.setConfig(SerialScanner.TTY_FIQ0, config);
                serialScanner.setConfig(SerialScanner.TTY_GS0, config);
                serialScanner.setConfig(SerialScanner.TTY_GS1, config);
                serialScanner.setConfig(SerialScanner.TTY_GS2, config);
                serialScanner.setConfig(SerialScanner.TTY_GS3, config);
                serialScanner.setConfig(SerialScanner.TTY_S, config);
                serialScanner.setConfig(SerialScanner.TTY_S0, config);
                serialScanner.setConfig(SerialScanner.TTY_S1, config);
                serialScanner.setConfig(SerialScanner.TTY_S2, config);
                serialScanner.setConfig(SerialScanner.TTY_S3, config);
                serialScanner.addSerialScannerListener(serialScannerListener);
                serialScanner.open();
                break;
            case KnownDeviceModels.NEWLAND_ITAB:
                ISerialScannerListener ttyS0Listener = new ISerialScannerListener() {
                    @Override
                    public void onDataReceived(String port, byte[] data) {
                        String barcode = new String(data);
                        ARLog.i(LOG_TAG, "ScanCode onDataReceived " + port + " " + barcode);
                        mFreContext.dispatchStatusEventAsync("barcodeScan", barcode);
                    }

                    @Override
                    public void onError(Exception errException) {
                        ARLog.i(LOG_TAG, "ScanCode errException " + errException.getLocalizedMessage());
                        mFreContext.dispatchStatusEventAsync("trace", "ScanCode errException " + errException.getLocalizedMessage());
                    }
                };
                SerialScanner ttyS0Scanner = SerialScanner.getInstance();
                // configuration command and response header for the scanner on ttyS0
                byte[] configCommand = {126,
                    (byte) 0x0, (byte) 0x8, (byte) 0x1,
                    (byte) 0x0, (byte) 0x2, (byte) 0x1, (byte) 0x2, (byte) 0xDA};
                // Passed unchanged into SerialPortConfig with 9600 and a 1000 ms value; the
                // listener is again registered before open.
                byte[] responseHeader = {(byte) 0x2, (byte) 0x0, (byte) 0x0, (byte) 0x1, (byte) 0x0,
                    (byte) 0x33, (byte) 0x31};
                // Unlike the Scantech devices, only ttyS0 is configured for this device.
                SerialPortConfig ttyS0Config = new SerialPortConfig(9600, true, configCommand, 1000L, responseHeader);
                ttyS0Scanner.setConfig(SerialScanner.TTY_S0, ttyS0Config);
                ttyS0Scanner.addSerialScannerListener(ttyS0Listener);
                ttyS0Scanner.open();
                break;
            case KnownDeviceModels.BLUEBIRD:
                // Scans are accepted from the clipboard: only a clip with at least one item and a
                // description label exactly equal to Result is used, its first item's text is
                // sent, and a null label or text sends nothing.
                ClipboardManager clipboard = (ClipboardManager) getMainActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.addPrimaryClipChangedListener(new ClipboardManager.OnPrimaryClipChangedListener() {
                    @Override
                    public void onPrimaryClipChanged() {
                        ARLog.d(LOG_TAG, "onPrimaryClipChanged: " + clipboard.hasPrimaryClip());
                        if (clipboard.hasPrimaryClip()) {
                            ClipData clipData = clipboard.getPrimaryClip();
                            CharSequence label = clipData.getDescription().getLabel();
                            ARLog.d(LOG_TAG, "ClipData label: " + label);
                            if (clipData.getItemCount() > 0 && label != null && label.toString().equals("Result")) {
                                ClipData.Item item = clipData.getItemAt(0);
                                CharSequence text = item.getText();
                                ARLog.d(LOG_TAG, "barcode: " + text);
                                if (text != null) {
                                    mFreContext.dispatchStatusEventAsync("barcodeScan", text.toString());
                                }
                            }
                        }
                    }
                });
                // Shared across all key events handled by the proxy below; it accumulates
                // characters and is emptied at every Enter.
                final StringBuilder barcode = new StringBuilder();
                // without a clipboard clip the barcode arrives as key events
                getFreContext().setKeyEventProxy(new IKeyEventProxy() {
                    private boolean skipNext;

                    @Override
                    public void onKeyEvent(KeyEvent event) {
                        // Only key releases count, only while the clipboard holds no clip, and
                        // left Shift is ignored. Example: releases of 1, 2, 3 then Enter send
                        // barcodeScan "123" and empty the buffer; if skipNext() was called before
                        // that Enter, the buffer is emptied without sending and the flag is
                        // cleared, so it suppresses exactly one Enter.
                        int keyCode = event.getKeyCode();
                        if (!clipboard.hasPrimaryClip() && event.getAction() == KeyEvent.ACTION_UP &&
                            keyCode != KeyEvent.KEYCODE_SHIFT_LEFT) {
                            // getUnicodeChar applies the event's own meta state, so a letter typed
                            // with Shift held arrives in upper case, and keys with no character
                            // yield 0.
                            char ch = (char) event.getUnicodeChar();
                            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                                if (!skipNext) {
                                    mFreContext.dispatchStatusEventAsync("barcodeScan", barcode.toString());
                                } else {
                                    skipNext = false;
                                }
                                barcode.setLength(0);
                            } else if (ch != 0) {
                                // Keys without a character (right Shift, Caps Lock) add nothing.
                                barcode.append(ch);
                            }
                        }
                    }

                    @Override
                    public void skipNext() {
                        skipNext = true;
                    }
                });
                break;
        }
    }

    /**
     * Applies the window settings of activate again, on whatever thread calls booted.
     */
    public void booted() {
        ARLog.i(LOG_TAG, "booted");
        activate();
    }

    /**
     * Activates the application i.e. brings to the foreground (Android).
     */
    public void activateApplication() {
        // Builds the package's own launch intent and starts it from the application context, which
        // is why FLAG_ACTIVITY_NEW_TASK is set: starting an activity from a non-activity context
        // needs it.
        Activity mainActivity = getMainActivity();
        Context mainActivityContext = mainActivity.getWindow().getContext();
        PackageManager packageManager = mainActivityContext.getPackageManager();
        Intent activity = packageManager.getLaunchIntentForPackage(mainActivityContext.getPackageName());
        activity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mainActivityContext.getApplicationContext().startActivity(activity);
    }

    public void hideApplication() {
        Activity mainActivity = getMainActivity();
        // Passing true moves the whole task back even when this activity is not the task's root.
        mainActivity.moveTaskToBack(true);
    }

    /**
     * Part of init on Android.
     */
    @Deprecated
    public void activate() {
        ARLog.d(LOG_TAG, "activate()");
        Activity mainActivity = getMainActivity();
        Window window = mainActivity.getWindow();
        // The layout flags let content draw behind the system bars, the hide flags remove them,
        // and immersive sticky lets a swipe show them only briefly before they hide again.
        window.getDecorView().setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        window.addFlags(LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.addFlags(LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.addFlags(LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(Color.TRANSPARENT);
        // From API 27 the activity method is used; older versions fall back to the window flag for
        // the same behaviour.
        if (monopolyMode) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                mainActivity.setShowWhenLocked(true);
            } else {
                window.setFlags(LayoutParams.FLAG_SHOW_WHEN_LOCKED,
                    LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            }
        }
    }

    public void exit() {
        // Without a preceding init, exit does nothing, and clearing the flag lets a later init run
        // again.
        if (!mInitialized) {
            ARLog.i(LOG_TAG, "already exited");
            return;
        }
        mInitialized = false;
        ARLog.i(LOG_TAG, "exit");
        Context context = getApplicationContext();
        PowerManager.getInstance().dispose();
        WiFiManager.getInstance(context.getApplicationContext()).dispose();
        WakeLockManager.getInstance().exit();
        KioskModeManager.getInstance().setEnabled(context, false);
        CamerasController.dispose();
        AIRViewTreeUtil.getInstance().exit(mMainView);
        MetricsUtil.joinThread();
        ApplicationHiddenBugPreventer.exit(context);
        // The X96mini never goes through ExitActivity.
        if (KnownDeviceModels.identify() == KnownDeviceModels.X96MINI) {
            ARLog.i(LOG_TAG, "x96mini exit");
        } else {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ARLog.i(LOG_TAG, "Build.VERSION.SDK_INT " + Build.VERSION.SDK_INT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ARLog.i(LOG_TAG, "getLockTaskModeState " + activityManager.getLockTaskModeState());
            }
            ARLog.i(LOG_TAG, "isInLockTaskMode " + activityManager.isInLockTaskMode());
            // From API 23 the first clause exits when the lock-task state is NONE; otherwise, and
            // on every older version, the exit happens only when isInLockTaskMode reports false. A
            // pinned or locked task therefore stays open here.
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activityManager.getLockTaskModeState() == ActivityManager.LOCK_TASK_MODE_NONE) ||
                !activityManager.isInLockTaskMode()) {
                ExitActivity.exitApplication(getMainActivity());
            }
        }
        // Runs on every device after the exit branch: with selfExitAvailable false the watchdog
        // service relaunches the app instead of the watchdog being stopped.
        if (isSelfExitAvailable()) {
            WatchdogManager.stop(context);
        } else {
            WatchdogService.relaunchApplication(1);
        }
    }

    @Override
    public Activity getMainActivity() {
        // Resolved through the current FRE context each time, so it follows any context replaced
        // by a later createContext.
        return mFreContext.getActivity();
    }

    public CoreANEContext getFreContext() {
        return mFreContext;
    }

    public Context getApplicationContext() {
        return mContext;
    }

    public static CoreANE getInstance() {
        return instance;
    }

    /**
     * Becomes true once any CoreANE has been constructed and, since instance is never reset, stays
     * true.
     */
    public static boolean isAvailable() {
        return instance != null;
    }

    public boolean isMonopolyMode() {
        return monopolyMode;
    }

    public boolean isChromeOS() {
        return _isChromeOS;
    }

    /**
     * Its callers then post their work to the UI thread and wait for it. On the UI thread itself
     * (player callbacks) runOnUiThread runs the work at once and the wait would never end, so there it is false.
     */
    public boolean isRuntimeInBackgroundMode() {
        return backgroundRuntime && Looper.myLooper() != Looper.getMainLooper();
    }

    public boolean isSelfExitAvailable() {
        return selfExitAvailable;
    }

    public void setSelfExitAvailable(boolean value) {
        // Only this setter changes the flag; exit reads it to choose between stopping the watchdog
        // and relaunching.
        selfExitAvailable = value;
    }

    public boolean isPaused() {
        return paused;
    }

    public void paused() {
        paused = true;
    }

    public void resumed() {
        paused = false;
    }

    /**
     * Only logs; the actual teardown of helpers happens in exit.
     */
    @Override
    public void dispose() {
        ARLog.i(LOG_TAG, "dispose ANE");
    }

    @Override
    public void initialize() {
        // Only logs; setup happens in init, which the runtime side calls separately after
        // createContext.
        ARLog.i(LOG_TAG, "initialize ANE");
    }
}
