// Part of the host: the display service, Robolectric's shadow plus the virtual display of a screen
// capture (HostMediaProjection), which Robolectric lacks: it shows the default display's content on
// the given surface, which the host draws into while the projection runs.
package com.cysario.host;

import android.content.Context;
import android.hardware.display.DisplayManagerGlobal;
import android.hardware.display.IVirtualDisplayCallback;
import android.hardware.display.VirtualDisplay;
import android.hardware.display.VirtualDisplayConfig;
import android.media.projection.MediaProjection;
import android.view.Display;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDisplayManagerGlobal;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.concurrent.Executor;

@Implements(value = DisplayManagerGlobal.class, isInAndroidSdk = false)
public class HostDisplayManagerGlobal extends ShadowDisplayManagerGlobal {
    /** The live virtual display's surface and size, or null. */
    static volatile Surface projected;
    static volatile int width;
    static volatile int height;

    @Implementation
    protected VirtualDisplay createVirtualDisplay(Context context, MediaProjection projection, VirtualDisplayConfig config,
            VirtualDisplay.Callback callback, Executor executor) {
        width = config.getWidth();
        height = config.getHeight();
        projected = config.getSurface();
        return ReflectionHelpers.callConstructor(VirtualDisplay.class,
            ClassParameter.from(DisplayManagerGlobal.class, DisplayManagerGlobal.getInstance()),
            ClassParameter.from(Display.class, DisplayManagerGlobal.getInstance().getRealDisplay(Display.DEFAULT_DISPLAY)),
            ClassParameter.from(IVirtualDisplayCallback.class, null), ClassParameter.from(Surface.class, projected));
    }
}
