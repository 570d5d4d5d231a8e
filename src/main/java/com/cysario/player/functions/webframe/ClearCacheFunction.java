/*
 * Clears the WebView cache, including disk files, through a temporary WebView built on the
 * application context, then destroys that view and returns null.
 */
package com.cysario.player.functions.webframe;

import android.webkit.WebView;

import com.cysario.player.functions.AbstractFREFunction;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

public class ClearCacheFunction extends AbstractFREFunction {
    @Override
    public FREObject call(FREContext context, FREObject[] freObjects) {
        WebView wv = new WebView(context.getActivity().getApplicationContext());
        wv.clearCache(true);
        wv.destroy();
        return null;
    }
}
