/*
 * Cycles the network adapters named by the AIR caller. The first argument is an array of type
 * strings, copied into a Java array. Every listed type is disabled in one pass and re-enabled in a
 * second pass, with setNetworkEnabled mapping each string to a NetworkUtil call. An exception for
 * one adapter is printed and its loop moves on, while a bad argument or array read error aborts
 * the whole call. Null is always returned.
 */
package com.cysario.player.functions;

import android.content.Context;
import android.util.Log;

import com.cysario.player.CoreANE;
import com.cysario.player.utils.NetworkUtil;
import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

public class RestartNetworkAdaptersFunction extends AbstractFREFunction {
    public static final String LOG_TAG = RestartNetworkAdaptersFunction.class.getCanonicalName();

    @Override
    public FREObject call(FREContext freContext, FREObject[] freObjects) {
        try {
            if (freObjects.length > 0) {
                FREArray freArray = (FREArray) freObjects[0];
                // getLength returns a long, which is narrowed to int for sizing the copy; an array
                // of three entries gives n = 3.
                int n = Long.valueOf(freArray.getLength()).intValue();
                String[] str = new String[n];
                for (int i = 0; i < n; i++) {
                    FREObject freObj = freArray.getObjectAt(i);
                    str[i] = freObj.getAsString();
                }

                Context context = CoreANE.getInstance().getApplicationContext();

                // All adapters are switched off before any is switched on. With
                // ["WIFI","ETHERNET"] the order is WIFI off, ETHERNET off, WIFI on, ETHERNET on.
                for (int i = 0; i < n; i++) {
                    try {
                        setNetworkEnabled(context, str[i], false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                for (int i = 0; i < n; i++) {
                    try {
                        setNetworkEnabled(context, str[i], true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                throw new IllegalArgumentException("args.length == 0");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void setNetworkEnabled(Context context, String s, boolean b) throws Exception {
        Log.d(LOG_TAG, "setNetworkEnabled type: " + s + ", enabled: " + b);
        // Matching is exact and case-sensitive, so any other string, such as "wifi", matches no
        // case and changes nothing.
        switch (s) {
            case "ETHERNET":
                NetworkUtil.setEthernetEnabled(b);
                break;
            case "MOBILE":
                NetworkUtil.setMobileEnabled(b);
                break;
            case "WIFI":
                NetworkUtil.setWifiEnabled(context, b);
                break;
        }
    }
}
