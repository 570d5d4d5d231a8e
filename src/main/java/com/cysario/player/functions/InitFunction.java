/*
 * Initializes the core extension from three booleans in this order: high priority, debug mode and
 * always reboot. Each one is read in its own try block, so a missing or bad value is logged and
 * stays false without affecting the others. Debug mode also runs a logcat command and installs
 * StrictMode policies before the core init call.
 */
package com.cysario.player.functions;

import android.os.StrictMode;
import android.util.Log;

import com.cysario.player.CoreANE;
import com.cysario.player.utils.ARLog;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

public class InitFunction extends AbstractFREFunction {
    private static final String LOG_TAG = InitFunction.class.getCanonicalName();

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        Log.d(LOG_TAG, "init");

        boolean highPriority = false;
        try {
            highPriority = args[0].getAsBool();
        } catch (Exception e) {
            ARLog.logException(LOG_TAG, e);
        }

        boolean debugMode = false;
        try {
            debugMode = args[1].getAsBool();
            Log.d(LOG_TAG, "debug mode: " + debugMode);
            if(debugMode) {
                // Runs logcat with -P and this process's id. waitFor blocks the call until that
                // command exits.
                String[] logcatClearCommand = {"logcat", "-P", String.valueOf(android.os.Process.myPid())};
                java.lang.Process p = Runtime.getRuntime().exec(logcatClearCommand);
                p.waitFor();

                // The thread policy detects everything except disk reads and only logs violations.
                StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                        .detectAll()
                        .permitDiskReads()
                        .penaltyLog()
                        .build()
                );

                // The VM policy logs each detected violation and then kills the process, so a
                // VM-level violation ends the app while debug mode is on.
                StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                        .detectAll()
                        .penaltyLog()
                        .penaltyDeath()
                        .build()
                );
            }
        } catch (Exception e) {
            // If exec or waitFor fails, both StrictMode policies are skipped, but the debug flag
            // has already been read.
            ARLog.logException(LOG_TAG, e);
        }

        boolean alwaysReboot = false;
        try {
            alwaysReboot = args[2].getAsBool();
        } catch (Exception e) {
            ARLog.logException(LOG_TAG, e);
        }

        CoreANE coreANE = CoreANE.getInstance();
        // init only runs when an instance exists.
        if (coreANE != null) {
            coreANE.init(highPriority, alwaysReboot);
        }

        return null;
    }
}
