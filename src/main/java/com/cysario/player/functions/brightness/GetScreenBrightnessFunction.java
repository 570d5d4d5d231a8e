/*
 * Returns the current screen brightness from DisplayUtil, queried with the CoreANE application
 * context, to the AIR caller. If the lookup or wrapping throws, the trace is printed and null is
 * returned instead of a value.
 */
package com.cysario.player.functions.brightness;

import android.content.Context;

import com.cysario.player.CoreANE;
import com.cysario.player.functions.AbstractFREFunction;
import com.cysario.player.utils.DisplayUtil;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

public class GetScreenBrightnessFunction extends AbstractFREFunction {

    @Override
    public FREObject call(FREContext freContext, FREObject[] freObjects) {
        FREObject result = null;

        try {
            Context context = CoreANE.getInstance().getApplicationContext();
            result = FREObject.newObject(DisplayUtil.getBrightness(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
