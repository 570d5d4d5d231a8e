/*
 * Returns MetricsUtil.systemUptime unscaled, unlike the osUptimeSeconds field in
 * GetDeviceMetricsFunction, which multiplies the same value by 0.001. Null comes back if the
 * FREObject cannot be created.
 */
package com.cysario.player.functions.systeminfo;

import com.cysario.player.functions.AbstractFREFunction;
import com.cysario.player.utils.MetricsUtil;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class OSUptimeMillisFunction extends AbstractFREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {

        FREObject freObject = null;

        try {
            freObject = FREObject.newObject(MetricsUtil.systemUptime());
        } catch (FREWrongThreadException e) {
            e.printStackTrace();
        }

        return freObject;
    }
}
