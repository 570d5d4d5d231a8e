/*
 * Returns the display light sensor's maximum value from DisplayUtil to the AIR caller as an
 * FREObject. If reading the value or building the object throws, the trace is printed and null is
 * returned.
 */
package com.cysario.player.functions.brightness;

import com.cysario.player.functions.AbstractFREFunction;
import com.cysario.player.utils.DisplayUtil;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

public class GetLightSensorMaxValueFunction extends AbstractFREFunction {

    @Override
    public FREObject call(FREContext freContext, FREObject[] freObjects) {
        FREObject result = null;

        try {
            result = FREObject.newObject(DisplayUtil.getDisplayLightSensorMaxValue());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
