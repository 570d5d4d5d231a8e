/*
 * Passes four string arguments from the AIR runtime to the MediaplanRequestHelper instance for the
 * context's activity: a URL, a token, a player id and sensor data JSON. This happens only on API
 * level 22 and up. Any other argument count or an older device does nothing, and null is always
 * returned.
 */
package com.cysario.player.functions.mediaplanrequest;

import android.os.Build;

import com.cysario.player.functions.AbstractFREFunction;
import com.cysario.player.utils.ARLog;
import com.cysario.player.utils.MediaplanRequestHelper;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

public class ConfigureMediaplanRequestFunction extends AbstractFREFunction {

    private static final String LOG_TAG = ConfigureMediaplanRequestFunction.class.getName();

    @Override
    public FREObject call(FREContext freContext, FREObject[] args) {

        // Any other argument count is ignored without logging, so the caller gets no sign that
        // nothing was configured.
        if (args.length == 4) {
            try {
                String url = args[0].getAsString();
                String authenticationToken = args[1].getAsString();
                String requestPlayerId = args[2].getAsString();
                String sensorDataJson = args[3].getAsString();

                // Only whether a token is present is logged, not its value; the sensor JSON is not
                // logged.
                ARLog.d(LOG_TAG, "config data: " + url
                        + " " + (authenticationToken != null)
                        + " " + requestPlayerId);

                // LOLLIPOP_MR1 is API level 22; below it the arguments are read but never passed
                // on.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    MediaplanRequestHelper helper = MediaplanRequestHelper.getInstance(freContext.getActivity());
                    helper.configureRequest(url, authenticationToken, requestPlayerId, sensorDataJson);
                }
            } catch (Exception e) {
                // A conversion failure in getAsString or an error inside the helper is logged and
                // swallowed.
                ARLog.logException(LOG_TAG, e);
            }
        }

        return null;
    }
}
