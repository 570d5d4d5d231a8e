/*
 * Reports whether the UI mode is television, treating a missing UiModeManager as not a TV, and
 * logs the outcome on each call.
 */
package com.cysario.player.utils;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;

public class AndroidTVUtil {

    private static final String LOG_TAG = AndroidTVUtil.class.getName();

    public static boolean isTV(final Context context) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        if (uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            ARLog.d(LOG_TAG, "Running on a TV Device");
            return true;
        } else {
            ARLog.d(LOG_TAG, "Running on a non-TV Device");
            return false;
        }
    }
}
