/*
 * Releases the player whose id arrives as an int, after attaching the context's activity if it has
 * none. Null is always returned.
 */
package com.cysario.player.functions.nativevideo;

import com.cysario.player.exoplayer.ARExoPlayerDefault;
import com.cysario.player.functions.AbstractFREFunction;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

public class NativeVideoReleaseFunction extends AbstractFREFunction {

    @Override
    public FREObject call(FREContext freContext, FREObject[] freObjects) {
        try {
            // The id is read with getAsInt here, while play and stop parse it from a string.
            int arExoPlayerId = freObjects[0].getAsInt();

            ARExoPlayerDefault player = ARExoPlayerDefault.getInstance(arExoPlayerId);
            if (player.getActivity() == null) player.setActivity(freContext.getActivity());

            player.release();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
