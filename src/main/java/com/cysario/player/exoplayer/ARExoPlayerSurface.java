/*
 * Plays video onto an Android Surface through the base player, kept as one lazily created shared
 * instance. setSurface binds the video output to that surface, and stop unbinds it after the base
 * stop.
 */
package com.cysario.player.exoplayer;

import android.view.Surface;

public class ARExoPlayerSurface extends ARExoPlayerBase {

    protected String getNativeVideoEvent() {
        return "textureNativeVideo";
    }

    public ARExoPlayerSurface() {
        super(0);
    }

    public static ARExoPlayerSurface getInstance() {
        if(instance == null) {
            instance = new ARExoPlayerSurface();
        }
        return instance;
    }

    private static ARExoPlayerSurface instance;

    public void setSurface(Surface surface) {
        getPlayer().setVideoSurface(surface);
    }

    @Override
    public void stop() {
        super.stop();
        // The surface is detached only after the base stop has run, so it stays unbound until
        // setSurface is called again.
        getPlayer().clearVideoSurface();
    }
}
