/*
 * Toggles capture of the device log for the extension. Enabling checks READ_LOGS; if it is missing
 * on a rooted device, a root command tries to grant it, and the call ends there after logging
 * whether a restart is required. Otherwise any running LogcatReader is replaced by a fresh one,
 * and if that one fails to start, ARLog's proxy is switched on instead. Disabling stops and drops
 * the reader and switches the proxy off.
 */
package com.cysario.player.functions;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.cysario.player.CoreANE;
import com.cysario.player.utils.ARLog;
import com.cysario.player.utils.LogcatReader;
import com.cysario.player.utils.RootUtil;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

public class SetANELogEnabledFunction extends AbstractFREFunction {
    private static final String LOG_TAG = SetANELogEnabledFunction.class.getCanonicalName();

    /**
     * Holds the reader started by an earlier enable call so that a later call can stop it. It is
     * null when no reader is running.
     */
    private LogcatReader logcatReader;

    @Override
    public FREObject call(FREContext freContext, FREObject[] freObjects) {
        try {
            FREObject enabled = freObjects[0];
            if (enabled.getAsBool()) {
                CoreANE ext = CoreANE.getInstance();
                Context applicationContext = ext.getApplicationContext();

                boolean hasPermission = applicationContext.checkSelfPermission("android.permission.READ_LOGS")
                        == PackageManager.PERMISSION_GRANTED;

                Log.d(LOG_TAG, "Permission: " + hasPermission);

                // Without the permission on an unrooted device this branch is skipped and a reader
                // is still started. Its start result then decides whether the proxy fallback is
                // used.
                if (!hasPermission && RootUtil.isRooted()) {
                    Process process = RootUtil.execGrantPermission(applicationContext.getPackageName(), "android.permission.READ_LOGS", true);
                    // Waits for the grant command to finish so that the second permission check
                    // sees its outcome.
                    process.waitFor();
                    Log.d(LOG_TAG, "Try grant permission by root");
                    LogcatReader.log("Try grant permission by root");

                    hasPermission = applicationContext.checkSelfPermission("android.permission.READ_LOGS")
                            == PackageManager.PERMISSION_GRANTED;

                    if (hasPermission) {
                        LogcatReader.log("Restart application required!");
                    } else {
                        LogcatReader.log("Permission not available!");
                    }
                    // Returns without starting a reader even when the grant succeeded.
                    return null;
                }

                // Stopping the previous reader first keeps repeated enable calls from leaving two
                // readers running.
                if (logcatReader != null) {
                    logcatReader.stop();
                }

                logcatReader = new LogcatReader();
                boolean result = logcatReader.start();
                if (!result) {
                    ARLog.setProxyEnabled(true);
                }
            } else {
                if (logcatReader != null) {
                    logcatReader.stop();
                    logcatReader = null;
                }

                ARLog.setProxyEnabled(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
