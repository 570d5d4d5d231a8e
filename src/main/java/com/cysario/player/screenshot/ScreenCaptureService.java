/*
 * Captures the default display through a MediaProjection and broadcasts the frame to
 * PlayerIntentReceiver as PNG chunks. A start intent from getStartIntent carries the projection
 * grant. onStartCommand puts the service in the foreground and calls startProjection, which
 * obtains the projection and has createVirtualDisplay mirror the screen into an ImageReader.
 * ImageAvailableListener turns an available image into a cropped bitmap, PNG-encodes and sends it,
 * then stops the projection and the service. MediaProjectionStopCallback releases the display and
 * reader and ends the looper thread. All callbacks run on the thread behind mHandler, which is the
 * only thread that uses the projection fields once capture starts.
 */
package com.cysario.player.screenshot;

import android.app.Activity;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.cysario.player.PlayerIntentReceiver;
import com.cysario.player.utils.NotificationHelper;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Objects;

public class ScreenCaptureService extends Service {

    /**
     * Extra key with two uses: in start intents it holds the projection grant intent, and in
     * screenshot broadcasts it holds one chunk of PNG bytes.
     */
    public static final String DATA = "DATA";

    /**
     * Broadcast extra giving the byte offset of the chunk within the whole PNG.
     */
    public static final String POSITION = "POSITION";

    /**
     * Broadcast extra giving the total PNG size, repeated in every chunk so a receiver can size
     * its buffer and tell when every offset has arrived.
     */
    public static final String LENGTH = "LENGTH";

    /**
     * Chunk size of 192000 * 1.625 = 312000 bytes. For example, a 700000-byte PNG goes out as
     * three broadcasts at positions 0, 312000 and 624000, and the last one holds 76000 bytes.
     */
    private static final int PART_LENGTH =  (int) (192000 * 1.625);

    private static final String LOG_TAG = ScreenCaptureService.class.getName();

    /**
     * Values of the ACTION extra. Any intent whose action is neither START nor STOP only stops the
     * service.
     */
    private static final String START = "START";
    private static final String STOP = "STOP";
    private static final String ACTION = "ACTION";
    private static final String SCREENCAP_NAME = "player_screenshot_display";

    /**
     * Real pixel size of the default display, set in createVirtualDisplay. The image listener uses
     * it to size and crop bitmaps.
     */
    private int mWidth;
    private int mHeight;
    /**
     * densityDpi from the system resources, passed to the virtual display.
     */
    private int mDensity;

    /**
     * Non-null once a projection has been obtained. startProjection ignores further start commands
     * while it is set, and onDestroy uses it to decide who quits the looper.
     */
    private MediaProjection mMediaProjection;
    private ImageReader mImageReader;
    private VirtualDisplay mVirtualDisplay;
    private Handler mHandler;
    private Display mDisplay;

    /**
     * mediaProjectionIntent is the result data of the screen-capture consent. onStartCommand pairs
     * it with RESULT_OK, so it must come from a granted request.
     */
    public static Intent getStartIntent(Context context, Intent mediaProjectionIntent) {
        Intent intent = new Intent(context, ScreenCaptureService.class);
        intent.putExtra(ACTION, START);
        intent.putExtra(DATA, mediaProjectionIntent);
        return intent;
    }

    private static boolean isStartCommand(Intent intent) {
        return intent.hasExtra(ACTION) && Objects.equals(intent.getStringExtra(ACTION), START);
    }

    private static boolean isStopCommand(Intent intent) {
        return intent.hasExtra(ACTION) && Objects.equals(intent.getStringExtra(ACTION), STOP);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Gives the service its own looper thread. Image, projection-stop and virtual-display
        // callbacks all run there, not on the main thread. getLooper waits until the thread has
        // its looper, so the handler exists before any start command.
        HandlerThread thread = new HandlerThread(LOG_TAG);
        thread.start();
        mHandler = new Handler(thread.getLooper());
    }

    @Override
    public void onDestroy() {
        // With a projection, its stop cleanup ends the looper thread after it has run.
        if (mMediaProjection == null) {
            mHandler.getLooper().quitSafely();
        }
        super.onDestroy();
    }

