/*
 * Sets a player's volume from a string "id,volume", e.g. "1,0.5", attaching the context's activity
 * first if the player has none.
 */
package com.cysario.player.functions.nativevideo;

import com.cysario.player.exoplayer.ARExoPlayerDefault;
import com.cysario.player.functions.AbstractFREFunction;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

public class NativeVideoSetVolumeFunction extends AbstractFREFunction {

    @Override
    public FREObject call(FREContext freContext, FREObject[] freObjects) {
        try {
            String input = freObjects[0].getAsString();
            String[] data = input.split(",");
            int arExoPlayerId = Integer.parseInt(data[0]);
            // The float is passed on without clamping, so values outside any expected range reach
            // setVolume unchanged.
            float volume = Float.parseFloat(data[1]);

            ARExoPlayerDefault player = ARExoPlayerDefault.getInstance(arExoPlayerId);
            if (player.getActivity() == null) player.setActivity(freContext.getActivity());

            player.setVolume(volume);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
