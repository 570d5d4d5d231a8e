// Part of the host: a camera and a screen capture are devices that cannot be had here. Each frame
// that an ImageReader delivers (HostImageReader) has the planes that the host gives it: a camera's
// YUV frame of one solid colour (the one that Host.cameraFrame was given last), or the screen as
// the host's virtual display drew it (RGBA).
package com.cysario.host;

import android.graphics.PixelFormat;
import android.media.Image;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.ShadowPicker;
import org.robolectric.shadows.ShadowImageReader;

import java.nio.ByteBuffer;
import java.util.Arrays;

@Implements(className = "android.media.ImageReader$SurfaceImage", shadowPicker = HostCameraImage.Picker.class)
public class HostCameraImage extends ShadowImageReader.ShadowSurfaceImage {
    static volatile int[] colour = {128, 128, 128};
    /** The screen's pixels (R, G, B, A) as the virtual display last drew them. */
    static volatile byte[] screen;

    @Implementation
    protected Image.Plane[] getPlanes() {
        int width = getWidth();
        int height = getHeight();
        if (getFormat() == PixelFormat.RGBA_8888) {
            return new Image.Plane[]{plane(width * 4, 4, screen)};
        }
        return new Image.Plane[]{plane(width, 1, filled(width * height, colour[0])),
            plane((width + 1) / 2, 1, filled((width + 1) / 2 * ((height + 1) / 2), colour[1])),
            plane((width + 1) / 2, 1, filled((width + 1) / 2 * ((height + 1) / 2), colour[2]))};
    }

    private static byte[] filled(int size, int value) {
        byte[] bytes = new byte[size];
        Arrays.fill(bytes, (byte) value);
        return bytes;
    }

    private static Image.Plane plane(int rowStride, int pixelStride, byte[] bytes) {
        return new Image.Plane() {
            @Override
            public int getRowStride() {
                return rowStride;
            }

            @Override
            public int getPixelStride() {
                return pixelStride;
            }

            @Override
            public ByteBuffer getBuffer() {
                return ByteBuffer.wrap(bytes);
            }
        };
    }

    /** The same image in both graphics modes, as HostImageReader. */
    public static final class Picker implements ShadowPicker<ShadowImageReader.ShadowSurfaceImage> {
        @Override
        public Class<? extends ShadowImageReader.ShadowSurfaceImage> pickShadowClass() {
            return HostCameraImage.class;
        }
    }
}
