/*
 * Holds music audio focus through the listener-based focus calls. It requests focus again on every
 * received broadcast and on every focus change, each time only while AIRViewTreeUtil reports no
 * web view.
 */
package com.cysario.player.kiosk.audio;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.cysario.player.utils.AIRViewTreeUtil;

public class AudioLockerReceiver extends AbstractAudioLockerReceiver {

    /**
     * Focus is tied to this listener object, so the same instance must go to both request and
     * abandon. Any change, including a loss, triggers a new request unless a web view exists.
     */
    private final AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
            if ( AIRViewTreeUtil.getInstance().getWebView() == null ) {
                requestAudio();
            }
        }
    };

    public AudioLockerReceiver(AudioManager audioManager) {
        super(audioManager);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ( AIRViewTreeUtil.getInstance().getWebView() == null ) {
            requestAudio();
        }
    }

    @Override
    public void requestAudio() {
        // Abandoning first drops this listener's earlier request, so each call starts from a fresh
        // request.
        mAudioManager.abandonAudioFocus(audioFocusChangeListener);
        mAudioManager.requestAudioFocus(
                audioFocusChangeListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN
        );
    }

    @Override
    public void releaseAudio() {
        mAudioManager.abandonAudioFocus(audioFocusChangeListener);
    }

}
