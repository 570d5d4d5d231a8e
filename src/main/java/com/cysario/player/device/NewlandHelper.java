/*
 * Pushes scanner settings to the device as a fixed series of broadcast Intents with action
 * ACTION_BARCODE_CFG, sent through the application context from the CoreANE singleton. Each Intent
 * carries exactly one CODE_ID, PROPERTY and VALUE string extra, so every setting for the UPCA and
 * EAN13 code ids is its own broadcast.
 */
package com.cysario.player.device;

import android.content.Context;
import android.content.Intent;

import com.cysario.player.CoreANE;

public class NewlandHelper {

    public static void enableAndConfigureBarcodesScanning() {
        Context context = CoreANE.getInstance().getApplicationContext();

        // Both code ids are enabled first, ahead of the other property changes for them. Values
        // travel as strings, not integers.
        Intent intent = new Intent("ACTION_BARCODE_CFG");
        intent.putExtra("CODE_ID", "UPCA");
        intent.putExtra("PROPERTY", "Enable");
        intent.putExtra("VALUE", "1");
        context.sendBroadcast(intent);

        intent = new Intent("ACTION_BARCODE_CFG");
        intent.putExtra("CODE_ID", "EAN13");
        intent.putExtra("PROPERTY", "Enable");
        intent.putExtra("VALUE", "1");
        context.sendBroadcast(intent);

        intent = new Intent("ACTION_BARCODE_CFG");
        intent.putExtra("CODE_ID", "UPCA");
        intent.putExtra("PROPERTY", "CheckChar");
        intent.putExtra("VALUE", "2");
        context.sendBroadcast(intent);

        intent = new Intent("ACTION_BARCODE_CFG");
        intent.putExtra("CODE_ID", "EAN13");
        intent.putExtra("PROPERTY", "DIGIT5");
        intent.putExtra("VALUE", "1");
        context.sendBroadcast(intent);

        intent = new Intent("ACTION_BARCODE_CFG");
        intent.putExtra("CODE_ID", "UPCA");
        intent.putExtra("PROPERTY", "ECCOutput");
        intent.putExtra("VALUE", "1");
        context.sendBroadcast(intent);

        intent = new Intent("ACTION_BARCODE_CFG");
        intent.putExtra("CODE_ID", "EAN13");
        intent.putExtra("PROPERTY", "ECCOutput");
        intent.putExtra("VALUE", "1");
        context.sendBroadcast(intent);
    }
}
