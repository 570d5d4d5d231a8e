/*
 * Native extension call that asks MetricsUtil to reset its cache, ignores any arguments and
 * returns null to the ActionScript caller.
 */
package com.cysario.player.functions.systeminfo;

import com.cysario.player.functions.AbstractFREFunction;
import com.cysario.player.utils.MetricsUtil;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

public class ResetCacheMetricsFunction extends AbstractFREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {

        MetricsUtil.resetCache();

        return null;
    }
}
