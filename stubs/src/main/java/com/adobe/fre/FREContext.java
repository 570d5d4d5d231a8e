// Stand-in for the Adobe AIR runtime's FREContext (AIR cannot be had here): an extension
// context. Status events go to the listener that the runtime (here the console host) sets.
package com.adobe.fre;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.adobe.air.AndroidActivityWrapper;

import java.util.Map;
import java.util.WeakHashMap;

public abstract class FREContext {
    /** Receives every status event that a context dispatches, on the dispatching thread. */
    public interface StatusEventListener {
        void onStatusEvent(FREContext context, String code, String level);
    }

    private static volatile StatusEventListener statusEventListener;
    private final Map<FREObject, Surface> videoTextureSurfaces = new WeakHashMap<>();

    public static void setStatusEventListener(StatusEventListener listener) {
        statusEventListener = listener;
    }

    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();

    public Activity getActivity() {
        return AndroidActivityWrapper.GetAndroidActivityWrapper().getActivity();
    }

    public void dispatchStatusEventAsync(String code, String level) {
        StatusEventListener listener = statusEventListener;
        if (listener != null) {
            listener.onStatusEvent(this, code, level);
        }
    }

    /** The surface that feeds the VideoTexture object; one per texture. */
    public synchronized Surface getSurfaceFromVideoTexture(FREObject videoTexture) {
        return videoTextureSurfaces.computeIfAbsent(videoTexture,
            texture -> new Surface(new SurfaceTexture(videoTextureSurfaces.size() + 1)));
    }

    /** Sets the VideoTexture's videoWidth and videoHeight, as AIR does when frames arrive. */
    public void setVideoTextureDimensions(FREObject videoTexture, int width, int height) {
        try {
            videoTexture.setProperty("videoWidth", FREObject.newObject(width));
            videoTexture.setProperty("videoHeight", FREObject.newObject(height));
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }
}
