/*
 * Clears the logcat reader's cached data through its static clear method and returns null.
 */
package com.cysario.player.functions;

import com.cysario.player.utils.LogcatReader;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

public class ClearANELogCacheFunction extends AbstractFREFunction {

    @Override
    public FREObject call(FREContext freContext, FREObject[] freObjects) {
        LogcatReader.clear();
        return null;
    }
}
