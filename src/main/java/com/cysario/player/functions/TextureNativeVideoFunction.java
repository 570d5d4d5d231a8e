/*
 * Passes video commands from AIR to the ARExoPlayerSurface singleton. The only argument is an
 * array: element 0 names the command and later elements carry its parameters. isAvailable and
 * getCurrentTime return values, while every other command returns null, as does any exception,
 * which is only printed. The videoTexture command stores the AIR texture so that a later
 * videoTextureDimensions call sizes that same texture.
 */
package com.cysario.player.functions;

import android.app.Activity;

import com.cysario.player.exoplayer.ARExoPlayerSurface;
import com.cysario.player.utils.AIRUtil;
import com.cysario.player.utils.ARLog;
import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

public class TextureNativeVideoFunction extends AbstractFREFunction {

	private static final String LOG_TAG = TextureNativeVideoFunction.class.getCanonicalName();

	/**
	 * Stays null until a videoTexture command arrives, and is then reused by
	 * videoTextureDimensions.
	 */
	private FREObject videoTexture;

	public TextureNativeVideoFunction() {
		super();
	}

	@Override
	public FREObject call(FREContext freContext, FREObject[] arg) {
		try {
			// If the argument is not an array, the cast throws; the catch prints the error and the
			// call returns null.
			FREArray arrayParam = (FREArray) arg[0];
			String command = arrayParam.getObjectAt(0).getAsString();
			ARLog.d(LOG_TAG, "command: " + command);

			// Commands are matched exactly and case-sensitively; an unrecognised command falls
			// through and returns null with no effect.
			if (command.equals("isAvailable")) {
				return FREObject.newObject(ARExoPlayerSurface.getInstance().isAvailable());
				
			} else if (command.equals("prepare")) {
				Activity activity = freContext.getActivity();
				// Without an activity, prepare is skipped entirely and the filename is never read.
				if (activity != null) {
					ARExoPlayerSurface.getInstance().setActivity(activity);
					String filename = arrayParam.getObjectAt(1).getAsString();
					ARExoPlayerSurface.getInstance().prepare(filename);
				}

			} else if (command.equals("play")) {
				ARExoPlayerSurface.getInstance().play();
				
			} else if (command.equals("stop")) {
				ARExoPlayerSurface.getInstance().stop();
				
			} else if (command.equals("setPaused")) {
				Boolean isPaused = arrayParam.getObjectAt(1).getAsBool();
				ARExoPlayerSurface.getInstance().setPaused(isPaused);
				
			} else if (command.equals("setVolume")) {
				// The volume and seek time are converted through AIRUtil helpers rather than the
				// FREObject getters used for other parameters.
				float volume = AIRUtil.floatValue(arrayParam.getObjectAt(1));
				ARExoPlayerSurface.getInstance().setVolume(volume);
				
			} else if (command.equals("seek")) {
				long time = AIRUtil.longValue(arrayParam.getObjectAt(1));
				ARExoPlayerSurface.getInstance().seekTo(time);
				
			} else if (command.equals("release")) {
				ARExoPlayerSurface.getInstance().release();
				
			} else if (command.equals("getCurrentTime")) {
				return FREObject.newObject(ARExoPlayerSurface.getInstance().getCurrentTime());

			} else if (command.equals("videoTexture")) {
				this.videoTexture = arrayParam.getObjectAt(1);
				// The AIR context supplies the native surface for this texture, and the player is
				// then pointed at it.
				ARExoPlayerSurface.getInstance().setSurface(freContext.getSurfaceFromVideoTexture(videoTexture));
				
			} else if (command.equals("videoTextureDimensions")) {
				int width = arrayParam.getObjectAt(1).getAsInt();
				int height = arrayParam.getObjectAt(2).getAsInt();
				freContext.setVideoTextureDimensions(videoTexture, width, height);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
