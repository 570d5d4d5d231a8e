/*
 * Stops the player whose id arrives as a string through stopAndNotify, after attaching the
 * context's activity if it has none.
 */
package com.cysario.player.functions.nativevideo;

import com.cysario.player.exoplayer.ARExoPlayerDefault;
import com.cysario.player.functions.AbstractFREFunction;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

public class NativeVideoStopFunction extends AbstractFREFunction {

    @Override
    public FREObject call(FREContext freContext, FREObject[] freObjects) {
        try {
            // The id is parsed from a string as in play; a non-numeric value throws and nothing is
            // stopped.
            int arExoPlayerId = Integer.parseInt(freObjects[0].getAsString());

            ARExoPlayerDefault player = ARExoPlayerDefault.getInstance(arExoPlayerId);
            if (player.getActivity() == null) player.setActivity(freContext.getActivity());

            player.stopAndNotify();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
