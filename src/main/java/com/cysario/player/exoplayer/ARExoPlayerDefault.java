/*
 * Adds on-screen presentation to the base player, with one shared instance per id from a static
 * registry. In texture mode video goes into a Surface passed to setSurface. Otherwise a lazily
 * created TextureView is placed in the first FrameLayout under the activity's decor view, sized
 * and offset by prepareViewPosition and transformed for rotation and scale mode. The view stays
 * 2x2 pixels until the first frame is rendered and shrinks back on stop. Layout and scale updates
 * block on the UI thread in background mode, as in the base class.
 */
package com.cysario.player.exoplayer;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.cysario.player.CoreANE;
import com.cysario.player.utils.SynchronousPixelCopy;

public class ARExoPlayerDefault extends ARExoPlayerBase {
    /**
     * Entries are only ever added, by getInstance, so an id keeps mapping to the same object.
     */
    private static SparseArray<ARExoPlayerDefault> instances = new SparseArray<>();

    /**
     * SCALE_MODE_OUTFIT has its own branch in updateViewScaleInternal; every other value, FIT and
     * EXTENDED included, takes the same other branch.
     */
    public static final int SCALE_MODE_EXTENDED = 0;
    public static final int SCALE_MODE_FIT = 1;
    public static final int SCALE_MODE_OUTFIT = 2;
    public boolean textureMode;
    private View view;
    private Surface surface;
    public int rotation;
    public int width;
    public int height;
    public int x;
    public int y;
    public int scaleMode;

    public ARExoPlayerDefault(int id) {
        super(id);
    }

    public static ARExoPlayerDefault getInstance(int id) {
        ARExoPlayerDefault instance = instances.get(id);
        if (instance != null) return instance;

        instance = new ARExoPlayerDefault(id);
        instances.put(id, instance);
        return instance;
    }

