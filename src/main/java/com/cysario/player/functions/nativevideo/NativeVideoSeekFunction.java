/*
 * Seeks a player to a position given together with its id as "id,position", e.g. "3,15000",
 * attaching the context's activity first if the player has none.
 */
package com.cysario.player.functions.nativevideo;

import com.cysario.player.exoplayer.ARExoPlayerDefault;
import com.cysario.player.functions.AbstractFREFunction;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

public class NativeVideoSeekFunction extends AbstractFREFunction {

    @Override
    public FREObject call(FREContext freContext, FREObject[] freObjects) {
        try {
            String input = freObjects[0].getAsString();
            String[] data = input.split(",");
            int arExoPlayerId = Integer.parseInt(data[0]);
            // The position must be a whole number; a decimal such as "1.5" fails to parse and no
            // seek happens.
            long position = Long.parseLong(data[1]);

            ARExoPlayerDefault player = ARExoPlayerDefault.getInstance(arExoPlayerId);
            if (player.getActivity() == null) player.setActivity(freContext.getActivity());

            player.seekTo(position);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
