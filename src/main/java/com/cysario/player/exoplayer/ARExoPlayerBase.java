/*
 * Wraps one ExoPlayer for a player slot identified by an int id and reports its lifecycle as
 * status strings through CoreANE's FRE context. prepare builds the player lazily through
 * getPlayer, loads a URI and starts playback; listener callbacks then track readiness, video
 * format and first frame and send metaData, preloadComplete, complete, seek, stopped or error
 * events. When the CoreANE runtime is in background mode, player calls are posted to the
 * activity's UI thread and the caller blocks until they have run; otherwise they run inline. The
 * active flag gates play, seekTo and the listener reactions, and setActivity must come before
 * anything builds the player.
 */
package com.cysario.player.exoplayer;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.DecoderReuseEvaluation;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.LoadControl;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.mediacodec.MediaCodecInfo;
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector;
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil;
import androidx.media3.exoplayer.source.LoadEventInfo;
import androidx.media3.exoplayer.source.MediaLoadData;

import com.cysario.player.CoreANE;
import com.cysario.player.utils.ARLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ARExoPlayerBase {
    protected static final String LOG_TAG = ARExoPlayerBase.class.getName();

    /**
     * Read only when getPlayerInternal builds a new player, so later changes wait for release and
     * a fresh build. With loadBufferForPlaybackMs at 0 the other three buffer values are ignored
     * and the library defaults apply.
     */
    public static boolean rendererPrewarmingEnabled = false;
    public static boolean codecSelectorEnabled = false;
    public static int loadBufferMinMs = 0;
    public static int loadBufferMaxMs = 0;
    public static int loadBufferForPlaybackMs = 0;
    public static int loadBufferForPlaybackAfterRebufferMs = 0;

    protected int id;
    /**
     * Starts at -1 and is overwritten only on STATE_READY; checkMetaReady treats zero or below as
     * a failed load.
     */
    private long videoDuration = -1;
    protected Activity activity;
    protected ExoPlayer player;
    protected boolean prepared = false;
    /**
     * prepared and formatReady are set by two independent callbacks; checkMetaReady reports
     * metadata only once both are true, whichever arrives last.
     */
    protected boolean formatReady = false;
    protected boolean firstFrameRendered = false;
    protected MediaItem mediaItem;
    private Player.Listener playerListener;
    private AnalyticsListener playerAnalyticsListener;
    /**
     * Set by prepare and cleared at the end of stop. While false, listener reactions are skipped,
     * so late events from a stopped player are dropped.
     */
    protected boolean active = false;
    protected int videoWidth = 0;
    protected int videoHeight = 0;

    public ARExoPlayerBase(int id) {
        this.id = id;
    }

    /**
     * By default preloadComplete goes out as soon as the first frame is drawn; subclasses override
     * this to move that event.
     */
    protected void onRenderedFirstFrame() {
        dispatchStatusEventAsync("preloadComplete");
    }

    /**
     * Empty hooks, called after a metaData event and on every transition to STATE_READY;
     * subclasses fill them in.
     */
    protected void onMetadata() {

    }

    protected void onPrepared() {

    }

    /**
     * Ignored until prepare has run. It only sets play-when-ready, so playback begins once the
     * player is ready.
     */
    public void play() {
        if (!active) return;

        Log.d(LOG_TAG, "play");
        onPlayerThread(() -> getPlayer().setPlayWhenReady(true));
    }

    /**
     * Ignored while a source is active, so a second prepare needs a stop first. The flags are
     * reset and active set before getPlayer, because the listeners it attaches discard callbacks
     * unless active is true.
     */
    public void prepare(String url) {
        if (active) return;

        firstFrameRendered = false;
        prepared = false;
        formatReady = false;
        active = true;

        Log.d(LOG_TAG, "prepare " + url);

        mediaItem = MediaItem.fromUri(url);
        // Builds the player and attaches listeners if none exists yet; in background mode this
        // already blocks once on the UI thread.
        getPlayer();

        if (CoreANE.getInstance().isRuntimeInBackgroundMode()) {
            // Run on the UI thread and block until it has finished
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    player.setMediaItem(mediaItem);
                    player.prepare();
                    player.play();

                    synchronized (this) {
                        this.notify();
                    }
                }
            };

            // Holding r's lock before posting means the UI thread cannot reach notify until wait
            // has released that lock, so the wakeup cannot be lost even if the posted work
            // finishes at once.
            synchronized (r) {
                activity.runOnUiThread(r);
                try {
                    r.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } else {
            player.setMediaItem(mediaItem);
            player.prepare();
            player.play();
        }
    }

    /**
     * Stops first, then detaches both listeners and releases the player on the player thread. The
     * listener objects are kept, so a later getPlayer builds a new player and reattaches the same
     * ones.
     */
    public void release() {
        Log.d(LOG_TAG, "release " + player);

        stop();

        onPlayerThread(() -> {
            if (player != null) {
                if (playerListener != null) player.removeListener(playerListener);
                if (playerAnalyticsListener != null) player.removeAnalyticsListener(playerAnalyticsListener);
                player.release();
                player = null;
            }
        });
    }

    /**
     * The player lives on the UI thread, and ExoPlayer only takes calls there: in background mode
     * the work is posted to it and this waits until it has run.
     */
    private void onPlayerThread(final Runnable work) {
        if (!CoreANE.getInstance().isRuntimeInBackgroundMode()) {
            work.run();
            return;
        }
        Runnable r = new Runnable() {
            @Override
            public void run() {
                work.run();
                synchronized (this) {
                    this.notify();
                }
            }
        };
        synchronized (r) {
            activity.runOnUiThread(r);
            try {
                r.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates the player on demand, on the UI thread in background mode, then returns the field;
     * an existing player is returned without a rebuild.
     */
    public ExoPlayer getPlayer() {
        if (CoreANE.getInstance().isRuntimeInBackgroundMode()) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    getPlayerInternal();
                    synchronized (this) {
                        this.notify();
                    }
                }
            };

            synchronized (r) {
                activity.runOnUiThread(r);
                try {
                    r.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } else {
            getPlayerInternal();
        }

        return player;
    }

    private ExoPlayer getPlayerInternal() {
        Context context = getApplicationContext();

        if (player == null) {
            DefaultRenderersFactory renderersFactory;
            if (codecSelectorEnabled) {
                ARLog.d(LOG_TAG, "reverse decoders");
                renderersFactory = new DefaultRenderersFactory(context).setEnableDecoderFallback(true)
                        .setMediaCodecSelector(new MediaCodecSelector() {
                            @Override
                            public List<MediaCodecInfo> getDecoderInfos(String mimeType, boolean requiresSecureDecoder, boolean requiresTunnelingDecoder) throws MediaCodecUtil.DecoderQueryException {
                                // Starts from the library's default ranking and changes the order
                                // only for H.264.
                                List<MediaCodecInfo> decoders = MediaCodecSelector.DEFAULT.getDecoderInfos(mimeType, requiresSecureDecoder, requiresTunnelingDecoder);
                                // Prefer the last listed H.264 decoder
                                if (MimeTypes.VIDEO_H264.equals(mimeType) && decoders.size() > 0) {
                                    // Copied before reversing so the default selector's list is
                                    // not reordered in place. For example decoders [A, B, C]
                                    // become [C, B, A]: C is tried first, and with decoder
                                    // fallback on the others are still tried if it fails.
                                    decoders = new ArrayList<>(decoders);
                                    Collections.reverse(decoders);
                                }
                                return decoders;
                            }
                        });
            } else {
                renderersFactory = new DefaultRenderersFactory(context).setEnableDecoderFallback(true);
            }
            LoadControl loadControl;
            // For a nonzero value such as 2500, all four static values go to setBufferDurationsMs
            // in the order min, max, for playback, after rebuffer.
            if (loadBufferForPlaybackMs == 0) {
                loadControl = new DefaultLoadControl.Builder().build();
            } else {
                loadControl = new DefaultLoadControl.Builder().setBufferDurationsMs(loadBufferMinMs, loadBufferMaxMs, loadBufferForPlaybackMs, loadBufferForPlaybackAfterRebufferMs).build();
            }

            // Prewarming is switched on through the renderers factory, so it has to be set before
            // the player is built on the next line.
            if (rendererPrewarmingEnabled) {
                renderersFactory.experimentalSetEnableMediaCodecVideoRendererPrewarming(true);
            }

            player = new ExoPlayer.Builder(context).setLoadControl(loadControl).setRenderersFactory(renderersFactory).build();

            // Created once per instance and reused across release and rebuild.
            if (playerListener == null) {
                playerListener = new Player.Listener() {
                    @Override
                    public void onPlayerError(PlaybackException error) {
                        Player.Listener.super.onPlayerError(error);

                        if (!active) return;
                        ARLog.d(LOG_TAG, "onPlayerError " + error);
                        error.printStackTrace();
                        // The player is stopped before the error is dispatched, so active is
                        // already false when the receiver gets the event.
                        stop();
                        dispatchStatusEventAsync("error:" + error.getMessage());
                    }

                    @Override
                    public void onPlaybackStateChanged(int playbackState) {
                        if (!active) return;
                        ARLog.d(LOG_TAG, "onPlaybackStateChanged " + playbackState);
                        switch (playbackState) {
                            case Player.STATE_READY:
                                prepared = true;
                                // STATE_READY recurs after seeks and rebuffering; because prepared
                                // and formatReady stay true until stop, each recurrence re-reads
                                // the duration and sends metaData again.
                                videoDuration = player.getDuration();
                                checkMetaReady();
                                onPrepared();
                                break;
                            case Player.STATE_ENDED:
                                // Reaching the end without a single rendered frame is reported as
                                // a render error rather than completion.
                                if (firstFrameRendered) {
                                    dispatchStatusEventAsync("complete");
                                } else {
                                    dispatchStatusEventAsync("error:render_error");
                                }
                                break;
                        }
                    }
                };
            }
            createListeners();

            player.addListener(playerListener);
            player.addAnalyticsListener(playerAnalyticsListener);
        }

        return player;
    }

    private void createListeners() {
        if (playerAnalyticsListener == null) {
            playerAnalyticsListener = new AnalyticsListener() {
                @Override
                public void onRenderedFirstFrame(EventTime eventTime, Object output, long renderTimeMs) {
                    AnalyticsListener.super.onRenderedFirstFrame(eventTime, output, renderTimeMs);

                    if (!active) return;
                    ARLog.d(LOG_TAG, "onRenderedFirstFrame " + eventTime + " " + output);
                    firstFrameRendered = true;
                    ARExoPlayerBase.this.onRenderedFirstFrame();
                }

                @Override
                public void onVideoInputFormatChanged(EventTime eventTime, Format format, @Nullable DecoderReuseEvaluation decoderReuseEvaluation) {
                    AnalyticsListener.super.onVideoInputFormatChanged(eventTime, format, decoderReuseEvaluation);
                    if (!active) return;

                    // Only renderer index 0 is consulted: the size is recorded and formatReady set
                    // only when that renderer is a video renderer.
                    int rendererType = getPlayer().getRendererType(0);

                    if (rendererType == C.TRACK_TYPE_VIDEO) {
                        videoWidth = format.width;
                        videoHeight = format.height;
                        formatReady = true;
                        checkMetaReady();
                    }
                    ARLog.d(LOG_TAG, "onDecoderInputFormatChanged " + eventTime + " " + rendererType + " " + format);
                }

                @Override
                public void onLoadError(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
                    if (!active) return;
                    ARLog.d(LOG_TAG, "onLoadError");
                    stop();
                    error.printStackTrace();
                    dispatchStatusEventAsync("error:" + error.getMessage());
                }

                @Override
                public void onPlaybackStateChanged(EventTime eventTime, int state) {
                    AnalyticsListener.super.onPlaybackStateChanged(eventTime, state);

                    // This callback has no active check, so a seek event with the current position
                    // in milliseconds goes out on every playback state change, even after stop.
                    dispatchStatusEventAsync("seek:" + eventTime.currentPlaybackPositionMs);
                }
            };
        }
    }

    /**
     * Worked case: a 1920x1080 video lasting 60000 ms on player 3 sends
     * "3:metaData:1920:1080:60000". A duration of zero or below, including the library's negative
     * unknown-time constant, stops playback and sends error:duration instead.
     */
    private void checkMetaReady() {
        if (!prepared || !formatReady) return;
        if (videoDuration <= 0) {
            ARLog.d(LOG_TAG, "incorrect metaData:" + videoWidth + ":" + videoHeight + ":" + videoDuration);
            stop();
            dispatchStatusEventAsync("error:duration");
            return;
        }
        dispatchStatusEventAsync("metaData:" + videoWidth + ":" + videoHeight + ":" + videoDuration);
        onMetadata();
    }

    public void seekTo(long position) {
        if (!active) return;

        Log.d(LOG_TAG, "seekTo " + position);
        onPlayerThread(() -> getPlayer().seekTo(position));
    }

    public long getCurrentTime() {
        // A one-element array carries the position out of the lambda, which cannot assign a local
        // variable; onPlayerThread blocks until it is filled.
        long[] position = new long[1];
        onPlayerThread(() -> position[0] = getPlayer().getCurrentPosition());
        return position[0];
    }

    public void stop() {
        stop(false);
    }

    public void stopAndNotify() {
        stop(true);
    }

    /**
     * When already inactive this only sends stopped if asked, so callers of stopAndNotify always
     * get that event.
     */
    protected void stop(boolean sendEvent) {
        if (!active) {
            if (sendEvent) dispatchStatusEventAsync("stopped");
            return;
        }

        Log.d(LOG_TAG, "stop " + player);

        prepared = false;
        formatReady = false;

        if (CoreANE.getInstance().isRuntimeInBackgroundMode()) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    // active is cleared only after stopInternal, so a subclass stopInternal still
                    // passes its own active checks while it resets the view.
                    stopInternal();
                    active = false;

                    synchronized (this) {
                        this.notify();
                    }
                }
            };
            synchronized (r) {
                activity.runOnUiThread(r);
                try {
                    r.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } else {
            stopInternal();
            active = false;
        }

        if (sendEvent) dispatchStatusEventAsync("stopped");
    }

    /**
     * Only stops playback; the player and its listeners stay attached for the next prepare.
     */
    protected void stopInternal() {
        if (player != null) {
            player.stop();
        }
    }

    /**
     * Not gated by active, and getPlayer builds a player if none exists.
     */
    public void setPaused(boolean paused) {
        onPlayerThread(() -> getPlayer().setPlayWhenReady(!paused));
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Needs setActivity to have been called, as does every path that builds the player or posts to
     * the UI thread.
     */
    public Context getApplicationContext() {
        return getActivity().getApplicationContext();
    }

    public void setVolume(float volume) {
        Log.d(LOG_TAG, "setVolume " + volume);

        // Called first so the player exists before its volume is set; unlike play, this works
        // without an active source.
        getPlayer();

        if (CoreANE.getInstance().isRuntimeInBackgroundMode()) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    player.setVolume(volume);
                    synchronized (this) {
                        this.notify();
                    }
                }
            };
            synchronized (r) {
                activity.runOnUiThread(r);
                try {
                    r.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } else {
            player.setVolume(volume);
        }
    }

    protected void dispatchStatusEventAsync(String event) {
        // The payload is the id, a colon and the event, for example "2:stopped" for player 2, sent
        // under the code from getNativeVideoEvent.
        CoreANE.getInstance().getFreContext().dispatchStatusEventAsync(getNativeVideoEvent(), id + ":" + event);
    }

    /**
     * Subclasses can override this to report under a different event code.
     */
    protected String getNativeVideoEvent() {
        return "nativeVideo";
    }

    public static boolean isAvailable() {
        return true;
    }
}
