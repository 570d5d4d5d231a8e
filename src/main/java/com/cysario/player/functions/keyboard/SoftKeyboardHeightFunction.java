/*
 * Measures the soft keyboard's height as the part of the window's decor view that lies below the
 * visible display frame. The result is returned as an integer FREObject.
 */
package com.cysario.player.functions.keyboard;

import android.graphics.Rect;
import android.view.View;

import com.cysario.player.functions.AbstractFREFunction;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class SoftKeyboardHeightFunction extends AbstractFREFunction {

    @Override
    public FREObject call(FREContext freContext, FREObject[] freObjects) {
        Rect r = new Rect();
        View rootView = freContext.getActivity().getWindow().getDecorView();

        rootView.getWindowVisibleDisplayFrame(r);
        // For example, a decor view 1920 high with a visible frame bottom of 1100 gives 820. When
        // the frame reaches the view's bottom, the result is 0.
        int height = rootView.getHeight() - r.bottom;

        FREObject result = null;
        try {
            result = FREObject.newObject(height);
        } catch (FREWrongThreadException e) {
            e.printStackTrace();
        }
        return result;
    }
}
