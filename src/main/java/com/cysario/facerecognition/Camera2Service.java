package com.cysario.facerecognition;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.util.Log;
import android.util.Range;

import com.cysario.facerecognition.utils.BackgroundApi;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;

/**
 * Foreground service that streams one camera through Camera2 at the requested size and frame
 * rate (extras "name", "width", "height", "fps") and keeps the newest frame as packed RGB, 3 bytes
 * a pixel, for the static getters. Camera state changes become camera events of the extension;
 * with the background API enabled each frame is processed and its faces are broadcast.
 */
public class Camera2Service extends Service {
    private static final String LOG_TAG = Camera2Service.class.getName();
    private static final String NOTIFICATION_CHANNEL_ID = "camera_channel";

    private static final Object lock = new Object();
    private static byte[] imageBytes;
    private static int imageWidth;
    private static int imageHeight;
    private static long imageTime;
    private static boolean imageAvailable;

    private HandlerThread thread;
    private Handler handler;
    private CameraDevice camera;
    private CameraCaptureSession session;
    private ImageReader reader;

    public static boolean isImageAvailable() {
        return imageAvailable;
    }

    /**
     * True when a frame newer than lastTime is waiting.
     */
    public static boolean isImageAvailable(long lastTime) {
        synchronized (lock) {
            return imageAvailable && imageTime > lastTime;
        }
    }

    public static int getImageWidth() {
        return imageWidth;
    }

    public static int getImageHeight() {
        return imageHeight;
    }

    public static long getImageTime() {
        return imageTime;
    }

    public static byte[] getImageBytes() {
        return imageBytes;
    }

    /**
     * Marks the current frame as consumed.
     */
    public static void updateImage() {
        imageAvailable = false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground();
        closeCamera();
        if (thread == null) {
            thread = new HandlerThread(LOG_TAG);
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        openCamera(intent.getStringExtra("name"), intent.getIntExtra("width", 640),
            intent.getIntExtra("height", 480), intent.getIntExtra("fps", 30));
        return START_NOT_STICKY;
    }

    private void startForeground() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Camera", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, NOTIFICATION_CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        Notification notification = builder.setContentTitle("Camera").setSmallIcon(android.R.drawable.ic_menu_camera).build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            startForeground(2, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_CAMERA);
        } else {
            startForeground(2, notification);
        }
    }

    /**
     * Opens the camera with that id, or the first camera when no camera has it.
     */
    private void openCamera(String name, final int width, final int height, final int fps) {
        CameraManager manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
            String[] ids = manager.getCameraIdList();
            if (ids.length == 0) {
                dispatchCameraEvent("camera_error", "no camera");
                return;
            }
            String id = Arrays.asList(ids).contains(name) ? name : ids[0];
            reader = ImageReader.newInstance(width, height, ImageFormat.YUV_420_888, 2);
            reader.setOnImageAvailableListener(this::onImageAvailable, handler);
            manager.openCamera(id, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice device) {
                    camera = device;
                    startSession(fps);
                }

                @Override
                public void onDisconnected(CameraDevice device) {
                    device.close();
                    dispatchCameraEvent("camera_closed", device.getId());
                }

                @Override
                public void onError(CameraDevice device, int error) {
                    device.close();
                    dispatchCameraEvent("camera_error", String.valueOf(error));
                }
            }, handler);
        } catch (CameraAccessException | SecurityException | IllegalArgumentException e) {
            Log.e(LOG_TAG, "open camera", e);
            dispatchCameraEvent("camera_error", e.getMessage());
        }
    }

    private void startSession(final int fps) {
        try {
            camera.createCaptureSession(Collections.singletonList(reader.getSurface()), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession captureSession) {
                    session = captureSession;
                    try {
                        CaptureRequest.Builder request = camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                        request.addTarget(reader.getSurface());
                        request.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, new Range<>(fps, fps));
                        session.setRepeatingRequest(request.build(), null, handler);
                        dispatchCameraEvent("camera_opened", camera.getId());
                    } catch (CameraAccessException | IllegalStateException e) {
                        dispatchCameraEvent("camera_error", e.getMessage());
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession captureSession) {
                    dispatchCameraEvent("camera_error", "configure failed");
                }
            }, handler);
        } catch (CameraAccessException | IllegalStateException e) {
            dispatchCameraEvent("camera_error", e.getMessage());
        }
    }

    private void onImageAvailable(ImageReader imageReader) {
        try (Image image = imageReader.acquireLatestImage()) {
            if (image == null) {
                return;
            }
            byte[] rgb = toRGB(image);
            synchronized (lock) {
                imageBytes = rgb;
                imageWidth = image.getWidth();
                imageHeight = image.getHeight();
                imageTime = System.currentTimeMillis();
                imageAvailable = true;
            }
        }
        FaceRecognitionANE ane = FaceRecognitionANE.getInstance();
        if (BackgroundApi.enabled && ane != null && ane.getFaceRecognition().isRunning()) {
            ane.getFaceRecognition().prepareFrameSize(imageWidth, imageHeight);
            ane.getFaceRecognition().processFrameFormat(imageTime, imageBytes, imageWidth, imageHeight, FaceRecognition.FORMAT_RGB);
            BackgroundApi.send(this);
        }
    }

    /**
     * Converts a YUV_420_888 frame to packed RGB (BT.601, full range).
     */
    static byte[] toRGB(Image image) {
        int width = image.getWidth();
        int height = image.getHeight();
        Image.Plane[] planes = image.getPlanes();
        ByteBuffer y = planes[0].getBuffer();
        ByteBuffer u = planes[1].getBuffer();
        ByteBuffer v = planes[2].getBuffer();
        int yRow = planes[0].getRowStride();
        int yPixel = planes[0].getPixelStride();
        int uvRow = planes[1].getRowStride();
        int uvPixel = planes[1].getPixelStride();
        byte[] rgb = new byte[width * height * 3];
        int out = 0;
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int luma = y.get(row * yRow + col * yPixel) & 0xFF;
                int uvIndex = (row / 2) * uvRow + (col / 2) * uvPixel;
                int cb = (u.get(uvIndex) & 0xFF) - 128;
                int cr = (v.get(uvIndex) & 0xFF) - 128;
                rgb[out++] = clamp(luma + 1.402f * cr);
                rgb[out++] = clamp(luma - 0.344f * cb - 0.714f * cr);
                rgb[out++] = clamp(luma + 1.772f * cb);
            }
        }
        return rgb;
    }

    private static byte clamp(float value) {
        return (byte) Math.max(0, Math.min(255, Math.round(value)));
    }

    private void dispatchCameraEvent(String eventType, String data) {
        Log.d(LOG_TAG, eventType + " " + data);
        FaceRecognitionANE ane = FaceRecognitionANE.getInstance();
        if (ane != null) {
            ane.dispatchCameraEvent(eventType, data);
        }
    }

    private void closeCamera() {
        if (session != null) {
            session.close();
            session = null;
        }
        if (camera != null) {
            camera.close();
            camera = null;
            dispatchCameraEvent("camera_closed", "");
        }
        if (reader != null) {
            reader.close();
            reader = null;
        }
    }

    @Override
    public void onDestroy() {
        closeCamera();
        if (thread != null) {
            thread.quitSafely();
            thread = null;
        }
        updateImage();
        super.onDestroy();
    }
}
