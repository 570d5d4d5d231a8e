/*
 * Sets screen brightness from a numeric argument passed by the AIR caller. Both the application
 * context and the main activity's window from CoreANE are handed to DisplayUtil. Errors are
 * printed and the function returns null.
 */
package com.cysario.player.functions.brightness;

import android.content.Context;
import android.view.Window;

import com.cysario.player.CoreANE;
import com.cysario.player.functions.AbstractFREFunction;
import com.cysario.player.utils.DisplayUtil;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

public class SetScreenBrightnessFunction extends AbstractFREFunction {

    @Override
    public FREObject call(FREContext freContext, FREObject[] freObjects) {
        try {
            // The value is passed on as given; no range check is made here.
            double v = freObjects[0].getAsDouble();
            CoreANE core = CoreANE.getInstance();
            Context context = core.getApplicationContext();
            Window window = core.getMainActivity().getWindow();
            DisplayUtil.setBrightness(context, window, v);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
