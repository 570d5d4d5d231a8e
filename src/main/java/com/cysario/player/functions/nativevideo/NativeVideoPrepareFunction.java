/*
 * Prepares a player from one string "id,fileName,isAudio", e.g. "2,clip.mp4,false". The third
 * field is stored in textureMode, then the file name is handed to prepare.
 */
package com.cysario.player.functions.nativevideo;

import com.cysario.player.exoplayer.ARExoPlayerDefault;
import com.cysario.player.functions.AbstractFREFunction;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

public class NativeVideoPrepareFunction extends AbstractFREFunction {

    @Override
    public FREObject call(FREContext freContext, FREObject[] freObjects) {
        try {
            String input = freObjects[0].getAsString();

            // The split is on every comma, so a file name containing a comma is cut short and its
            // remainder is read as the flag.
            String[] data = input.split(",");

            int playerId = Integer.parseInt(data[0]);
            String fileName = data[1];
            // parseBoolean treats anything but "true" (in any case) as false; a missing third
            // field throws instead and nothing is prepared.
            boolean isAudio = Boolean.parseBoolean(data[2]);

            ARExoPlayerDefault player = ARExoPlayerDefault.getInstance(playerId);

            if (player.getActivity() == null) player.setActivity(freContext.getActivity());

            player.textureMode = isAudio;
            player.prepare(fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
