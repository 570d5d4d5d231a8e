/*
 * Returns the last screenshot as PNG bytes in an AIR ByteArray, scaled by ScreenshotUtil to fit
 * within 640 by 640 at quality 100. Null comes back when there is no screenshot, when compression
 * yields nothing, or when filling the ByteArray fails.
 */
package com.cysario.player.functions.screenshot;

import android.graphics.Bitmap;

import com.cysario.player.functions.AbstractFREFunction;
import com.cysario.player.screenshot.ScreenshotManager;
import com.cysario.player.screenshot.ScreenshotUtil;
import com.cysario.player.utils.ARLog;
import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

public class GetByteScreenshotFunction extends AbstractFREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		FREByteArray freData = null;
		ARLog.d("scnsh", "GetByteScreenshotFunction");
		Bitmap bitmap = ScreenshotManager.getInstance().getLastScreenshot();

		if (bitmap == null)
			return null;

		// compress recycles what it is given: a copy keeps the screenshot for later calls
		byte[] pngBytes = ScreenshotUtil.compressScaledMaxSize(bitmap.copy(Bitmap.Config.ARGB_8888, false), Bitmap.CompressFormat.PNG, 100, 640, 640);

		if (pngBytes == null)
			return null;

		try {
			freData = FREByteArray.newByteArray();
			// The length is set before acquire so that the buffer from getBytes has room for the
			// whole PNG.
			freData.setLength(pngBytes.length);
			freData.acquire();
			freData.getBytes().put(pngBytes);
			freData.release();
		} catch (Exception e) {
			freData = null;
			e.printStackTrace();
		}

		return freData;
	}
}
