/*
 * Copies an ActionScript bitmap's bits into a reusable static buffer. It prepares the frame size
 * and passes the bytes to processFrameFormat as FORMAT_BGRA. The second argument's integer is
 * passed as the first argument of processFrameFormat, and the call always returns null.
 */
package com.cysario.facerecognition.functions;

import com.cysario.facerecognition.FaceRecognition;
import com.cysario.facerecognition.FaceRecognitionANE;
import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

import java.nio.ByteBuffer;

public class ProcessBitmapFunction extends AbstractFREFunction {
    /**
     * Static, so one buffer is shared by all instances and overwritten on each call.
     */
    private static byte[] mTmpBytes;

    @Override
    public FREObject call(final FREContext context, final FREObject[] args) {
        ByteBuffer bytesBuffer = null;
        byte[] bytes = null;
        int width = 0;
        int height = 0;
        int imageFormat = 0;

        try {
            FREBitmapData bitmapData = (FREBitmapData) args[0];
            imageFormat = args[1].getAsInt();
            // A null bitmap leaves bytesBuffer null, and the guard below returns before any
            // processing.
            if (bitmapData != null) {
                bitmapData.acquire();
                bytesBuffer = bitmapData.getBits();
                width = bitmapData.getWidth();
                height = bitmapData.getHeight();
                // The bits are valid only until release.
                bytes = checkoutBytes(bytesBuffer.remaining());
                bytesBuffer.get(bytes, 0, bytes.length);
                bitmapData.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        if (bytesBuffer == null) return null;

        // prepareFrameSize is called with the same width and height just before each frame is
        // processed.
        FaceRecognitionANE.getInstance().getFaceRecognition().prepareFrameSize(width, height);
        FaceRecognitionANE.getInstance().getFaceRecognition().processFrameFormat(imageFormat, bytes, width, height, FaceRecognition.FORMAT_BGRA);

        return null;
    }

    /**
     * Reuses the array when the size matches and reallocates otherwise. For example, two 640x480
     * bitmaps in a row reuse one 1,228,800-byte array.
     */
    private static byte[] checkoutBytes(int size) {
        if (mTmpBytes == null
                || mTmpBytes.length != size) {
            mTmpBytes = new byte[size];
        }
        return mTmpBytes;
    }
}
