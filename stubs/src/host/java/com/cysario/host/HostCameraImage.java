// Part of the host: a camera is a device that cannot be had here. Robolectric's camera frames have
// no pixels; this gives each frame an ImageReader delivers YUV planes of one solid colour, the
// one that Host.cameraFrame was given.
package com.cysario.host;

import android.media.Image;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageReader;

import java.nio.ByteBuffer;
import java.util.Arrays;

@Implements(className = "android.media.ImageReader$SurfaceImage")
public class HostCameraImage extends ShadowImageReader.ShadowSurfaceImage {
    static volatile int[] colour = {128, 128, 128};

    @Implementation
    protected Image.Plane[] getPlanes() {
        int width = getWidth();
        int height = getHeight();
        return new Image.Plane[]{plane(width, height, colour[0]),
            plane((width + 1) / 2, (height + 1) / 2, colour[1]), plane((width + 1) / 2, (height + 1) / 2, colour[2])};
    }

    private static Image.Plane plane(int width, int height, int value) {
        byte[] bytes = new byte[width * height];
        Arrays.fill(bytes, (byte) value);
        return new Image.Plane() {
            @Override
            public int getRowStride() {
                return width;
            }

            @Override
            public int getPixelStride() {
                return 1;
            }

            @Override
            public ByteBuffer getBuffer() {
                return ByteBuffer.wrap(bytes);
            }
        };
    }
}
