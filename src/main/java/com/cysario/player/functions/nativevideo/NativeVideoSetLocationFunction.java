/*
 * Positions a player's view by parsing an id, coordinates, size and rotation from one
 * comma-separated string and handing them to prepareViewPosition.
 */
package com.cysario.player.functions.nativevideo;

import com.cysario.player.exoplayer.ARExoPlayerDefault;
import com.cysario.player.functions.AbstractFREFunction;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

public class NativeVideoSetLocationFunction extends AbstractFREFunction {

    @Override
    public FREObject call(FREContext freContext, FREObject[] freObjects) {
        try {
            String input = freObjects[0].getAsString();
            // Expects six fields, "id,x,y,width,height,rotation", e.g. "1,0,0,1920,1080,0".
            // All are parsed before the player is looked up, so a malformed one leaves the player
            // untouched.
            String[] data = input.split(",");

            int arExoPlayerId = Integer.parseInt(data[0]);
            int x = Integer.parseInt(data[1]);
            int y = Integer.parseInt(data[2]);
            int width = Integer.parseInt(data[3]);
            int height = Integer.parseInt(data[4]);
            // Every field is parsed as an int, so a fractional value such as "10.5" throws and the
            // call does nothing.
            int rotation = Integer.parseInt(data[5]);

            ARExoPlayerDefault player = ARExoPlayerDefault.getInstance(arExoPlayerId);
            if (player.getActivity() == null) player.setActivity(freContext.getActivity());

            // The values reach the player without any range check, so zero or negative sizes are
            // passed on unchanged.
            player.prepareViewPosition(x, y, width, height, rotation);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
