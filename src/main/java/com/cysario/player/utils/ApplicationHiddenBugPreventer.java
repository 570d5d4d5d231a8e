/*
 * On devices identified as POLAR, listens for display changes and calls
 * CoreANE.activateApplication whenever a changed display reports STATE_ON. exit unregisters the
 * listener stored in the static field.
 */
package com.cysario.player.utils;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.view.Display;

import com.cysario.player.CoreANE;

public class ApplicationHiddenBugPreventer {

    private static DisplayManager.DisplayListener displayListener;

    public static void init(Context context) {
        // The listener is installed only on POLAR devices. On every other model this
        // class does nothing.
        if(KnownDeviceModels.identify() == KnownDeviceModels.POLAR) {
            DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
            displayListener = new DisplayManager.DisplayListener() {
                @Override
                public void onDisplayAdded(int displayId) { }

                @Override
                public void onDisplayRemoved(int displayId) { }

                @Override
                public void onDisplayChanged(int displayId) {
                    Display display = displayManager.getDisplay(displayId);
                    // A display that no longer exists counts as STATE_UNKNOWN, so it triggers no
                    // activation.
                    if ((display != null ? display.getState() : Display.STATE_UNKNOWN) == Display.STATE_ON ) {
                        CoreANE.getInstance().activateApplication();
                    }
                }
            };

            // A null handler delivers callbacks on the calling thread's looper.
            displayManager.registerDisplayListener(displayListener, null);
        }
    }

    public static void exit(Context context) {
        if(displayListener != null) {
            DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
            displayManager.unregisterDisplayListener(displayListener);

            // Clearing the field makes a second exit call do nothing.
            displayListener = null;
        }
    }
}
