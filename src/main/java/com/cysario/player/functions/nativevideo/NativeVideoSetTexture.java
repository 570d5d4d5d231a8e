/*
 * Connects a player to an AIR video texture. The arguments are the player id, the texture object,
 * its width and its height. The texture is sized first, then the Surface taken from it is given to
 * the player.
 */
package com.cysario.player.functions.nativevideo;

import android.view.Surface;

import com.cysario.player.exoplayer.ARExoPlayerDefault;
import com.cysario.player.functions.AbstractFREFunction;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

public class NativeVideoSetTexture extends AbstractFREFunction {

    @Override
    public FREObject call(FREContext freContext, FREObject[] freObjects) {
        try {
            int arExoPlayerId = freObjects[0].getAsInt();

            ARExoPlayerDefault player = ARExoPlayerDefault.getInstance(arExoPlayerId);
            if (player.getActivity() == null) player.setActivity(freContext.getActivity());

            // Width and height are read after the lookup, so a missing argument throws only after
            // the activity has already been attached.
            int width = freObjects[2].getAsInt();
            int height = freObjects[3].getAsInt();

            // The dimensions are set before the Surface is fetched from the same texture object.
            freContext.setVideoTextureDimensions(freObjects[1], width, height);

            Surface surface = freContext.getSurfaceFromVideoTexture(freObjects[1]);
            player.setSurface(surface);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
