/*
 * Starts playback of the player whose id arrives as a string, first attaching the context's
 * activity if the player has none. Errors are printed and null is always returned.
 */
package com.cysario.player.functions.nativevideo;

import com.cysario.player.exoplayer.ARExoPlayerDefault;
import com.cysario.player.functions.AbstractFREFunction;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

public class NativeVideoPlayFunction extends AbstractFREFunction {

    @Override
    public FREObject call(FREContext freContext, FREObject[] freObjects) {
        try {
            // The id comes as a string and is parsed, unlike release, which reads an int; a
            // non-numeric string throws and nothing plays.
            int arExoPlayerId = Integer.parseInt(freObjects[0].getAsString());

            ARExoPlayerDefault player = ARExoPlayerDefault.getInstance(arExoPlayerId);
            if (player.getActivity() == null) player.setActivity(freContext.getActivity());

            player.play();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
