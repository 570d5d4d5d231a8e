// Part of the host: PixelCopy from a SurfaceView. Robolectric's copy renders the view hierarchy,
// which fails for a surface; here the bitmap gets what the surface holds. Frames are not drawn on
// surfaces here, so it holds nothing: the copy is blank (black, as an empty video surface shows)
// and succeeds.
package com.cysario.host;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.view.PixelCopy;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPixelCopy;

@Implements(PixelCopy.class)
public class HostPixelCopy extends ShadowPixelCopy {

    @Implementation
    protected static void request(SurfaceView source, Bitmap dest, PixelCopy.OnPixelCopyFinishedListener listener, Handler handler) {
        request(source, null, dest, listener, handler);
    }

    @Implementation
    protected static void request(SurfaceView source, Rect srcRect, Bitmap dest, PixelCopy.OnPixelCopyFinishedListener listener, Handler handler) {
        dest.eraseColor(Color.BLACK);
        handler.post(() -> listener.onPixelCopyFinished(PixelCopy.SUCCESS));
    }
}
