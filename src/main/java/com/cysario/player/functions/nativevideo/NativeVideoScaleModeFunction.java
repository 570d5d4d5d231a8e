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
            int arExoPlayerId = Integer.parseInt(data[0]);
            // Despite its name, this second field holds the scale-mode name, e.g. "5,fit".
            String fileName = data[1];

            ARExoPlayerDefault player = ARExoPlayerDefault.getInstance(arExoPlayerId);
            if (player.getActivity() == null) player.setActivity(freContext.getActivity());

            int scaleMode;
            // "outfit" and "real" both map to 2, "fit" to 1; any other name, including an empty
            // one, falls back to 0.
            switch (fileName) {
                case "outfit":
                case "real":
                    scaleMode = 2;
                    break;
                case "fit":
                    scaleMode = 1;
                    break;
                default:
                    scaleMode = 0;
                    break;
            }

            player.prepareScaleMode(scaleMode);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
