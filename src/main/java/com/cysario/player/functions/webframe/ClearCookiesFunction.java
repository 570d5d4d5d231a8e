/*
 * Removes all cookies from the process-wide CookieManager singleton and returns null, so the
 * caller receives no result value.
 */
package com.cysario.player.functions.webframe;

import android.webkit.CookieManager;

import com.cysario.player.functions.AbstractFREFunction;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

public class ClearCookiesFunction extends AbstractFREFunction {
    @Override
    public FREObject call(FREContext context, FREObject[] freObjects) {
        CookieManager.getInstance().removeAllCookie();
        return null;
    }
}
