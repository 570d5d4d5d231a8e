/*
 * Forwards barcode scans that arrive as broadcasts to CoreANE as a "barcodeScan" status event, but
 * only while CoreANE reports itself available. The barcode is read from the player's own extra
 * first, and from the DataWedge extra only when that one is absent.
 */
package com.cysario.player.barcodescan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cysario.player.CoreANE;

public class BarcodeScanReceiver extends BroadcastReceiver {
    private static final String DATA_STRING_PLAYER_TAG = "com.cysario.player.barcode";
    private static final String DATA_STRING_MOTOROLA_TAG = "com.motorolasolutions.emdk.datawedge.data_string";

    private static String ourIntentAction = "com.cysario.player.BARCODE_SCAN";

    @Override
    public void onReceive(Context context, Intent intent) {
        if(CoreANE.isAvailable())
        {
            handleDecodeData(intent);
        }
    }

    private void handleDecodeData(Intent intent)
    {
        // Broadcasts with any other action are ignored.
        if(intent.getAction().contentEquals(ourIntentAction)) {
            String barcode = intent.getStringExtra(DATA_STRING_PLAYER_TAG);

            if(barcode == null)
            {
                barcode = intent.getStringExtra(DATA_STRING_MOTOROLA_TAG);
            }

            // A broadcast carrying neither extra sends no event.
            if(barcode != null)
            {
                CoreANE.getInstance().getFreContext().dispatchStatusEventAsync("barcodeScan", barcode);
            }
        }
    }
}
