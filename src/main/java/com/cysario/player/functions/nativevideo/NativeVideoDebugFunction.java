/*
 * Applies debug settings to static fields of ARExoPlayerBase from one comma-separated string whose
 * first field picks the action. Because the fields are static, a change is not tied to any one
 * player id.
 */
package com.cysario.player.functions.nativevideo;

import com.cysario.player.exoplayer.ARExoPlayerBase;
import com.cysario.player.functions.AbstractFREFunction;
import com.cysario.player.utils.ARLog;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

public class NativeVideoDebugFunction extends AbstractFREFunction {

    private static final String LOG_TAG = NativeVideoDebugFunction.class.getName();

    @Override
    public FREObject call(FREContext freContext, FREObject[] freObjects) {
        try {
            String[] data = freObjects[0].getAsString().split(",");

            // An unknown code matches no case and changes nothing; "cs" and "rp" only switch their
            // features on, with no code here to switch them off.
            switch (data[0]) {
                case "cs":
                    ARExoPlayerBase.codecSelectorEnabled = true;
                    ARLog.d(LOG_TAG, "code selector enabled");
                    break;
                case "rp":
                    ARExoPlayerBase.rendererPrewarmingEnabled = true;
                    ARLog.d(LOG_TAG, "renderer prewarming enabled");
                    break;
                // Expects four more integers in the order min, max, for-playback and
                // after-rebuffer, e.g. "lb,15000,50000,2500,5000". The fields are assigned one at
                // a time, so a malformed third number leaves min and max already changed.
                case "lb":
                    ARExoPlayerBase.loadBufferMinMs = Integer.parseInt(data[1]);
                    ARExoPlayerBase.loadBufferMaxMs = Integer.parseInt(data[2]);
                    ARExoPlayerBase.loadBufferForPlaybackMs = Integer.parseInt(data[3]);
                    ARExoPlayerBase.loadBufferForPlaybackAfterRebufferMs = Integer.parseInt(data[4]);
                    ARLog.d(LOG_TAG, "load buffer changed");
                    break;
            }
        } catch (Exception e) {
            // Errors go only to the stack trace, not through ARLog.
            e.printStackTrace();
        }

        return null;
    }
}
