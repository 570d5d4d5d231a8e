/*
 * Pixel helpers that work in place. One swaps the red and blue channels of a Bitmap. The other two
 * repack 4-byte pixels as 3-byte RGB inside the same array, leaving stale bytes after the packed
 * data.
 */
package com.cysario.facerecognition.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

public class BitmapUtil {
    /**
     * Draws the bitmap onto a canvas backed by itself, through a colour matrix that takes red from
     * the input blue and blue from the input red and keeps green and alpha. The Canvas constructor
     * only accepts a mutable bitmap.
     */
    public static void invertColorChannel(Bitmap bitmap) {
        Paint paint = new Paint();
        ColorMatrix matrix = new ColorMatrix(new float[]{
                0, 0, 1, 0, 0,
                0, 1, 0, 0, 0,
                1, 0, 0, 0, 0,
                0, 0, 0, 1, 0
        });
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        paint.setColorFilter(filter);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(bitmap, 0, 0, paint);
    }

    /**
     * Drops every byte whose index is a multiple of 4 (the leading alpha) and moves the rest
     * forward, so ARGBARGB becomes RGBRGB in the first six bytes. The packed length is not
     * returned; for lengths that are a multiple of 4 it is three quarters of the input.
     */
    public static void bytesARGBToRGB(byte[] data) {
        int length = data.length;
        int pos = 0;
        for (int i = 0; i < length; i++) {
            if (i % 4 != 0) {
                data[pos] = data[i];
                pos++;
            }
        }
    }

    /**
     * Packs BGRA pixels into RGB in place and returns the packed byte count, so 16 input bytes
     * give 12. The array needs at least eight bytes, and its length must be a multiple of 4, or
     * the indexing runs past the end.
     */
    public static int bytesBGRAToRGB(byte[] data) {
        int length = data.length;
        // Done with the loop's formula, the first pixel would overwrite byte 0 before reading it
        // back as blue, so it is handled as a plain swap of bytes 0 and 2.
        byte tmp = data[2];
        data[2] = data[0];
        data[0] = tmp;

        // The second pixel goes to bytes 3 to 5. Its blue in byte 4 is saved first because byte 4
        // receives green before blue is written.
        tmp = data[6];
        byte blue = data[4];
        data[3] = tmp;
        data[4] = data[5];
        data[5] = blue;

        // the first two pixels are converted above; continue with the third
        int pos = 6;
        // From here the write position stays at or behind every byte still to be read (pos 6
        // against i 8, then 9 against 12), so no source byte is overwritten before it is used.
        for (int i = 8; i < length; i += 4) {
            data[pos++] = data[i + 2];
            data[pos++] = data[i + 1];
            data[pos++] = data[i];
        }
        return pos;
    }
}
