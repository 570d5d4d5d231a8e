/*
 * Copies the current frame of the player whose id is the first argument into a new AIR BitmapData
 * and returns it. Null is returned when the player has no frame or any step throws.
 */
package com.cysario.player.functions.nativevideo;

import android.graphics.Bitmap;

import com.cysario.player.exoplayer.ARExoPlayerDefault;
import com.cysario.player.functions.AbstractFREFunction;
import com.cysario.player.utils.ARLog;
import com.cysario.facerecognition.utils.BitmapUtil;
import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

public class NativeVideoGetBitmapFunction extends AbstractFREFunction {

    private static final String LOG_TAG = NativeVideoGetBitmapFunction.class.getName();

    @Override
    public FREObject call(FREContext freContext, FREObject[] freObjects) {
        // Stays null unless createExoBitmap returns a filled object.
        FREBitmapData freBitmapData = null;

        try {
            int arExoPlayerId = freObjects[0].getAsInt();
            freBitmapData = createExoBitmap(arExoPlayerId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return freBitmapData;
    }

    /**
     * Allocates BitmapData of the frame's width and height with transparency on, locks it, adjusts
     * the frame's colour channels and copies its pixels into the locked buffer.
     */
    private FREBitmapData createExoBitmap(int arExoPlayerId) {
        FREBitmapData freBitmapData = null;

        Bitmap bitmap = ARExoPlayerDefault.getInstance(arExoPlayerId).getBitmap();

        if (bitmap != null) {
            try {
                freBitmapData = FREBitmapData.newBitmapData(bitmap.getWidth(), bitmap.getHeight(), true, new Byte[]{0, 0, 0, 0});
                // acquire must come before getBits, since the pixel buffer is only reachable while
                // the data is locked.
                freBitmapData.acquire();
                // The channel change is made on the player's own bitmap before its pixels are
                // copied.
                BitmapUtil.invertColorChannel(bitmap);
                bitmap.copyPixelsToBuffer(freBitmapData.getBits());
                // release unlocks the data so the runtime can use it again.
                freBitmapData.release();
            } catch (Exception e) {
                e.printStackTrace();
                // A partly built object is dropped, so the caller sees null rather than an
                // incomplete image.
                freBitmapData = null;
            }
        } else {
            ARLog.d(LOG_TAG, "bitmap is null");
        }

        return freBitmapData;
    }
}
