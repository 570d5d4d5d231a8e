/*
 * Directs JVM HTTP and HTTPS connections to a proxy host by setting http.proxyHost and
 * https.proxyHost to the ActionScript string. A null argument or a failed string conversion clears
 * both properties instead, turning the proxy off for code that reads them. Returns null.
 */
package com.cysario.player.functions.net.proxy;

import com.cysario.player.functions.AbstractFREFunction;
import com.cysario.player.utils.ARLog;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

public class SetProxyHost extends AbstractFREFunction {

    private static final String LOG_TAG = SetProxyHost.class.getName();

    public FREObject call(FREContext context, FREObject[] args) {
        String proxyHost = null;
        try {
            proxyHost = args[0] == null ? null : args[0].getAsString();
        } catch (Exception e) {
            ARLog.logException(LOG_TAG, e);
        }

        if (proxyHost != null) {
            System.setProperty("http.proxyHost", proxyHost);
            System.setProperty("https.proxyHost", proxyHost);
        } else {
            System.clearProperty("http.proxyHost");
            System.clearProperty("https.proxyHost");
        }

        return null;
    }

}
