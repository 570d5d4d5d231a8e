// Stand-in for the native FFmpeg player IjkMediaPlayer (not served by any registry): the members
// that IJKPlayer calls, handing the playing on to media3 ExoPlayer on the main looper, so its
// events come from the media it plays. Like the native player it takes calls from any thread.
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.Tracks;
import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.ExoPlayer;

import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.function.Supplier;

public class IjkMediaPlayer {
    public interface OnErrorListener {
        boolean onError(IjkMediaPlayer mp, int what, int extra);
    }

    public interface OnPreparedListener {
        void onPrepared(IjkMediaPlayer mp);
    }

    public interface OnCompletionListener {
        void onCompletion(IjkMediaPlayer mp);
    }

    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(IjkMediaPlayer mp, int width, int height, int sarNum, int sarDen);
    }

    private final ExoPlayer player;
    private OnErrorListener onErrorListener;
    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;
    private MediaItem mediaItem;
    private boolean prepared;

    public IjkMediaPlayer() {
        player = new ExoPlayer.Builder(applicationContext()).setLooper(Looper.getMainLooper()).build();
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                if (state == Player.STATE_READY && !prepared) {
                    prepared = true;
                    if (onPreparedListener != null) onPreparedListener.onPrepared(IjkMediaPlayer.this);
                } else if (state == Player.STATE_ENDED && onCompletionListener != null) {
                    onCompletionListener.onCompletion(IjkMediaPlayer.this);
                }
            }

            /** The size comes from the file's video track once it is read, as FFmpeg's probe gives it. */
            @Override
            public void onTracksChanged(Tracks tracks) {
                for (Tracks.Group group : tracks.getGroups()) {
                    Format format = group.getMediaTrackGroup().getFormat(0);
                    if (group.getType() == C.TRACK_TYPE_VIDEO && format.width > 0 && onVideoSizeChangedListener != null) {
                        // This stub always reports a sample aspect ratio of 1:1, unlike
                        // IjkMediaPlayer, which passes the ratio read from the stream; it also
                        // reports only the first video group's size, and only when the tracks
                        // change.
                        onVideoSizeChangedListener.onVideoSizeChanged(IjkMediaPlayer.this, format.width, format.height, 1, 1);
                        return;
                    }
                }
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                // as Android's MediaPlayer: an error that its listener does not handle completes the playing
                boolean handled = onErrorListener != null && onErrorListener.onError(IjkMediaPlayer.this, 1, error.errorCode);
                if (!handled && onCompletionListener != null) onCompletionListener.onCompletion(IjkMediaPlayer.this);
            }
        });
    }

    /**
     * The IjkMediaPlayer library's constructor takes no Context, but this stub needs one for
     * ExoPlayer and gets the running application through reflection, so it throws
     * IllegalStateException when there is no application.
     */
    private static Context applicationContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        mediaItem = MediaItem.fromUri(path);
    }

    public void prepareAsync() throws IllegalStateException {
        prepared = false;
        onPlayer(() -> {
            player.setMediaItem(mediaItem);
            player.prepare();
        });
    }

    public void start() throws IllegalStateException {
        onPlayer(() -> player.setPlayWhenReady(true));
    }

    public void pause() throws IllegalStateException {
        onPlayer(() -> player.setPlayWhenReady(false));
    }

    public void stop() throws IllegalStateException {
        onPlayer(player::stop);
    }

    public void reset() {
        onPlayer(player::clearMediaItems);
        prepared = false;
    }

    public void release() {
        onPlayer(player::release);
    }

    public void seekTo(long msec) throws IllegalStateException {
        onPlayer(() -> player.seekTo(msec));
    }

    public long getCurrentPosition() {
        return onPlayer(player::getCurrentPosition);
    }

    /** The duration in milliseconds, 0 while unknown. */
    public long getDuration() {
        long duration = onPlayer(player::getDuration);
        return duration == C.TIME_UNSET ? 0 : duration;
    }

    public void setVolume(float leftVolume, float rightVolume) {
        // This stub ignores rightVolume and applies leftVolume to the whole output, unlike
        // IjkMediaPlayer, which takes a separate volume for each channel.
        onPlayer(() -> player.setVolume(leftVolume));
    }

    public void setAudioStreamType(int streamType) {
        onPlayer(() -> player.setAudioAttributes(new AudioAttributes.Builder()
            .setUsage(Util.getAudioUsageForStreamType(streamType))
            .setContentType(Util.getAudioContentTypeForStreamType(streamType))
            .build(), false));
    }

    public void setDisplay(SurfaceHolder holder) {
        onPlayer(() -> player.setVideoSurface(holder == null ? null : holder.getSurface()));
    }

    private void onPlayer(Runnable call) {
        onPlayer(() -> {
            call.run();
            return null;
        });
    }

    /** Runs the call on ExoPlayer's thread, the main looper, waiting for it from another thread. */
    private <T> T onPlayer(Supplier<T> call) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return call.get();
        }
        FutureTask<T> task = new FutureTask<>(call::get);
        new Handler(Looper.getMainLooper()).post(task);
        try {
            return task.get();
        } catch (InterruptedException | ExecutionException e) {
            throw new IllegalStateException(e);
        }
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }
}
