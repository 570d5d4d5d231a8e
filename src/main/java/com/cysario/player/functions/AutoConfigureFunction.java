/*
 * Reads one boolean argument and uses it to turn auto-configuration on or off through the shared
 * manager, for the context's activity.
 */
package com.cysario.player.functions;

import android.util.Log;

import com.cysario.player.AutoConfigureManager;
import com.cysario.player.utils.ARLog;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

public class AutoConfigureFunction extends AbstractFREFunction {
    private static final String LOG_TAG = AutoConfigureFunction.class.getCanonicalName();

    public FREObject call(FREContext context, FREObject[] args) {
        try {
            // A missing or non-boolean argument throws here, so neither manager method runs.
            boolean enabled = args[0].getAsBool();

            Log.d(LOG_TAG, "auto configure function: " + enabled);

            AutoConfigureManager autoConfigureManager =  AutoConfigureManager.getInstance();
            if(enabled) {
                autoConfigureManager.enableAutoConfigure(context.getActivity());
            } else {
                autoConfigureManager.disableAutoConfigure(context.getActivity());
            }
        } catch (Exception e) {
            // Every failure is only logged and the caller gets null either way, so the caller
            // cannot tell whether the switch took place.
            ARLog.logException(LOG_TAG, e);
        }

        return null;
    }
}
