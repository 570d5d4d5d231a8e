/*
 * Sets a stream's volume to a fraction of its maximum, truncating toward zero: 0.5 of a 15-step
 * stream gives 7.
 */
package com.cysario.player.utils;

import android.media.AudioManager;

public class AudioUtil {
    public static final void setVolume(AudioManager audioManager, int streamType, float volume) {
        int streamVolume = (int) (audioManager.getStreamMaxVolume(streamType) * volume);
        audioManager.setStreamVolume(streamType, streamVolume, 0);
    }
}
