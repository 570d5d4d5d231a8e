/*
 * Returns the bottom edge of the window's visible display frame, taken as the soft keyboard's top,
 * to AIR. The height function's result equals the decor view height minus this value.
 */
package com.cysario.player.functions.keyboard;

import android.graphics.Rect;
import android.view.View;

import com.cysario.player.functions.AbstractFREFunction;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class SoftKeyboardYFunction extends AbstractFREFunction {

    @Override
    public FREObject call(FREContext freContext, FREObject[] freObjects) {
        Rect r = new Rect();
        View rootView = freContext.getActivity().getWindow().getDecorView();

        rootView.getWindowVisibleDisplayFrame(r);
        // For example, if the visible frame ends at 1100, the keyboard's y is reported as 1100.
        int y = r.bottom;

        FREObject result = null;
        try {
            result = FREObject.newObject(y);
        } catch (FREWrongThreadException e) {
            e.printStackTrace();
        }
        return result;
    }
}
