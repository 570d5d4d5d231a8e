/*
 * On a boot broadcast, restarts the mediaplan alarm and then either notifies an already running
 * CoreANE or starts the player according to the "autostart" value in BootService's preferences. A
 * value of -1, which is also the default when the key is missing, means no autostart. A value of 0
 * launches at once, and a positive value hands the delay to BootService when DevicePolicyUtil
 * allows it.
 */
package com.cysario.player.boot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.cysario.player.CoreANE;
import com.cysario.player.utils.ARLog;
import com.cysario.player.utils.DevicePolicyUtil;
import com.cysario.player.utils.KnownDeviceModels;
import com.cysario.player.utils.MediaplanRequestHelper;

public class BootReceiver extends  BroadcastReceiver {

    private static final String LOG_TAG = BootReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        ARLog.i(LOG_TAG, "BootReceiver " + intent.getAction());

        // Locked boot is only handled on POLAR devices
        if(
                !Intent.ACTION_LOCKED_BOOT_COMPLETED.equals(intent.getAction()) ||
                        KnownDeviceModels.identify() == KnownDeviceModels.POLAR ) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
                MediaplanRequestHelper.getInstance(context).tryStartAlarm();

            // A non-null instance means the player is already running, so the preferences are not
            // read.
            CoreANE core = CoreANE.getInstance();
            if (core != null) {
                ARLog.i(LOG_TAG, "Already launched");
                core.booted();

            }else {
                SharedPreferences settings = BootService.getBootSharedPreferences(context);
                if (settings != null) {
                    int autostart = settings.getInt("autostart", -1);
                    if (autostart >= 0) {
                        // Example: autostart 10 with boot delay available starts BootService,
                        // which waits 10 seconds. Autostart 10 without it launches immediately,
                        // the same as 0.
                        if (autostart > 0 &&
                                DevicePolicyUtil.isBootDelayAvailable(context)) {
                            ARLog.i(LOG_TAG, "Autostart delay " + autostart);
                            try {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    // From Android O the service is started in the foreground, and
                                    // BootService calls startForeground in its onCreate.
                                    context.startForegroundService(new Intent(context, BootService.class));
                                } else
                                    context.startService(new Intent(context, BootService.class));
                            } catch (Exception e) {
                                // A failed start is only printed, so the player is not launched on
                                // this path.
                                e.printStackTrace();
                            }
                        } else {
                            ARLog.i(LOG_TAG, "Autostart no delay");
                            BootService.launch(context);
                        }
                    } else {
                        ARLog.i(LOG_TAG, "No autostart");
                    }
                } else {
                    ARLog.i(LOG_TAG, "Autostart not available!");
                }
            }
        }
    }
}
