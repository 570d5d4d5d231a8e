package com.cysario.player.functions;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

/**
 * Hides the soft keyboard of the main activity's window.
 */
public class HideSoftKeyboardFunction extends AbstractFREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        Activity activity = context.getActivity();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
        return null;
    }
}