    public void updateViewPosition() {
        if (!active) return;
        if (textureMode) return;

        Log.d(LOG_TAG, "updateViewPosition " + x + " " + y + " " + width + " " + height + " " + rotation + " " + prepared + " " + firstFrameRendered);

        // Nothing is laid out before STATE_READY; onPrepared calls this again once the player is
        // ready.
        if (!prepared) return;

        if (CoreANE.getInstance().isRuntimeInBackgroundMode()) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    updateViewPositionInternal();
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
            updateViewPositionInternal();
        }
    }

    private void updateViewPositionInternal() {
        if (!active) return;
        if (textureMode) return;
        // Keep the view tiny until the first frame has been rendered
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(firstFrameRendered ? width : 2, firstFrameRendered ? height : 2);
        params.leftMargin = firstFrameRendered ? x : 0;
        params.topMargin = firstFrameRendered ? y : 0;
        View view = getPlayerView();

        // The first FrameLayout found depth first under the decor view hosts the player view.
        FrameLayout parent = getFrameLayout(activity.getWindow().getDecorView());
        view.setLayoutParams(params);

        // The view is moved only when its parent differs, so repeated updates just change its
        // layout params.
        if (view.getParent() != parent) {
            ViewParent oldParent = view.getParent();
            if (oldParent != null && oldParent instanceof ViewGroup) {
                ((ViewGroup) oldParent).removeView(view);
            }

            parent.addView(getPlayerView());
        }
    }

    @Override
    protected void stopInternal() {
        // In texture mode the external Surface is detached from the player before it stops.
        if (player != null && textureMode) {
            player.clearVideoSurface();
        }
        super.stopInternal();

        // Reset before the layout update so the view drops back to 2x2 at 0,0. The base class
        // keeps active true until this returns, so that update still runs.
        firstFrameRendered = false;

        updateViewPositionInternal();
    }

    public Bitmap getBitmap() {
        if (!active) return null;
        if (textureMode) return null;
        Bitmap bitmap = null;

        Log.d(LOG_TAG, "get bitmap");
        View playerView = getPlayerView();

        if (playerView instanceof TextureView) {
            TextureView textureView = (TextureView) playerView;
            // The capture uses the extended transform, and the configured scale mode is restored
            // right after.
            updateViewScale(SCALE_MODE_EXTENDED);
            bitmap = textureView.getBitmap();
            updateViewScale(scaleMode);
        } else if (playerView instanceof SurfaceView) {
            SurfaceView surfaceView = (SurfaceView) playerView;
            Log.d(LOG_TAG, "get SurfaceView bitmap");
            // SurfaceView content is copied only on API 24 and above; on older releases the result
            // stays null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                bitmap = Bitmap.createBitmap(surfaceView.getWidth(), surfaceView.getHeight(), Bitmap.Config.ARGB_8888);
                new SynchronousPixelCopy().request(surfaceView, bitmap);
            }
        }
        return bitmap;
    }

    public void updateViewScale(int scaleMode) {
        if (!active) return;
        if (textureMode) return;

        Log.d(LOG_TAG, "updateViewScale " + videoWidth + " " + videoHeight + " " + width + " " + height);
        // A zero video size would divide by zero in the aspect ratios below, and it stays zero
        // until onVideoInputFormatChanged has seen a video format.
        if (videoWidth == 0 || videoHeight == 0) return;
        if (!prepared) return;

        if (CoreANE.getInstance().isRuntimeInBackgroundMode()) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    updateViewScaleInternal(scaleMode);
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
            updateViewScaleInternal(scaleMode);
        }
    }

    public void updateViewScaleInternal(int scaleMode) {
        if (!active) return;
        if (textureMode) return;
        View playerView = getPlayerView();

        double scaleX = 1;
        double scaleY = 1;
        float w = width;
        float h = height;

        double rotationRadiansFloat = (float) Math.toRadians((float) rotation);
        double angleCosine = Math.abs(Math.cos(rotationRadiansFloat));
        double angleSine = Math.abs(Math.sin(rotationRadiansFloat));

        // Bounding box of the rotated video
        double optimisedWidth = videoWidth * angleCosine + videoHeight * angleSine;
        double optimisedHeight = videoWidth * angleSine + videoHeight * angleCosine;

        // Cover case: a 1000x500 view (ratio 2) and a 1920x1080 video (ratio about 1.778) at
        // rotation 0. Since 2 > 1.778, scaleY = 2 / 1.778 = 1.125 and scaleX stays 1, so the
        // stretched view becomes 1000x562.5 and overflows vertically.
        if (scaleMode == SCALE_MODE_OUTFIT) {
            if (w / h > optimisedWidth / optimisedHeight) {
                scaleY = (w / h) / (optimisedWidth / optimisedHeight);
            } else {
                scaleX = (optimisedWidth / optimisedHeight) / (w / h);
            }

            // At 90 degrees with 1920x1080 this multiplies scaleX by about 1.778 and scaleY by
            // 0.5625.
            if (rotation != 0) {
                scaleX *= angleCosine + ((double) videoWidth / videoHeight * angleSine);
                scaleY *= angleCosine + ((double) videoHeight / videoWidth * angleSine);
            }
        } else {
            // At 90 or 270 degrees this gives the general formula's value with cosine exactly 0
            // and sine exactly 1; for 1920x1080 that is scaleX 1.778 and scaleY 0.5625. At
            // rotation 0 the general formula gives 1 for both, so the video is simply stretched to
            // the view.
            if (rotation == 90 || rotation == 270) {
                scaleX = 1 / ((double) videoHeight / videoWidth);
                scaleY = 1 / ((double) videoWidth / videoHeight);
            } else {
                scaleX = (1 / (angleCosine + ((double) videoHeight / videoWidth * angleSine)));
                scaleY = (1 / (angleCosine + ((double) videoWidth / videoHeight * angleSine)));
            }
        }

        if (playerView instanceof TextureView) {
            TextureView textureView = (TextureView) playerView;

            float px = w * 0.5f;
            float py = h * 0.5f;

            Matrix matrix = new Matrix();
            // Scaling is applied about the view centre before the rotation, so scaleX and scaleY
            // act on the unrotated axes.
            matrix.postScale((float) scaleX, (float) scaleY, px, py);
            if (rotation != 0) {
                matrix.postRotate(rotation, px, py);
            }

            textureView.setTransform(matrix);
        } else if (playerView instanceof SurfaceView) {
            // A SurfaceView gets the scales only; the rotation is not applied on this path.
            SurfaceView surfaceView = (SurfaceView) playerView;
            Log.d(LOG_TAG, "updateSurfaceViewScale ex " + scaleX + " " + scaleY);
            surfaceView.setScaleX((float) scaleX);
            surfaceView.setScaleY((float) scaleY);
        }
    }

    /**
     * Checks the view itself first, then its children depth first, and returns null when no
     * FrameLayout exists.
     */
    public static FrameLayout getFrameLayout(View view) {
        if (view instanceof FrameLayout) {
            return (FrameLayout) view;
        }

        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            for (int i = 0, count = vg.getChildCount(); i < count; i++) {
                FrameLayout result = getFrameLayout(vg.getChildAt(i));
                if (result != null) {
                    return result;
                }
            }
        }

        return null;
    }

    public View getPlayerView() {
        // Any stored external Surface is dropped when the built-in view is requested.
        if (surface != null) {
            surface = null;
        }
        // Created once and attached to the player as its video output; setSurface discards it, so
        // the next call makes a new one.
        if (view == null) {
            TextureView textureView = new TextureView(getApplicationContext());
            view = textureView;
            getPlayer().setVideoTextureView(textureView);
        }
        return view;
    }
    public void setSurface(Surface surface) {
        this.surface = surface;
        view = null;

        Log.d(LOG_TAG, "setSurface " + surface + " " + textureMode);
        // Only texture mode hands the Surface to the player; in view mode it is just stored until
        // getPlayerView clears it.
        if (textureMode) {
            getPlayer().setVideoSurface(surface);
        }
    }

    /**
     * Stores the mode only; it takes effect at the next updateViewScale, from prepareViewPosition
     * or a player callback.
     */
    public void prepareScaleMode(int mode) {
        scaleMode = mode;
    }
    public void prepareViewPosition(int x, int y, int width, int height, int rotation) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        updateViewPosition();
        updateViewScale(scaleMode);
    }

    @Override
    protected void onMetadata() {
        updateViewScale(scaleMode);
    }

    @Override
    protected void onRenderedFirstFrame() {
        updateViewPosition();
        updateViewScale(scaleMode);

        // Replaces the base dispatch: in view mode preloadComplete waits for the first drawn
        // frame, after the view has been given its real size.
        if (!textureMode) dispatchStatusEventAsync("preloadComplete");
    }

    @Override
    protected void onPrepared() {
        updateViewPosition();
        updateViewScale(scaleMode);

        // In texture mode preloadComplete is sent on each transition to ready instead.
        if (textureMode) dispatchStatusEventAsync("preloadComplete");
    }
}
