/*
 * Gives the same focus-holding behaviour as the listener-based receiver, using the
 * AudioFocusRequest API from Android 8. The constructor builds one GAIN request with media/music
 * attributes. That request is reused for every request and abandon call, and focus changes are
 * delivered through mHandler.
 */
package com.cysario.player.kiosk.audio;

import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Handler;

import com.cysario.player.utils.AIRViewTreeUtil;

public class AudioLockerReceiver8 extends AbstractAudioLockerReceiver {

    /**
     * A no-argument Handler binds to the constructing thread's Looper, which must exist, and focus
     * callbacks run on that thread.
     */
    private final Handler mHandler = new Handler();

    private AudioAttributes mAudioAttributes;
    private final AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener;
    private AudioFocusRequest mFocusRequest;

    public AudioLockerReceiver8(AudioManager audioManager) {
        super(audioManager);
        mAudioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();
        // Must be assigned before the request below is built, since the builder captures it into
        // the request.
        mAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
            public void onAudioFocusChange(int focusChange) {
                if ( AIRViewTreeUtil.getInstance().getWebView() == null ) {
                    requestAudio();
                }
            }
        };
        mFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                .setAudioAttributes(mAudioAttributes)
                .setOnAudioFocusChangeListener(mAudioFocusChangeListener, mHandler)
                .build();
    }

    @Override
    public void requestAudio() {
        // Abandoning the same request object first means repeated calls re-request focus from a
        // clean state.
        releaseAudio();
        mAudioManager.requestAudioFocus(mFocusRequest);
    }

    @Override
    public void releaseAudio() {
        mAudioManager.abandonAudioFocusRequest(mFocusRequest);
    }

}
