/*
 * Copies an ActionScript bitmap's pixels and converts them from ARGB to RGB in place. It then
 * starts asynchronous processing with processImageAsync and returns null. The resulting faces are
 * read separately through FaceRecognition's getAsyncProcessedImageFaces.
 */
package com.cysario.facerecognition.functions;

import com.cysario.facerecognition.FaceRecognition;
import com.cysario.facerecognition.FaceRecognitionANE;
import com.cysario.facerecognition.utils.BitmapUtil;
import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

import java.nio.ByteBuffer;

public class ProcessImageAsyncFunction extends AbstractFREFunction {
    @Override
    public FREObject call(final FREContext context, FREObject[] args) {
        ByteBuffer bytesBuffer = null;
        byte[] bytesARGB = null;
        int width = 0;
        int height = 0;

        try {
            FREBitmapData bitmapData = (FREBitmapData) args[0];
            // A null bitmap leaves bytesBuffer null, so the guard below returns without starting
            // any processing.
            if (bitmapData != null) {
                bitmapData.acquire();
                bytesBuffer = bitmapData.getBits();
                width = bitmapData.getWidth();
                height = bitmapData.getHeight();
                // Copies all bitmap bits while they are valid, before release.
                bytesARGB = FaceRecognition.checkoutImageChannelByteBuffer(bytesBuffer.remaining());
                bytesBuffer.get(bytesARGB, 0, bytesARGB.length);
                bitmapData.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        if (bytesBuffer == null) return null;
        try {
            // Converts the copied bits from ARGB to RGB in the same array.
            BitmapUtil.bytesARGBToRGB(bytesARGB);
            // The converted array is the one returned by checkoutImageChannelByteBuffer, passed
            // as-is with the bitmap's width and height.
            FaceRecognitionANE.getInstance().getFaceRecognition().processImageAsync(bytesARGB, width, height);
        } catch (Exception e) {
            // Errors in conversion or in starting processing are printed, and the call still
            // returns null.
            e.printStackTrace();
        }

        return null;
    }
}
