/*
 * Turns adaptive brightness on or off from a boolean passed by the AIR caller, through DisplayUtil
 * with the CoreANE application context. It returns null whether or not the change succeeded.
 */
package com.cysario.player.functions.brightness;

import android.content.Context;

import com.cysario.player.CoreANE;
import com.cysario.player.functions.AbstractFREFunction;
import com.cysario.player.utils.DisplayUtil;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

public class SetScreenAdaptiveBrightnessFunction extends AbstractFREFunction {

    @Override
    public FREObject call(FREContext freContext, FREObject[] freObjects) {
        try {
            // A missing first argument throws here, and the catch then skips the DisplayUtil call,
            // so the setting is left unchanged.
            boolean auto = freObjects[0].getAsBool();
            Context context = CoreANE.getInstance().getApplicationContext();
            DisplayUtil.setAdaptiveBrightnessEnabled(context, auto);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
