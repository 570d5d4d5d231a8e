package com.cysario.player.functions.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.cysario.player.functions.AbstractFREFunction;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

/**
 * Opens this application's details screen, where its permissions can be granted by hand.
 */
public class OpenApplicationSettingsFunction extends AbstractFREFunction {
    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        Activity activity = context.getActivity();
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, 0);
        return null;
    }
}
