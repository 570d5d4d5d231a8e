/*
 * Opens a settings screen from the current activity. The three recognised device models get a
 * custom intent action; every other device gets the standard Android settings screen. Request code
 * 0 is passed, and the call returns null.
 */
package com.cysario.player.functions.utils;

import android.app.Activity;
import android.content.Intent;

import com.cysario.player.functions.AbstractFREFunction;
import com.cysario.player.utils.KnownDeviceModels;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

public class OpenSettingsFunction extends AbstractFREFunction {
    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        Activity activity = context.getActivity();
        // identify() is evaluated again for each comparison, up to three times per call.
        if (KnownDeviceModels.identify() == KnownDeviceModels.SBER_BOX ||
                KnownDeviceModels.identify() == KnownDeviceModels.SBER_BOX_TOP ||
                KnownDeviceModels.identify() == KnownDeviceModels.SBER_PORTAL) {
            // These device models have their own settings app
            activity.startActivityForResult(new Intent("ru.sberdevices.settings"), 0);
        } else {
            // default android settings:
            activity.startActivityForResult(new Intent(android.provider.Settings.ACTION_SETTINGS), 0);
        }
        return null;
    }
}
