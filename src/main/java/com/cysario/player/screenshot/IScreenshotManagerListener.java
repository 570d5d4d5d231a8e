/*
 * Contract for receiving a captured bitmap together with an int display number.
 */
package com.cysario.player.screenshot;

import android.graphics.Bitmap;

public interface IScreenshotManagerListener {
    void onCapture(final Bitmap bitmap, final int displayNumber);
}
