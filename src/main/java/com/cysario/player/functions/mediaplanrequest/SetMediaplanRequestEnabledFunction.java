/*
 * Starts or stops the helper's alarm for the context's activity. A true first argument starts it;
 * false or no argument at all stops it. Below API level 22 nothing happens, and null is always
 * returned.
 */
package com.cysario.player.functions.mediaplanrequest;

import android.os.Build;

import com.cysario.player.functions.AbstractFREFunction;
import com.cysario.player.utils.ARLog;
import com.cysario.player.utils.MediaplanRequestHelper;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

public class SetMediaplanRequestEnabledFunction extends AbstractFREFunction {

    private static final String LOG_TAG = SetMediaplanRequestEnabledFunction.class.getName();

    @Override
    public FREObject call(FREContext freContext, FREObject[] args) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                // With an empty argument array the short-circuit skips getAsBool and falls through
                // to stopAlarm, so a call without arguments disables the alarm.
                if (args.length > 0 && args[0].getAsBool()) {
                    MediaplanRequestHelper.getInstance(freContext.getActivity()).startAlarm();
                } else {
                    MediaplanRequestHelper.getInstance(freContext.getActivity()).stopAlarm();
                }
            }
        } catch (Exception e) {
            ARLog.logException(LOG_TAG, e);
        }

        return null;
    }
}
