/*
 * Sets a player's scale mode from a string "id,name". The name is mapped to one of three
 * ARExoPlayerDefault constants and the result is passed to prepareScaleMode.
 */
package com.cysario.player.functions.nativevideo;

import com.cysario.player.exoplayer.ARExoPlayerDefault;
import com.cysario.player.functions.AbstractFREFunction;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

public class NativeVideoScaleModeFunction extends AbstractFREFunction {

    @Override
    public FREObject call(FREContext freContext, FREObject[] freObjects) {
        try {
            String input = freObjects[0].getAsString();
            String[] data = input.split(",");
            // A non-numeric id throws before any lookup, so no player is touched.
            int arExoPlayerId = Integer.parseInt(data[0]);
            // e.g. "5,fit"
            String scaleModeName = data[1];

            ARExoPlayerDefault player = ARExoPlayerDefault.getInstance(arExoPlayerId);
            // The player is looked up and given an activity before the name is mapped, so that
            // part runs even for an unknown name.
            if (player.getActivity() == null) player.setActivity(freContext.getActivity());

            int scaleMode;
            // "outfit" and "real" both map to outfit; any other name than these and "fit",
            // including an empty one, falls back to extended.
            switch (scaleModeName) {
                // Matching is exact and case-sensitive, so "Fit" or "FIT" ends in the default
                // branch.
                case "outfit":
                case "real":
                    scaleMode = ARExoPlayerDefault.SCALE_MODE_OUTFIT;
                    break;
                case "fit":
                    scaleMode = ARExoPlayerDefault.SCALE_MODE_FIT;
                    break;
                default:
                    scaleMode = ARExoPlayerDefault.SCALE_MODE_EXTENDED;
                    break;
            }

            // Only the constant is passed on; the name string itself is not kept.
            player.prepareScaleMode(scaleMode);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
