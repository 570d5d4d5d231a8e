/*
 * Sets the static BackgroundApi.enabled flag from the boolean argument and logs the new value. If
 * the argument can't be read as a boolean, the flag keeps its previous value.
 */
package com.cysario.facerecognition.functions;

import android.util.Log;

import com.cysario.facerecognition.utils.BackgroundApi;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

public class SetBackgroundApiEnabled extends AbstractFREFunction {
    private static final String LOG_TAG = SetBackgroundApiEnabled.class.getCanonicalName();

    @Override
    public FREObject call(final FREContext context, FREObject[] args) {
        FREObject obj = args[0];
        try {
            BackgroundApi.enabled = obj.getAsBool();
            Log.d(LOG_TAG, "enabled: " + BackgroundApi.enabled);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
