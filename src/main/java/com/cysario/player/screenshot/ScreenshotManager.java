package com.cysario.player.screenshot;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.projection.MediaProjectionManager;
import android.os.Build;

import com.cysario.player.utils.ARLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Takes screenshots by the best means available: the root screencap, then a granted media
 * projection (ScreenCaptureService, whose result returns through sendScreenshot), else the app's
 * own view. Keeps the last screenshot and tells the listeners of each one.
 */
public class ScreenshotManager {
    private static final String LOG_TAG = ScreenshotManager.class.getName();

    private static ScreenshotManager instance;

    private final List<IScreenshotManagerListener> listeners = new CopyOnWriteArrayList<>();
    private boolean rootAvailable;
    private Context context;
    private Intent mediaProjectionData;
    private volatile int pendingDisplayNumber;
    private Bitmap lastScreenshot;

    public static synchronized ScreenshotManager getInstance() {
        if (instance == null) {
            instance = new ScreenshotManager();
        }
        return instance;
    }

    public void setRootAvailable(boolean rootAvailable) {
        this.rootAvailable = rootAvailable;
    }

    public void addScreenshotManagerListener(IScreenshotManagerListener listener) {
        listeners.add(listener);
    }

    public void removeScreenshotManagerListener(IScreenshotManagerListener listener) {
        listeners.remove(listener);
    }

    /**
     * May be called from any thread. The view capture runs on the UI thread; the projection
     * capture arrives later through sendScreenshot.
     */
    public void takeScreenshot(final Activity activity, final int displayNumber) {
        if (rootAvailable) {
            Bitmap bitmap = ScreenshotUtil.takeRootScreenshot();
            if (bitmap != null) {
                capture(bitmap, displayNumber);
                return;
            }
        }
        if (isMediaProjectionAvailable(activity)) {
            ARLog.d(LOG_TAG, "media projection screenshot");
            pendingDisplayNumber = displayNumber;
            startCaptureService(activity, mediaProjectionData);
            return;
        }
        activity.runOnUiThread(() -> capture(ScreenshotUtil.takeApplicationScreenshot(activity), displayNumber));
    }

    /**
     * The capture that ScreenCaptureService made, reassembled by PlayerIntentReceiver.
     */
    public void sendScreenshot(Bitmap bitmap) {
        capture(bitmap, pendingDisplayNumber);
    }

    private void capture(Bitmap bitmap, int displayNumber) {
        if (bitmap == null) {
            ARLog.d(LOG_TAG, "no screenshot");
            return;
        }
        Bitmap screenshot = bitmap.isMutable() && bitmap.getConfig() == Bitmap.Config.ARGB_8888
            ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        synchronized (this) {
            lastScreenshot = screenshot;
        }
        for (IScreenshotManagerListener listener : listeners) {
            listener.onCapture(screenshot, displayNumber);
        }
    }

    /**
     * A mutable ARGB_8888 bitmap, or null before the first screenshot.
     */
    public synchronized Bitmap getLastScreenshot() {
        return lastScreenshot;
    }

    /**
     * Records the context that the projection's capture service is started from.
     */
    public void setMediaProjectionAvailable(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * True once the user has granted a media projection.
     */
    public boolean isMediaProjectionAvailable(Activity activity) {
        return mediaProjectionData != null;
    }

    /**
     * Shows the system's consent screen; its result returns through onActivityResult.
     */
    public void requestMediaProjection(Activity activity, int requestCode) {
        MediaProjectionManager manager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        activity.startActivityForResult(manager.createScreenCaptureIntent(), requestCode);
    }

    /**
     * Keeps a granted consent and starts a capture with it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ARLog.i(LOG_TAG, "media projection result: " + resultCode);
        if (resultCode == Activity.RESULT_OK && data != null) {
            mediaProjectionData = data;
            if (context != null) {
                startCaptureService(context, data);
            }
        }
    }

    private static void startCaptureService(Context context, Intent mediaProjectionData) {
        Intent intent = ScreenCaptureService.getStartIntent(context, mediaProjectionData);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
}
