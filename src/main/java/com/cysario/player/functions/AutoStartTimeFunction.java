/*
 * Stores the first argument as the "autostart" integer in the boot service's shared preferences.
 */
package com.cysario.player.functions;

import android.content.SharedPreferences;
import android.util.Log;

import com.cysario.player.boot.BootService;
import com.adobe.air.utils.CharsetUtils;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

public class AutoStartTimeFunction extends AbstractFREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        // If the argument cannot be read, -1 stays and is still written, so a bad call replaces
        // any earlier value with -1.
        int autostartTimeout = -1;
        try {
            autostartTimeout = args[0].getAsInt();

            Log.d(CharsetUtils.LOG_TAG, "auto start time: " + autostartTimeout);
        } catch (Exception e) {
            e.printStackTrace();
        }


        SharedPreferences autoStartSharedPreferences = BootService.getBootSharedPreferences(context.getActivity());

        // When the boot preferences are null nothing is stored; otherwise commit writes the value
        // synchronously before the call returns.
        if(autoStartSharedPreferences != null) {
            SharedPreferences.Editor editor = autoStartSharedPreferences.edit();
            editor.putInt("autostart", autostartTimeout);
            editor.commit();
        }
        return null;
    }
}
