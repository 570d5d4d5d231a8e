/*
 * Helpers that turn bitmaps into compressed bytes, optionally downscaled to fit a bounding box,
 * and that take screenshots of an app view or, through su and screencap, of the whole screen.
 */
package com.cysario.player.screenshot;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.cysario.player.CoreANE;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;

public class ScreenshotUtil {

    /**
     * Recycles the bitmap passed in, so the caller must not use it afterwards.
     */
    public static byte[] compress(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        ByteArrayOutputStream outstr = new ByteArrayOutputStream();
        bitmap.compress(format, quality, outstr);
        bitmap.recycle();
        return outstr.toByteArray();
    }

    /**
     * Fits the bitmap inside maxWidth by maxHeight while keeping its aspect ratio. For example,
     * 1920x1080 with a 960x960 box gives scales 0.5 and 0.889. The smaller one, 0.5, yields
     * 960x540. A 0 bound gives a scale of 0 and falls back to the unscaled image. For example,
     * maxWidth 0 with maxHeight 500 compresses the original 1920x1080.
     */
    public static byte[] compressScaledMaxSize(Bitmap bitmap, Bitmap.CompressFormat format, int quality, int maxWidth, int maxHeight) {

        float width = bitmap.getWidth();
        float height = bitmap.getHeight();

        if((maxWidth == 0 && maxHeight == 0) || (maxWidth >= width && maxHeight >= height)) {
            return compress(bitmap, format, quality);
        } else {

            float scaleWidth = ((float) maxWidth) / width;
            float scaleHeight = ((float) maxHeight) / height;

            float scale = Math.min(scaleWidth, scaleHeight);

            int newWidth = Math.round(width * scale);
            int newHeight = Math.round(height * scale);

            if (newWidth == 0 || newHeight == 0) {
                return compress(bitmap, format, quality);
            } else {

                // create a bitmap with the new dimensions
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
                // Only the scaled copy is recycled here. The original bitmap is left to the caller
                // on this path.
                return compress(scaledBitmap, format, quality);
            }
        }
    }

    public static Bitmap takeApplicationScreenshot(Activity activity) {
        // Returns null for a null activity. Otherwise it captures the window's whole decor view.
        return activity == null ? null : takeApplicationScreenshot(activity.getWindow().getDecorView().getRootView());
    }

    public static Bitmap takeApplicationScreenshot(View v) {
        v.setDrawingCacheEnabled(true);
        v.buildDrawingCache();
        // The drawing cache is copied before it is disabled, because disabling releases the cached
        // bitmap.
        Bitmap b = Bitmap.createBitmap(v.getDrawingCache());
        v.setDrawingCacheEnabled(false);
        return b;
    }

    public static Bitmap takeRootScreenshot() {

        Bitmap bitmap = null;

        try {
            // Writes the screencap command to su's stdin. Closing the stream ends the shell's
            // input, and waitFor ensures the file is complete before it is decoded. The file lies
            // in the app's own cache, which other apps cannot read. Returns null on any failure.
            Process sh = Runtime.getRuntime().exec("su", null, null);
            OutputStream os = sh.getOutputStream();
            String filePath = CoreANE.getInstance().getApplicationContext().getCacheDir() + "/img.png";
            os.write(("/system/bin/screencap" + " -p " + filePath).getBytes("ASCII"));
            os.flush();
            os.close();
            sh.waitFor();

            // decodeFile returns null if screencap wrote nothing. The file is removed after
            // decoding.
            bitmap = BitmapFactory.decodeFile(filePath);
            File file = new File(filePath);
            file.delete();

        } catch (Exception e) {

            e.printStackTrace();
        }

        return bitmap;
    }
}
