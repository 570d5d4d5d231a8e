/*
 * Returns the display refresh rate reported by DisplayUtil to ActionScript, wrapped as an
 * FREObject.
 */
package com.cysario.player.functions.systeminfo;

import android.content.Context;

import com.cysario.player.CoreANE;
import com.cysario.player.functions.AbstractFREFunction;
import com.cysario.player.utils.DisplayUtil;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

/**
 * @see DisplayUtil
 *
 */
public class ScreenRefreshRateFunction extends AbstractFREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {

        // Uses the application context held by the CoreANE singleton, not the activity of the
        // FREContext passed in.
        Context aneContext = CoreANE.getInstance().getApplicationContext();
        FREObject response = null;
        try {
            response = FREObject.newObject(DisplayUtil.getRefreshRate(aneContext));
        } catch (FREWrongThreadException e) {
            // If wrapping fails because the call is off the runtime's thread, the trace is printed
            // and response stays null.
            e.printStackTrace();
        }

        return response;
    }
}
