/*
 * Sets the http.nonProxyHosts and https.nonProxyHosts JVM system properties, which Java's default
 * proxy handling reads, to the string passed from ActionScript. A null argument, or one that
 * cannot be read as a string, clears both properties instead. The call returns null in every case.
 */
package com.cysario.player.functions.net.proxy;

import com.cysario.player.functions.AbstractFREFunction;
import com.cysario.player.utils.ARLog;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

public class SetNonProxyHosts extends AbstractFREFunction {

    private static final String LOG_TAG = SetNonProxyHosts.class.getName();

    public FREObject call(FREContext context, FREObject[] args) {
        String nonProxyHosts = null;
        try {
            nonProxyHosts = args[0] == null ? null : args[0].getAsString();
        } catch (Exception e) {
            ARLog.logException(LOG_TAG, e);
        }

        if (nonProxyHosts != null) {
            System.setProperty("http.nonProxyHosts", nonProxyHosts);
            System.setProperty("https.nonProxyHosts", nonProxyHosts);
        } else {
            System.clearProperty("http.nonProxyHosts");
            System.clearProperty("https.nonProxyHosts");
        }

        return null;
    }

}
