/*
 * Prints an AIR BitmapData through androidx PrintHelper. The arguments are read in order as the
 * bitmap, an orientation string and a job name, and a failure reading any of them is logged and
 * returns null. The pixels are copied into an ARGB_8888 Bitmap, channel-swapped by BitmapUtil and
 * handed to PrintHelper scaled to fit the page. On systems without print support, the call only
 * logs.
 */
package com.cysario.player.functions.print;

import android.graphics.Bitmap;

import androidx.print.PrintHelper;

import com.cysario.player.functions.AbstractFREFunction;
import com.cysario.player.utils.ARLog;
import com.cysario.facerecognition.utils.BitmapUtil;
import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

import java.nio.ByteBuffer;

public class PrintBitmapDataFunction extends AbstractFREFunction {
    private static final String LOG_TAG = PrintBitmapDataFunction.class.getName();
    /**
     * Kept as a field, so the last printed bitmap stays referenced after the call returns.
     */
    private Bitmap bitmap = null;

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        boolean supportsPrint = PrintHelper.systemSupportsPrint();
        ARLog.i(LOG_TAG, "try to print, system supports: " + supportsPrint);

        if (supportsPrint) {
            FREBitmapData fb;
            try {
                fb = (FREBitmapData) args[0];
            } catch (Exception e) {
                ARLog.logException(LOG_TAG, e);
                return null;
            }

            String orientationString;
            try {
                orientationString = args[1].getAsString();
            } catch (Exception e) {
                ARLog.logException(LOG_TAG, e);
                return null;
            }

            String jobName;
            try {
                jobName = args[2].getAsString();
            } catch (Exception e) {
                ARLog.logException(LOG_TAG, e);
                return null;
            }

            int orientation;
            // Any value other than "portrait", compared case-insensitively, selects landscape; for
            // example, "Landscape" and "auto" both print landscape.
            if (orientationString.equalsIgnoreCase("portrait")) {
                orientation = PrintHelper.ORIENTATION_PORTRAIT;
            } else {
                orientation = PrintHelper.ORIENTATION_LANDSCAPE;
            }

            if (fb != null) {
                try {
                    // acquire locks the BitmapData so getBits, width and height are valid until
                    // release, and the buffer is copied into the Bitmap before release.
                    fb.acquire();
                    ByteBuffer buffer = fb.getBits();
                    bitmap = Bitmap.createBitmap(fb.getWidth(), fb.getHeight(), Bitmap.Config.ARGB_8888);
                    bitmap.copyPixelsFromBuffer(buffer);
                    // fix RGB<->BGR
                    BitmapUtil.invertColorChannel(bitmap);

                    fb.release();
                } catch (Exception e) {
                    ARLog.logException(LOG_TAG, e);
                    return null;
                }
            } else {
                // Without a bitmap nothing is printed.
                return null;
            }

            // Each call creates a new PrintHelper bound to the AIR activity, and fit scaling keeps
            // the whole bitmap on the page.
            PrintHelper printHelper = new PrintHelper(context.getActivity());
            printHelper.setScaleMode(PrintHelper.SCALE_MODE_FIT);
            printHelper.setOrientation(orientation);
            printHelper.printBitmap(jobName, bitmap);
        } else {
            ARLog.i(LOG_TAG, "print not supported");
        }
        return null;
    }
}
