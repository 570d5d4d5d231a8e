/*
 * Returns an AIR Boolean saying whether native video is available. Before answering, it gives the
 * player for the given id the context's activity if that player has none. Null is returned when
 * anything throws.
 */
package com.cysario.player.functions.nativevideo;

import com.cysario.player.exoplayer.ARExoPlayerDefault;
import com.cysario.player.functions.AbstractFREFunction;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

public class NativeVideoIsAvailableFunction extends AbstractFREFunction {

    @Override
    public FREObject call(FREContext freContext, FREObject[] freObjects) {
        FREObject result = null;

        try {
            int arExoPlayerId = freObjects[0].getAsInt();

            ARExoPlayerDefault player = ARExoPlayerDefault.getInstance(arExoPlayerId);
            // The activity is attached only once; later calls keep the first one.
            if (player.getActivity() == null) player.setActivity(freContext.getActivity());

            // isAvailable is static, so the answer does not depend on which player the id selects.
            result = FREObject.newObject(ARExoPlayerDefault.isAvailable());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
