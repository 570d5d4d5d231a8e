/*
 * Sets http.proxyPort and https.proxyPort from an integer argument stored as decimal text, so 8080
 * becomes "8080". A port of 0, a null argument or a failed conversion clears both properties,
 * leaving neither set. Returns null.
 */
package com.cysario.player.functions.net.proxy;

import com.cysario.player.functions.AbstractFREFunction;
import com.cysario.player.utils.ARLog;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

public class SetProxyPort extends AbstractFREFunction {

    private static final String LOG_TAG = SetProxyPort.class.getName();

    public FREObject call(FREContext context, FREObject[] args) {
        int proxyPort = 0;
        try {
            proxyPort = args[0] == null ? 0 : args[0].getAsInt();
        } catch (Exception e) {
            ARLog.logException(LOG_TAG, e);
        }

        if (proxyPort != 0) {
            System.setProperty("http.proxyPort", proxyPort + "");
            System.setProperty("https.proxyPort", proxyPort + "");
        } else {
            System.clearProperty("http.proxyPort");
            System.clearProperty("https.proxyPort");
        }

        return null;
    }

}
