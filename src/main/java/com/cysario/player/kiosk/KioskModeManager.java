/*
 * Singleton that switches the app into and out of kiosk mode on the main activity held by CoreANE.
 * setEnabled acts only on a change of state. Enabling tries to add the app's package to the lock
 * task allow-list through device policy, starts lock task if the package is permitted, and signals
 * a known rooted device model to hide its system bars. It also registers screen and audio
 * receivers. Disabling stops lock task, unregisters and clears both receivers, and asks the rooted
 * integration to show the bars. The receivers are kept in fields so that disable can unregister
 * the same instances that enable registered.
 */
package com.cysario.player.kiosk;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;

import com.cysario.player.AdminReceiver;
import com.cysario.player.CoreANE;
import com.cysario.player.kiosk.audio.AbstractAudioLockerReceiver;
import com.cysario.player.kiosk.audio.AudioLockerReceiver;
import com.cysario.player.kiosk.audio.AudioLockerReceiver8;
import com.cysario.player.utils.ARLog;
import com.cysario.player.utils.DevicePolicyUtil;
import com.cysario.player.utils.KnownDeviceModels;
import com.cysario.player.utils.RootUtil;

public class KioskModeManager {
    private static final String LOG_TAG = KioskModeManager.class.getName();
    /**
     * Created lazily in getInstance under a class lock, so concurrent first calls share one
     * instance.
     */
    private static KioskModeManager instance;
    private boolean enabled = false;
    private ScreenReceiver onScreenReceiver;
    private IntentFilter screenFilter;
    private AbstractAudioLockerReceiver audioLockerReceiver;

    /**
     * Reset to false at the start of each enable and set true only after startLockTask has been
     * called.
     */
    private boolean deviceOwnerLockAPIEnabled;
    /**
     * Only stored and returned here; no method in this class reads it.
     */
    private boolean externalApplicationModeEnabled;

    public static final KioskModeManager getInstance() {
        synchronized (KioskModeManager.class) {
            if (instance == null) instance = new KioskModeManager();
            return instance;
        }
    }

    KioskModeManager() {
    }

    /**
     * Calls that repeat the current state are ignored, so enable and disable each run once per
     * transition. enabled is assigned before either runs, so checkIntegrations already sees the
     * new value. The assignment stays in place even when enable or disable returns early because
     * CoreANE is unavailable.
     */
    public void setEnabled(Context context, boolean newIsEnabled) {
        if (newIsEnabled == enabled) return;

        enabled = newIsEnabled;

        if (enabled)
            enable(context);
        else
            disable(context);
    }

    public boolean isEnabled() {
        return enabled;
    }