    /**
     * Returns null, so the service can only be started, not bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (isStartCommand(intent)) {

            // The same id 56 goes to startForeground, so this notification becomes the foreground
            // notification.
            Notification notification = NotificationHelper.send(getApplicationContext(), 56, null, null);
            // From API 29 on, the media projection foreground type is passed explicitly. Older
            // versions use the two-argument overload.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                startForeground(56, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
            } else {
                startForeground(56, notification);
            }

            // The result code that getMediaProjection expects for a granted projection.
            startProjection(Activity.RESULT_OK, intent.getParcelableExtra(DATA));
        } else if (isStopCommand(intent)) {
            // The projection stop is posted to the handler thread. stopSelf is requested right
            // away.
            stopProjection();
            stopSelf();
        } else {
            stopSelf();
        }

        // START_NOT_STICKY: the system does not recreate the service after killing it, so a
        // capture is never resumed without a new grant.
        return START_NOT_STICKY;
    }

    /**
     * If getMediaProjection returns null, no callback or virtual display is set up and no image
     * will ever arrive.
     */
    private void startProjection(int resultCode, Intent data) {
        MediaProjectionManager mpManager =
                (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        if (mMediaProjection == null) {
            mMediaProjection = mpManager.getMediaProjection(resultCode, data);
            if (mMediaProjection != null) {

                DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
                mDensity = metrics.densityDpi;

                mDisplay = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

                // Registered on mHandler so onStop runs on the service thread, along with the
                // image callbacks.
                mMediaProjection.registerCallback(new MediaProjectionStopCallback(), mHandler);

                createVirtualDisplay();
            }
        }
    }

    /**
     * Posting the stop lets the null check and stop() run on the handler thread. stop() then
     * triggers MediaProjectionStopCallback.onStop, which does the real cleanup. Nothing happens if
     * the projection was never obtained.
     */
    private void stopProjection() {
        if(mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mMediaProjection != null) {
                        mMediaProjection.stop();
                    }
                }
            });
        }
    }

    /**
     * getRealMetrics reports the full physical display size, including system bar areas, so the
     * virtual display matches the whole screen.
     */
    private void createVirtualDisplay() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(metrics);

        mWidth = metrics.widthPixels;
        mHeight = metrics.heightPixels;

        // Two buffers are the minimum acquireLatestImage needs to drop an older frame in favour of
        // a newer one.
        mImageReader = ImageReader.newInstance(mWidth, mHeight, PixelFormat.RGBA_8888, 2);
        mImageReader.setOnImageAvailableListener(new ImageAvailableListener(), mHandler);

        mVirtualDisplay = mMediaProjection.createVirtualDisplay(SCREENCAP_NAME,
                mWidth,
                mHeight,
                mDensity,
                getVirtualDisplayFlags(),
                mImageReader.getSurface(), null, mHandler);
    }

    private static int getVirtualDisplayFlags() {
        return DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY
                | DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC;
    }

    /**
     * Runs on mHandler's thread each time the reader has a new frame.
     */
    private class ImageAvailableListener implements ImageReader.OnImageAvailableListener {
        @Override
        public void onImageAvailable(ImageReader reader) {

            Bitmap bitmap = null;
            try {
                // Returns the newest frame or null. try-with-resources closes the image so its
                // buffer goes back to the reader.
                try (Image image = mImageReader.acquireLatestImage()) {
                    if (image != null) {
                        Image.Plane[] planes = image.getPlanes();
                        ByteBuffer buffer = planes[0].getBuffer();
                        int pixelStride = planes[0].getPixelStride();
                        int rowStride = planes[0].getRowStride();
                        // Rows may be padded past the visible width. With width 1080, pixelStride
                        // 4 and rowStride 4352, rowPadding is 32 bytes, so the bitmap is 1080 + 8
                        // = 1088 pixels wide. This lets copyPixelsFromBuffer consume whole rows;
                        // the padding columns are then cut off.
                        int rowPadding = rowStride - pixelStride * mWidth;

                        bitmap = Bitmap.createBitmap(mWidth + rowPadding / pixelStride,
                                mHeight, Bitmap.Config.ARGB_8888);
                        bitmap.copyPixelsFromBuffer(buffer);
                        Bitmap padded = bitmap;
                        // When there is no padding the crop has the same size, and createBitmap
                        // can return the same instance. The identity check prevents recycling the
                        // bitmap still in use.
                        bitmap = Bitmap.createBitmap(padded, 0, 0, mWidth, mHeight);
                        if (bitmap != padded) padded.recycle();

                        ByteArrayOutputStream outstr = new ByteArrayOutputStream();
                        // PNG is lossless, so the quality value does not affect the output.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outstr);
                        byte[] data = outstr.toByteArray();

                        // send the PNG in parts to stay below the broadcast size limit
                        int position = 0;
                        while(position < data.length) {
                            int chunkSize = Math.min(PART_LENGTH, data.length - position);
                            byte[] chunk = Arrays.copyOfRange(data, position, position + chunkSize);

                            Intent intent = new Intent(getApplicationContext(), PlayerIntentReceiver.class);
                            intent.setAction(PlayerIntentReceiver.SCREENSHOT_ACTION);
                            intent.putExtra(DATA, chunk);
                            intent.putExtra(POSITION, position);
                            intent.putExtra(LENGTH, data.length);
                            sendBroadcast(intent);

                            position += chunkSize;
                        }

                        // After a frame is broadcast, the projection is stopped and the service
                        // ends. Another frame may already be queued before the posted stop runs.
                        stopProjection();
                        stopSelf();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } finally {
                // Recycles the cropped bitmap on every path, once its PNG bytes have been taken.
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }

        }
    }

    /**
     * Called when the projection stops, whether from stopProjection or from the system.
     */
    private class MediaProjectionStopCallback extends MediaProjection.Callback {
        @Override
        public void onStop() {
            Log.e(LOG_TAG, "stopping projection.");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The virtual display is released before the reader is closed, because it
                    // still renders into the reader's surface. Clearing the listener first stops
                    // further image callbacks.
                    if (mVirtualDisplay != null) mVirtualDisplay.release();
                    if (mImageReader != null) mImageReader.setOnImageAvailableListener(null, null);
                    if (mImageReader != null) mImageReader.close();
                    mMediaProjection.unregisterCallback(MediaProjectionStopCallback.this);
                    // This runs on mHandler's looper, so quitting it ends the HandlerThread. Later
                    // posts to mHandler are not run.
                    Looper.myLooper().quitSafely();
                }
            });
        }
    }
}
