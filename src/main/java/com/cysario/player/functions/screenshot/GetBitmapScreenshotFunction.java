/*
 * Hands the last screenshot kept by ScreenshotManager to the AIR runtime as a BitmapData of the
 * same width and height. The pixels go into a mutable ARGB_8888 copy, pass through
 * BitmapUtil.invertColorChannel, and are then copied into the acquired BitmapData buffer; no
 * screenshot or any failure yields null.
 */
package com.cysario.player.functions.screenshot;

import android.graphics.Bitmap;

import com.cysario.player.functions.AbstractFREFunction;
import com.cysario.player.screenshot.ScreenshotManager;
import com.cysario.player.utils.ARLog;
import com.cysario.facerecognition.utils.BitmapUtil;
import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

public class GetBitmapScreenshotFunction extends AbstractFREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		FREBitmapData freData = null;
		Bitmap bitmap = ScreenshotManager.getInstance().getLastScreenshot();
		// No screenshot has been captured yet, so there is nothing to convert.
		if (bitmap == null)
			return null;
		ARLog.d("scnsh", "GetBitmapScreenshotFunction "+bitmap.getConfig().name());

		try {
			freData = FREBitmapData.newBitmapData(bitmap.getWidth(), bitmap.getHeight(), true, new Byte[] {0x00, 0x00, 0x00, 0x00});
			// The BitmapData must stay acquired while getBits is used and be released afterwards.
			freData.acquire();
            // The channel conversion runs on a copy before the copy to the buffer, because
            // copyPixelsToBuffer writes the pixels in their stored order; the kept screenshot stays.
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            BitmapUtil.invertColorChannel(bitmap);
			bitmap.copyPixelsToBuffer(freData.getBits());
			freData.release();
		} catch (Exception e) {
			try {
				// Release is attempted only if the BitmapData was created, and its own failure is
				// swallowed so the first exception is the one printed.
				if (freData != null) freData.release();
			} catch (Exception ignored) {
			}
			freData = null;
			e.printStackTrace();
		}

		return freData;
	}
}
