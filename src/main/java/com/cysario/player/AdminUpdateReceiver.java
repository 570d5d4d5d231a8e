/*
 * Handles PackageInstaller status broadcasts for a player update. It opens the system confirmation
 * screen when user action is needed, relaunches the app on success, and logs the status message
 * otherwise.
 */
package com.cysario.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;

import com.cysario.player.utils.ARLog;
import com.cysario.player.watchdog.WatchdogService;

public class AdminUpdateReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = AdminUpdateReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        ARLog.i(LOG_TAG, "Update status received");
        // -1 is used when the status extra is missing, and it lands in the failure branch.
        int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, -1);
        ARLog.i(LOG_TAG, "Update status: "+ status);
        if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
            ARLog.i(LOG_TAG, "Update user action required");
            // The confirmation intent carried in EXTRA_INTENT is started from the main activity.
            CoreANE.getInstance().getMainActivity().startActivity(intent.getParcelableExtra(Intent.EXTRA_INTENT));
        } else if (status == PackageInstaller.STATUS_SUCCESS) {
            ARLog.i(LOG_TAG, "Player updated");
            WatchdogService.relaunchApplication(0);
        } else {
            ARLog.i(LOG_TAG, "Player failed: "+ intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE));
        }
    }
}
