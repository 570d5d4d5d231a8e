/*
 * Handles screen off and on broadcasts by reporting the new display state to DisplayUtil and
 * switching the screen back when it disagrees with DisplayUtil's expected state. It then sends a
 * displayChanged status event to the AIR runtime through CoreANE's FRE context.
 */
package com.cysario.player.kiosk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cysario.player.CoreANE;
import com.cysario.player.utils.ARLog;
import com.cysario.player.utils.DisplayUtil;

public class ScreenReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = ScreenReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        ARLog.i(LOG_TAG, "ScreenOffReceiver");

        String action = intent.getAction();

        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            DisplayUtil.dispatchScreenOn(false);

            // The screen went off while it was expected to be on, so it is turned back on; the ON
            // branch below mirrors this for an unexpected wake.
            if (DisplayUtil.isExpectedScreenOn())
                DisplayUtil.turnOn(context);

            CoreANE.getInstance().getFreContext().dispatchStatusEventAsync("displayChanged", "");
        } else if (Intent.ACTION_SCREEN_ON.equals(action) || Intent.ACTION_USER_PRESENT.equals(action)) {
            DisplayUtil.dispatchScreenOn(true);

            if (!DisplayUtil.isExpectedScreenOn())
                DisplayUtil.turnOff(context);

            CoreANE.getInstance().getFreContext().dispatchStatusEventAsync("displayChanged", "");
        }
    }
}
