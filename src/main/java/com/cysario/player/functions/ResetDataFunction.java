/*
 * Logs the request and then asks the MediaplanRequestHelper singleton to reset its data. The
 * helper is obtained with the activity's application context.
 */
package com.cysario.player.functions;

import android.os.Build;

import com.cysario.player.utils.ARLog;
import com.cysario.player.utils.MediaplanRequestHelper;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

public class ResetDataFunction extends AbstractFREFunction {
    private static final String LOG_TAG = ResetDataFunction.class.getCanonicalName();

    @Override
    public FREObject call(FREContext freContext, FREObject[] freObjects) {
        ARLog.d(LOG_TAG, "reset data");

        // The reset only runs on API level 22 (Lollipop MR1) or newer. On older platforms the call
        // does nothing beyond the log line and still returns null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            MediaplanRequestHelper mediaplanRequestHelper =
                    MediaplanRequestHelper.getInstance(freContext.getActivity().getApplicationContext());
            mediaplanRequestHelper.resetData();
        }

        return null;
    }
}
