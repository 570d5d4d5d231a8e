/*
 * Reboots or powers off the device depending on the first argument. A true value calls
 * RebootUtil.reboot with the application context. Otherwise a power-off is attempted through
 * RootUtil.execShutdown on rooted devices only, and unrooted devices just log that shutdown is
 * unsupported.
 */
package com.cysario.player.functions;

import android.app.Activity;
import android.content.Context;

import com.cysario.player.utils.ARLog;
import com.cysario.player.utils.RebootUtil;
import com.cysario.player.utils.RootUtil;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

import java.io.IOException;

public class ShutdownFunction extends AbstractFREFunction {
    private static final String LOG_TAG = ShutdownFunction.class.getCanonicalName();

    @Override
    public FREObject call(FREContext context, FREObject[] freObjects) {
        // Defaults to false, so a missing or unreadable argument is logged and leads to the
        // shutdown branch rather than a reboot.
        boolean isReboot = false;
        try {
            isReboot = freObjects[0].getAsBool();
        } catch (Exception e) {
            ARLog.logException(LOG_TAG, e);
        }

        ARLog.i(LOG_TAG, "isReboot" + " - " + isReboot);

        if (isReboot) {
            Activity activity = context.getActivity();
            Context applicationContext = activity.getApplicationContext();
            RebootUtil.reboot(applicationContext);
        } else {
            boolean isRooted = RootUtil.isRooted();
            if (isRooted) {
                try {
                    ARLog.i(LOG_TAG, "root shutdown");
                    RootUtil.execShutdown();
                } catch (IOException e) {
                    // A failure launching the root command is logged, and the call still returns
                    // null.
                    ARLog.logException(LOG_TAG, e);
                }
            } else {
                ARLog.i(LOG_TAG, "shutdown not supported");
            }
        }

        return null;
    }
}
