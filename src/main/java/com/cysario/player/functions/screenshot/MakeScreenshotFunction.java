/*
 * Starts an asynchronous screenshot and tells ActionScript through a "screenshotReady" status
 * event once it is captured. Each call cancels the timer and removes the listener left in static
 * fields by the previous call, so only the newest request is answered. If the display is off, it
 * is turned on, the capture waits three seconds, and the display is turned off again when the
 * capture arrives. The call itself always returns null.
 */
package com.cysario.player.functions.screenshot;

import android.graphics.Bitmap;

import com.cysario.player.functions.AbstractFREFunction;
import com.cysario.player.screenshot.IScreenshotManagerListener;
import com.cysario.player.screenshot.ScreenshotManager;
import com.cysario.player.utils.ARLog;
import com.cysario.player.utils.DisplayUtil;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

import java.util.Timer;
import java.util.TimerTask;

public class MakeScreenshotFunction extends AbstractFREFunction {

	private static final String BITMAP_EVENT = "bitmap";
	private static final String BYTE_EVENT = "byte";

	/**
	 * Static so that a later call can cancel a delayed capture still pending from an earlier call.
	 */
	private static Timer mTimer;
	private static IScreenshotManagerListener mScreenshotManagerListener;

	@Override
	public FREObject call(final FREContext context, final FREObject[] args) {

		if (mTimer != null) {
			mTimer.cancel();
		}
		mTimer = new Timer();

		try {
			final ScreenshotManager screenshotManager = ScreenshotManager.getInstance();
			if (mScreenshotManagerListener != null) {
				screenshotManager.removeScreenshotManagerListener(mScreenshotManagerListener);
			}

			final boolean needTurnOffScreen = DisplayUtil.getDisplayState(context.getActivity()) == DisplayUtil.DISPLAY_STATE_OFF;

			if (needTurnOffScreen) {
				DisplayUtil.turnOn(context.getActivity());
			}

			screenshotManager.addScreenshotManagerListener(mScreenshotManagerListener = new IScreenshotManagerListener() {

				@Override
				public void onCapture(Bitmap bitmap, int format) {
					ARLog.d("scnsh", "type: " + format);
					String type = null;
					// Format 0 becomes the "bitmap" level and every other format becomes "byte";
					// this string is the level of the status event.
					switch (format) {
					case 0:
						type = BITMAP_EVENT;
						break;

					default:
						type = BYTE_EVENT;
						break;
					}

					// The listener removes itself, so one request produces one event.
					screenshotManager.removeScreenshotManagerListener(this);
					try {
						context.dispatchStatusEventAsync("screenshotReady", type);
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (needTurnOffScreen) {
						DisplayUtil.turnOff(context.getActivity());
					}
				}
			});

			if (needTurnOffScreen) {
				// give the display time to wake up before capturing
				mTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						screenshotManager.takeScreenshot(context.getActivity(), 2);
					}
				}, 3000);
			} else {
				screenshotManager.takeScreenshot(context.getActivity(), 2);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// On failure ActionScript still receives the event, with "null" as its level.
			context.dispatchStatusEventAsync("screenshotReady", "null");
		}

		return null;
	}
}
