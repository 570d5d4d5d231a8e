/*
 * Tells ActionScript whether the screen has a display cutout. On API 29 and above the default
 * display's cutout is checked, and on API 28 the cutout from the decor view's root window insets;
 * older versions report false. Null comes back if the Boolean cannot be created.
 */
package com.cysario.player.functions.systeminfo;

import android.os.Build;

import com.cysario.player.functions.AbstractFREFunction;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class HasNotchFunction extends AbstractFREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {

        boolean hasNotch = false;

        if (Build.VERSION.SDK_INT >= 29) {
            hasNotch = context.getActivity().getWindowManager().getDefaultDisplay().getCutout() != null;
        } else if (Build.VERSION.SDK_INT == 28) {
            hasNotch = context.getActivity().getWindow().getDecorView().getRootWindowInsets().getDisplayCutout() != null;
        }

        FREObject hasNotchObj = null;
        try {
            hasNotchObj = FREObject.newObject(hasNotch);
        } catch (FREWrongThreadException e) {
            e.printStackTrace();
        }
        return hasNotchObj;
    }
}
