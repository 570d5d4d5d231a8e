/*
 * Pauses or resumes a player from a string "id,paused", e.g. "4,true", attaching the context's
 * activity first if the player has none.
 */
package com.cysario.player.functions.nativevideo;

import com.cysario.player.exoplayer.ARExoPlayerDefault;
import com.cysario.player.functions.AbstractFREFunction;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

public class NativeVideoSetPausedFunction extends AbstractFREFunction {

    @Override
    public FREObject call(FREContext freContext, FREObject[] freObjects) {
        try {
            String input = freObjects[0].getAsString();
            String[] data = input.split(",");
            int arExoPlayerId = Integer.parseInt(data[0]);
            // Only "true" in any case pauses; any other text, including "1", resumes.
            boolean isPaused = Boolean.parseBoolean(data[1]);

            ARExoPlayerDefault player = ARExoPlayerDefault.getInstance(arExoPlayerId);
            if (player.getActivity() == null) player.setActivity(freContext.getActivity());

            player.setPaused(isPaused);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
