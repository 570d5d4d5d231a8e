// Part of the host: Bitmap in native graphics, as Robolectric's shadow has it, but keeping the
// device's byte order where pixels leave or enter a bitmap: copyPixelsToBuffer and
// copyPixelsFromBuffer give and take ARGB_8888 pixels as R,G,B,A, as on a device (the machine's
// native graphics keep them as B,G,R,A).
package com.cysario.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.GraphicsShadowPicker;
import org.robolectric.shadows.ShadowLegacyBitmap;
import org.robolectric.shadows.ShadowNativeBitmap;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.nio.Buffer;
import java.nio.ByteBuffer;

@Implements(value = Bitmap.class, minSdk = 26, isInAndroidSdk = false, callNativeMethodsByDefault = true,
    shadowPicker = HostBitmap.Picker.class)
public class HostBitmap extends ShadowNativeBitmap {
    @RealObject
    private Bitmap bitmap;

    @Implementation
    protected void copyPixelsToBuffer(Buffer dst) {
        int start = dst.position();
        reflector(Calls.class, bitmap).copyPixelsToBuffer(dst);
        if (swaps(dst)) {
            swapRedAndBlue((ByteBuffer) dst, start, dst.position());
        }
    }

    @Implementation
    protected void copyPixelsFromBuffer(Buffer src) {
        if (!swaps(src) || src.remaining() < bitmap.getByteCount()) {
            reflector(Calls.class, bitmap).copyPixelsFromBuffer(src);
            return;
        }
        // the caller's buffer may be read-only: the swapped pixels go through a copy
        ByteBuffer pixels = ByteBuffer.allocate(bitmap.getByteCount());
        ByteBuffer source = ((ByteBuffer) src).duplicate();
        source.limit(source.position() + pixels.capacity());
        pixels.put(source).rewind();
        swapRedAndBlue(pixels, 0, pixels.capacity());
        reflector(Calls.class, bitmap).copyPixelsFromBuffer(pixels);
        src.position(src.position() + pixels.capacity());
    }

    private boolean swaps(Buffer buffer) {
        return bitmap.getConfig() == Bitmap.Config.ARGB_8888 && buffer instanceof ByteBuffer;
    }

    private static void swapRedAndBlue(ByteBuffer bytes, int start, int end) {
        for (int i = start; i + 2 < end; i += 4) {
            byte red = bytes.get(i);
            bytes.put(i, bytes.get(i + 2));
            bytes.put(i + 2, red);
        }
    }

    @ForType(Bitmap.class)
    interface Calls {
        @Direct
        void copyPixelsToBuffer(Buffer dst);

        @Direct
        void copyPixelsFromBuffer(Buffer src);
    }

    /** Robolectric's picker, with this shadow in native graphics. */
    public static final class Picker extends GraphicsShadowPicker<Object> {
        public Picker() {
            super(ShadowLegacyBitmap.class, HostBitmap.class);
        }
    }
}
