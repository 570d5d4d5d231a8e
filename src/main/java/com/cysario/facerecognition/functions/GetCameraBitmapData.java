/*
 * Copies the latest camera image from Camera2Service into a new ActionScript BitmapData, then
 * calls updateImage after the copy. Returns null when no image is available or when anything
 * fails.
 */
package com.cysario.facerecognition.functions;

import com.cysario.facerecognition.Camera2Service;
import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

public class GetCameraBitmapData extends AbstractFREFunction {
    @Override
    public FREObject call(final FREContext context, FREObject[] args) {
        FREBitmapData data = null;

        if (Camera2Service.isImageAvailable()) {
            int w = Camera2Service.getImageWidth();
            int h = Camera2Service.getImageHeight();

            try {
                // The bitmap is created opaque with the camera's width and height and a fill
                // colour of four zero bytes. Its bits are overwritten right after.
                data = FREBitmapData.newBitmapData(
                        w,
                        h,
                        false,
                        new Byte[]{0, 0, 0, 0}
                );
                data.acquire();

                byte[] dataBuffer = convertBytes(w, h, Camera2Service.getImageBytes());
                // The converted array is exactly w*h*4 bytes, which matches the bitmap's 4 bytes
                // per pixel.
                data.getBits().put(dataBuffer);
                Camera2Service.updateImage();

                data.release();
            } catch (Exception e) {
                e.printStackTrace();
                // A failed bitmap is discarded, so the caller receives null rather than a partial
                // bitmap.
                data = null;
            }
        }

        return data;
    }

    /**
     * Expands packed 3-byte pixels into 4-byte pixels. For each pixel it swaps the first and third
     * bytes and appends opaque alpha. For example, input bytes r, g, b become b, g, r, 0xFF. The
     * input must hold at least w*h*3 bytes.
     */
    private byte[] convertBytes(int w, int h, byte[] rgb) {
        final byte alpha = (byte) 0xFF; // 100% alpha
        final byte[] argbData = new byte[w * h * 4];
        int iRGB = 0;
        // iARGB advances by 4 and iRGB by 3 per pixel, so both indexes stay on the same pixel.
        // Pixel 2 reads input 6..8 and writes output 8..11.
        for (int iARGB = 0; iARGB < argbData.length; ) {
            argbData[iARGB + 0] = rgb[iRGB + 2];
            argbData[iARGB + 1] = rgb[iRGB + 1];
            argbData[iARGB + 2] = rgb[iRGB + 0];
            argbData[iARGB + 3] = alpha;
            iARGB += 4;
            iRGB += 3;
        }
        return argbData;
    }
}