    @SuppressLint("NewApi")
    private void enable(Context context) {
        ARLog.d(LOG_TAG, "enable");


        // Without CoreANE there is no main activity on which to start lock task or register
        // receivers, so nothing further is done.
        if (!CoreANE.isAvailable()) return;

        Activity mainActivity = CoreANE.getInstance().getMainActivity();

        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName adminComponent = new ComponentName(context, AdminReceiver.class);


        boolean admin = devicePolicyManager.isAdminActive(adminComponent);

        // Cleared before any attempt, so if lock task is not permitted the flag stays false.
        deviceOwnerLockAPIEnabled = false;

        DevicePolicyUtil.setDeviceOwnerEnabled(context, true);

        boolean owner = DevicePolicyUtil.isDeviceOwnerApp(context);

        ARLog.d(LOG_TAG, "owner " + owner);

        // Only an active admin or a device owner tries to set the allow-list. On API 28 and above
        // the user must also be affiliated. Below 28 only a device owner tries it, so an admin
        // that is not the owner just logs.
        if(admin || owner){
            if (Build.VERSION.SDK_INT >= 28) {
                if (devicePolicyManager.isAffiliatedUser()) {
                    ARLog.d(LOG_TAG, "affilated");
                    devicePolicyManager.setLockTaskPackages(adminComponent, new
                            String[]{context.getPackageName()});
                } else {
                    ARLog.d(LOG_TAG, "\u0421an't set lock task packages");
                }
            } else {
                if (owner) {
                    ARLog.d(LOG_TAG, "owner");
                    devicePolicyManager.setLockTaskPackages(adminComponent,new
                            String[]{context.getPackageName()});
                } else {
                    ARLog.d(LOG_TAG, "\u0421an't set lock task packages");
                }

            }
        }

        ARLog.d(LOG_TAG, "start lock");

        // Lock task starts only if the system's lock task allow-list includes this package,
        // whether or not the call above set it.
        if (devicePolicyManager.isLockTaskPermitted(context.getPackageName())) {
            ARLog.d(LOG_TAG, "permitted");
            mainActivity.startLockTask();
            deviceOwnerLockAPIEnabled = true;
        } else
            ARLog.d(LOG_TAG, "Package not whitelisted for lock");

        // checkIntegrations returns true unless the rooted taxi-tablet path handled the bars, and
        // only then does enabledNonRoot run.
        if (checkIntegrations(context)) {
            enabledNonRoot();
        }

        ARLog.i(LOG_TAG, "device owner lock API enabled " + deviceOwnerLockAPIEnabled);

        // The null check keeps a second enable from registering a duplicate receiver; disable
        // clears the field so a later enable registers again.
        if (onScreenReceiver == null) {
            screenFilter = new IntentFilter();
            screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
            screenFilter.addAction(Intent.ACTION_SCREEN_ON);

            onScreenReceiver = new ScreenReceiver();

            mainActivity.registerReceiver(onScreenReceiver, screenFilter);
        }

        if (audioLockerReceiver == null) {
            AudioManager am = (AudioManager) mainActivity.getSystemService(Context.AUDIO_SERVICE);

            // API 26 and later get AudioLockerReceiver8, older versions AudioLockerReceiver; both
            // are registered with the filter returned by getIntent.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                audioLockerReceiver = new AudioLockerReceiver8(am);
            }
            else {
                audioLockerReceiver = new AudioLockerReceiver(am);
            }

            mainActivity.registerReceiver(audioLockerReceiver, audioLockerReceiver.getIntent());
        }

        // Audio is requested on every enable, even when the receiver already existed.
        audioLockerReceiver.requestAudio();
    }

    private void enabledNonRoot() {
        ARLog.d(LOG_TAG, "enable non root");
    }

    /**
     * On API 23 and above, any state other than NONE (locked or pinned) counts as lock task mode;
     * below that, the older isInLockTaskMode is used.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean isAppInLockTaskMode(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return activityManager.getLockTaskModeState() != ActivityManager.LOCK_TASK_MODE_NONE;
        } else {
            return activityManager.isInLockTaskMode();
        }


    }

    private void disable(Context context) {
        ARLog.d(LOG_TAG, "disable");

        if (!CoreANE.isAvailable()) return;

        Activity mainActivity = CoreANE.getInstance().getMainActivity();

        // stopLockTask is called only while the task is actually locked or pinned.
        if (isAppInLockTaskMode(context))
            mainActivity.stopLockTask();

        if (onScreenReceiver != null) {
            mainActivity.unregisterReceiver(onScreenReceiver);
            onScreenReceiver = null;
        }

        if (audioLockerReceiver != null) {
            // Audio is released while the receiver reference is still held, then the receiver is
            // unregistered and dropped.
            audioLockerReceiver.releaseAudio();
            mainActivity.unregisterReceiver(audioLockerReceiver);
            audioLockerReceiver = null;
        }

        // enabled is already false here, so a rooted taxi tablet is told to show its system bars;
        // the return value is not used.
        checkIntegrations(context);
    }

    // Returns false when a rooted integration handled the system bars itself
    public boolean checkIntegrations(Context context) {
        // Only a rooted device identified as TAXI_TABLET takes the broadcast path and returns
        // false; any unrooted device, or a rooted device of another model, returns true.
        if (RootUtil.isRooted()) {
            int deviceModel = KnownDeviceModels.identify();

            if (deviceModel == KnownDeviceModels.TAXI_TABLET) {
                if (enabled) {
                    ARLog.d(LOG_TAG, "Taxi hide menubars");
                    Intent i = new Intent("com.android.systembar.hide");
                    context.sendBroadcast(i);
                } else {
                    ARLog.d(LOG_TAG, "Taxi show menubars");
                    Intent i = new Intent("com.android.systembar.show");
                    context.sendBroadcast(i);
                }

                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    public void setExternalApplicationModeEnabled(boolean enabled) {
        this.externalApplicationModeEnabled = enabled;
    }

    public boolean isExternalApplicationModeEnabled() {
        return externalApplicationModeEnabled;
    }
}
