/*
 * Wraps an IjkMediaPlayer for each numeric id and shows its video in a SurfaceView laid over the
 * activity's window, reporting progress as status events through CoreANE's context. Callers set
 * the activity, call prepare with a URL, and may set a position and scale mode. The player's
 * prepared and size-changed callbacks each set a flag; once both are set, checkMetaReady sends
 * metadata and onMetadata places and scales the view. When CoreANE reports background mode, each
 * player or view call is posted to the UI thread and the caller blocks until it finishes. The
 * active, prepared and formatReady flags gate which calls take effect, and stop clears them.
 */
package com.cysario.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.cysario.player.utils.ARLog;
import com.cysario.player.utils.SynchronousPixelCopy;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class IJKPlayer {
    protected static final String LOG_TAG = IJKPlayer.class.getCanonicalName();
    /**
     * Keyed by id, so getInstance returns one shared object per id; entries are only ever added.
     */
    private static SparseArray<IJKPlayer> instances = new SparseArray<>();
    public static final int SCALE_MODE_EXTENDED = 0;
    public static final int SCALE_MODE_FIT = 1;
    public static final int SCALE_MODE_OUTFIT = 2;
    public int x;
    public int y;
    public int width;
    public int height;
    public int scaleMode;
    protected int videoWidth = 0;
    protected int videoHeight = 0;

    /**
     * Stays -1 until the first size-change callback reads the duration; a value of zero or less
     * makes checkMetaReady report an error instead of metadata.
     */
    private long videoDuration = -1;
    protected boolean prepared = false;
    protected boolean formatReady = false;
    protected boolean firstFrameRendered = false;
    protected boolean active = false;
    protected Activity activity;
    protected IjkMediaPlayer player;
    protected int id;
    private SurfaceView view;

    /**
     * Instance will be created if need it
     *
     * @param id id of instance
     * @return instance of IJKPlayer
     */
    public static IJKPlayer getInstance(int id) {
        // A second call with the same id returns the cached object, so its player, view and flags
        // are shared by every caller using that id.
        IJKPlayer playerInstance = instances.get(id);
        if (playerInstance != null) {
            return playerInstance;
        }

        IJKPlayer instance = new IJKPlayer(id);
        instances.put(id, instance);

        return instance;
    }

    public IJKPlayer(int id) {
        this.id = id;
    }

    public void play() {
        if (!active) {
            return;
        }
        getPlayer().start();
    }

    /**
     * Ignored while active, so a new URL needs stop first; resetting the flags lets the prepared
     * and size callbacks for this source drive a fresh metadata event.
     */
    public void prepare(String url) {
        if (active) {
            return;
        }
        firstFrameRendered = false;
        prepared = false;
        formatReady = false;
        active = true;
        Log.d(LOG_TAG, "prepare " + url);
        IjkMediaPlayer player = getPlayer();
        try {
            player.setDataSource(url);
        } catch (IOException e) {
            // setDataSource's checked IOException is rethrown as an unchecked exception.
            throw new RuntimeException(e);
        }
        if (CoreANE.getInstance().isRuntimeInBackgroundMode()) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    // start is issued right after prepareAsync, without waiting for the prepared
                    // callback.
                    player.prepareAsync();
                    player.start();
                    synchronized (this) {
                        this.notify();
                    }
                }
            };
            // Holding the task's lock while posting keeps run() from reaching notify before this
            // thread is in wait, since run() must take the same lock; wait then releases it.
            synchronized (task) {
                activity.runOnUiThread(task);
                try {
                    task.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } else {
            player.prepareAsync();
            player.start();
        }
    }

    /**
     * Stores the box and applies it now; if the player is not prepared yet, both updates return
     * early and onMetadata applies the stored values later.
     */
    public void prepareViewPosition(int x, int y, int width, int height) {
        Log.d(LOG_TAG, "prepareViewPosition " + x + " " + y + " " + width + " " + height);
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        updateViewPosition();
        updateViewScale(scaleMode);
    }

    public void updateViewPosition() {
        Log.d(LOG_TAG, "updateViewPosition " + active + " " + x + " " + y + " " + width + " " + height + " " + prepared+ " " + firstFrameRendered);
        if (!active) {
            return;
        }
        // Before preparation the values are only kept in the fields.
        if (prepared) {
            if (CoreANE.getInstance().isRuntimeInBackgroundMode()) {
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        updateViewPositionInternal();
                        synchronized (this) {
                            this.notify();
                        }
                    }
                };
                synchronized (task) {
                    activity.runOnUiThread(task);
                    try {
                        task.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                updateViewPositionInternal();
            }
        }
    }

    private void updateViewPositionInternal() {
        Log.d(LOG_TAG, "updateViewPositionInternal" + videoWidth + " " + videoHeight + " " + x + " " + y + " " + width + " " + height);
        // Setting the flag here makes each ternary below pick the full box: width×height at
        // margins x,y, e.g. 640×360 placed at (100, 50).
        firstFrameRendered = true;
        FrameLayout.LayoutParams marginParams = new FrameLayout.LayoutParams(firstFrameRendered ? width : 2, firstFrameRendered ? height : 2);
        marginParams.leftMargin = firstFrameRendered ? x : 0;
        marginParams.topMargin = firstFrameRendered ? y : 0;
        View view = getPlayerView();
        // The decor view is searched for its first FrameLayout, and the SurfaceView is moved into
        // it only when it has a different parent, so repeated calls just update the layout params.
        FrameLayout layout = getFrameLayout(activity.getWindow().getDecorView());
        view.setLayoutParams(marginParams);
        if (view.getParent() != layout) {
            ViewParent parent = view.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(view);
            }
            layout.addView(getPlayerView());
        }
    }

    /**
     * Only stored; it takes effect at the next updateViewScale, such as the one onMetadata runs.
     */
    public void prepareScaleMode(int scaleMode) {
        this.scaleMode = scaleMode;
    }

    public void updateViewScale(int scaleMode) {
        Log.d(LOG_TAG, "updateViewScale " + videoWidth + " " + videoHeight + " " + width + " " + height);
        // Without a known video size or a prepared player the ratios below cannot be used, so
        // nothing changes.
        if (videoWidth == 0 || videoHeight == 0 || !prepared) {
            return;
        }
        if (CoreANE.getInstance().isRuntimeInBackgroundMode()) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    updateViewScaleInternal(scaleMode);
                    synchronized (this) {
                        this.notify();
                    }
                }
            };
            synchronized (task) {
                activity.runOnUiThread(task);
                try {
                    task.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } else {
            updateViewScaleInternal(scaleMode);
        }
    }

    /**
     * Scales the view instead of resizing it, so its layout box stays width×height; each ratio is
     * width divided by height of the view box and of the video.
     */
    public void updateViewScaleInternal(int scaleMode) {
        View view = getPlayerView();
        float scaleX = 1;
        float scaleY = 1;
        float viewRatio = (float) width / height;
        float videoRatio = (float) videoWidth / videoHeight;

        // SCALE_MODE_EXTENDED and any other value keep both scales at 1, stretching the video to
        // the box.
        switch (scaleMode) {
            // Fit shrinks one axis: for a 1920×1080 box (ratio 1.778) and a 4:3 video (1.333),
            // scaleX = 1.333/1.778 = 0.75, a 1440-wide picture.
            case SCALE_MODE_FIT:
                if (viewRatio > videoRatio) {
                    scaleX = videoRatio / viewRatio;
                } else {
                    scaleY = viewRatio / videoRatio;
                }
                break;
            // Outfit enlarges one axis to fill the box: the same inputs give scaleY = 1.778/1.333
            // = 1.333.
            case SCALE_MODE_OUTFIT:
                if (viewRatio > videoRatio) {
                    scaleY = viewRatio / videoRatio;
                } else {
                    scaleX = videoRatio / viewRatio;
                }
                break;
        }

        view.setScaleX(scaleX);
        view.setScaleY(scaleY);
    }

    /**
     * Depth-first search that returns the view itself if it is a FrameLayout, else the first one
     * found among its descendants in child order, or null if there is none.
     */
    public static FrameLayout getFrameLayout(View view) {
        if (view instanceof FrameLayout) {
            return (FrameLayout) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0, count = group.getChildCount(); i < count; i++) {
                FrameLayout layout = getFrameLayout(group.getChildAt(i));
                if (layout != null) {
                    return layout;
                }
            }
        }
        return null;
    }

    /**
     * Created once on first use and placed on top of the window so other content does not cover
     * it.
     */
    public View getPlayerView() {
        if (view == null) {
            view = new SurfaceView(getActivity());
            view.setZOrderOnTop(true);
            view.getHolder().addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder surfaceHolder) {
                    Log.d(LOG_TAG, "surfaceCreated");
                    // Each time the surface is created or changed, its holder is handed to the
                    // player so frames render into the current surface.
                    getPlayer().setDisplay(surfaceHolder);
                }

                @Override
                public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
                    Log.i(LOG_TAG, "surfaceChanged");
                    getPlayer().setDisplay(surfaceHolder);
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                    Log.i(LOG_TAG, "surfaceDestroyed");
                }
            });
        }
        return view;
    }

    /**
     * Stops first, then frees the native player; clearing the field makes the next getPlayer build
     * a new one with fresh listeners.
     */
    public void release() {
        Log.d(LOG_TAG, "release " + player);
        stop();
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Every call goes through preparePlayer, which builds a player only when the field is null, so
     * this also creates a new one after release.
     */
    public IjkMediaPlayer getPlayer() {
        if (CoreANE.getInstance().isRuntimeInBackgroundMode()) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    preparePlayer();
                    synchronized (this) {
                        this.notify();
                    }
                }
            };
            synchronized (task) {
                activity.runOnUiThread(task);
                try {
                    task.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } else {
            preparePlayer();
        }
        return player;
    }


    /**
     * Returns null when inactive or below API 24. While active the view exists, because prepare
     * called getPlayer, which creates it; the bitmap is sized to the view's current width and
     * height and filled by SynchronousPixelCopy.
     */
    public Bitmap getBitmap() {
        if (!active) {
            return null;
        }
        Log.d(LOG_TAG, "get SurfaceView bitmap");
        if (Build.VERSION.SDK_INT >= 24) {
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            SynchronousPixelCopy copy = new SynchronousPixelCopy();
            copy.request(view, bitmap);
            return bitmap;
        }
        return null;
    }

    /**
     * Builds and wires a player only when none exists, so listeners are attached once per player
     * object.
     */
    private void preparePlayer() {
        if (player == null) {
            player = new IjkMediaPlayer();
            // An error is reported like ExoPlayer's and handled, so no completion follows.
            player.setOnErrorListener((mediaPlayer, what, extra) -> {
                dispatchStatusEventAsync("error:" + what + ":" + extra);
                return true;
            });

            // Sets prepared before checkMetaReady, so metadata is sent from here when the size
            // callback came first; preloadComplete follows either way.
            player.setOnPreparedListener(mediaPlayer -> {
                Log.d(LOG_TAG, "Prepared");
                prepared = true;
                firstFrameRendered = true;
                checkMetaReady();
                onPrepared();
            });

            player.setOnCompletionListener(mediaPlayer -> dispatchStatusEventAsync("complete"));

            // Records the size and reads the duration, then sets formatReady; whichever of this
            // and the prepared callback runs second triggers the metadata event.
            player.setOnVideoSizeChangedListener((player, videoWidth, videoHeight, sarNum, sarDen) -> {
                Log.d(LOG_TAG, "Size changed");
                this.videoWidth = videoWidth;
                this.videoHeight = videoHeight;
                videoDuration = getPlayer().getDuration();
                formatReady = true;
                checkMetaReady();
            });

            player.setAudioStreamType(AudioManager.STREAM_MUSIC);

            // Also ensures the SurfaceView exists, whose surface callbacks attach the display.
            getPlayerView();
        }
    }

    /**
     * Runs from both callbacks and needs both flags. Events reach CoreANE as id:event, e.g. id 3
     * with a 1920×1080 video of duration 60000 gives "3:metaData:1920:1080:60000". A duration of
     * zero or less stops playback and sends "error:duration" instead.
     */
    private void checkMetaReady() {
        if (prepared && formatReady) {
            if (videoDuration <= 0) {
                ARLog.d(LOG_TAG, "incorrect metaData:" + videoWidth + ":" + videoHeight + ":" + videoDuration);
                stop();
                dispatchStatusEventAsync("error:duration");
                return;
            }
            dispatchStatusEventAsync("metaData:" + videoWidth + ":" + videoHeight + ":" + videoDuration);
            onMetadata();
        }
    }

    protected void onPrepared() {
        dispatchStatusEventAsync("preloadComplete");
    }

    protected void onRenderedFirstFrame() {
    }

    /**
     * Applies the stored scale mode and then the stored position now that the video size is known;
     * the position goes through the internal call, so it skips the active and prepared checks.
     */
    protected void onMetadata() {
        updateViewScale(scaleMode);
        updateViewPositionInternal();
    }

    /**
     * Works only while active; the seek event is sent right after the seek is requested, not when
     * it completes.
     */
    public void seekTo(long millis) {
        if (!active) {
            return;
        }
        Log.d(LOG_TAG, "seekTo " + millis);
        getPlayer().seekTo(millis);
        dispatchStatusEventAsync("seek:" + millis);
    }

    public long getCurrentTime() {
        return getPlayer().getCurrentPosition();
    }

    /**
     * Sends no event; stopAndNotify sends "stopped".
     */
    public void stop() {
        stop(false);
    }

    public void stopAndNotify() {
        stop(true);
    }

    /**
     * When already inactive, only the optional event is sent. Otherwise the flags clear, the
     * player is stopped and reset (on the UI thread if needed), and active clears last, so prepare
     * can run again.
     */
    protected void stop(boolean sendEvent) {
        if (!active) {
            if (sendEvent) {
                dispatchStatusEventAsync("stopped");
            }
            return;
        }
        Log.d(LOG_TAG, "stop " + player);
        prepared = false;
        formatReady = false;
        if (CoreANE.getInstance().isRuntimeInBackgroundMode()) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    stopInternal();
                    active = false;
                    synchronized (this) {
                        this.notify();
                    }
                }
            };
            synchronized (task) {
                activity.runOnUiThread(task);
                try {
                    task.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } else {
            stopInternal();
            active = false;
        }
        if (sendEvent) {
            dispatchStatusEventAsync("stopped");
        }
    }

    /**
     * reset returns the player to idle, so a later prepare can set a new data source on the same
     * object.
     */
    protected void stopInternal() {
        if (player != null) {
            player.stop();
            player.reset();
        }
    }

    /**
     * Has no active check, so this may create a player if none exists.
     */
    public void setPaused(boolean paused) {
        if (paused) {
            getPlayer().pause();
        } else {
            getPlayer().start();
        }
    }


    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Context getApplicationContext() {
        return getActivity().getApplicationContext();
    }

    /**
     * getPlayer first ensures the player exists, since the field is then used directly; both
     * channels get the same volume.
     */
    public void setVolume(final float volume) {
        Log.d(LOG_TAG, "setVolume " + volume);
        getPlayer();
        if (CoreANE.getInstance().isRuntimeInBackgroundMode()) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    player.setVolume(volume, volume);
                    synchronized (this) {
                        this.notify();
                    }
                }
            };
            synchronized (task) {
                activity.runOnUiThread(task);
                try {
                    task.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } else {
            player.setVolume(volume, volume);
        }
    }

    /**
     * Tags each event with this instance's id, e.g. "3:complete", under the event code from
     * getNativeVideoEvent.
     */
    private void dispatchStatusEventAsync(String event) {
        Log.d(LOG_TAG, "dispatchStatusEventAsync " + event);
        CoreANE.getInstance().getFreContext().dispatchStatusEventAsync(getNativeVideoEvent(), id + ":" + event);
    }

    /**
     * Protected so a subclass can report under its own event code.
     */
    protected String getNativeVideoEvent() {
        return "ffmpegNativeVideo";
    }

    public static boolean isAvailable() {
        return true;
    }
}
