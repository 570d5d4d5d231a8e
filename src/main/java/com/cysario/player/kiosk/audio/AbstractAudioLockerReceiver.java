/*
 * Base broadcast receiver whose onReceive calls requestAudio, which does nothing here. Subclasses
 * override requestAudio and releaseAudio with audio-focus calls. getIntent builds the filter to
 * register the receiver with: headset plug when headphones are flagged, otherwise audio becoming
 * noisy.
 */
package com.cysario.player.kiosk.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

public abstract class AbstractAudioLockerReceiver extends BroadcastReceiver {

    protected final AudioManager mAudioManager;

    public AbstractAudioLockerReceiver(AudioManager audioManager) {
        this.mAudioManager = audioManager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        requestAudio();
    }

    /**
     * Defaults to no headphones, so this returns the ACTION_AUDIO_BECOMING_NOISY filter.
     */
    public IntentFilter getIntent() {
        return getIntent(false);
    }

    public IntentFilter getIntent(boolean hasHeadphones) {
        if (hasHeadphones) {
            return new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        } else {
            return new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        }
    }

    public void requestAudio() {
    }

    public void releaseAudio() {
    }

}
