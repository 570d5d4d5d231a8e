/*
 * Sets the media stream volume to a percentage sent from AIR. The value is clamped to 0 to 100,
 * scaled against the stream's maximum level, and applied with no UI flags.
 */
package com.cysario.player.functions;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

public class SoundLevelFunction extends AbstractFREFunction {
    @Override
    public FREObject call(FREContext freContext, FREObject[] freObjects) {
        // If reading the argument fails, percent stays 0 and the stream volume is set to zero.
        int percent = 0;

        try {
            percent = freObjects[0].getAsInt();
            if (percent < 0) {
                percent = 0;
            } else if (percent > 100) {
                percent = 100;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Activity activity = freContext.getActivity();
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        setVolume(audioManager, AudioManager.STREAM_MUSIC, percent);
        return null;
    }

    private void setVolume(AudioManager audioManager, int streamType, int percent) {
        int maxVol = audioManager.getStreamMaxVolume(streamType);
        // Integer math rounds down, so with a maximum of 15, 50 percent gives 15*50/100 = 7.
        audioManager.setStreamVolume(streamType, maxVol * percent / 100, 0);
    }
}
