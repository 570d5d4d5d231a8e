/*
 * Runs commands on IJKPlayer instances chosen by player id. The one argument is an array holding
 * the id, the command name, and then values that depend on the command. isAvailable returns a
 * boolean, getCurrentTime returns the player's time and getBitmap returns a copy of the current
 * frame; the other commands, and unknown ones, return null. Any exception is printed and also
 * yields null.
 */
package com.cysario.player.functions;

import android.app.Activity;
import android.graphics.Bitmap;

import com.cysario.player.IJKPlayer;
import com.cysario.player.utils.AIRUtil;
import com.cysario.player.utils.ARLog;
import com.cysario.facerecognition.utils.BitmapUtil;
import com.adobe.fre.FREArray;
import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

public class FFMpegNativeVideoFunction extends AbstractFREFunction {
    private final static String LOG_TAG = FFMpegNativeVideoFunction.class.getCanonicalName();

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        try {
            // If args[0] is not an array, or the array is too short for the command, the exception
            // is caught below and the caller gets null.
            final FREArray arguments = (FREArray)args[0];
            int playerID = arguments.getObjectAt(0).getAsInt();
            String commandType = arguments.getObjectAt(1).getAsString();

            ARLog.d(LOG_TAG, "command(" + playerID + "): " + commandType);

            if(commandType.equals("isAvailable")) {
                // The instance for this id is fetched and then discarded; only the static
                // availability result is returned.
                IJKPlayer.getInstance(playerID);
                return FREObject.newObject(IJKPlayer.isAvailable());
            } else if(commandType.equals("prepare")) {
                Activity activity = context.getActivity();
                // Without an activity, prepare is skipped silently. Otherwise the activity is set
                // first, then prepare runs with the string in element 2.
                if(activity != null) {
                    IJKPlayer.getInstance(playerID).setActivity(activity);
                    IJKPlayer.getInstance(playerID).prepare(arguments.getObjectAt(2).getAsString());
                }
            } else if(commandType.equals("play")) {
                IJKPlayer.getInstance(playerID).play();
            } else if(commandType.equals("stop")) {
                IJKPlayer.getInstance(playerID).stopAndNotify();
            } else if(commandType.equals("setPaused")) {
                IJKPlayer.getInstance(playerID).setPaused(arguments.getObjectAt(2).getAsBool());
            } else if(commandType.equals("setVolume")) {
                IJKPlayer.getInstance(playerID).setVolume(AIRUtil.floatValue(arguments.getObjectAt(2)));
            } else if(commandType.equals("seek")) {
                IJKPlayer.getInstance(playerID).seekTo(AIRUtil.longValue(arguments.getObjectAt(2)));
            } else if(commandType.equals("setLocation")) {
                // Elements 2 to 5 are read as four ints and passed in the same order.
                IJKPlayer.getInstance(playerID).prepareViewPosition(
                        arguments.getObjectAt(2).getAsInt(),
                        arguments.getObjectAt(3).getAsInt(),
                        arguments.getObjectAt(4).getAsInt(),
                        arguments.getObjectAt(5).getAsInt()
                );
            } else if(commandType.equals("scaleMode")) {
                String mode = arguments.getObjectAt(2).getAsString();
                // unknown modes keep the extended mode, "outfit" and "real" share the same mode
                int finalizedMode = IJKPlayer.SCALE_MODE_EXTENDED;
                // A null mode makes the string switch throw, so prepareScaleMode is not called and
                // null is returned.
                switch (mode) {
                    case "fit":
                        finalizedMode = IJKPlayer.SCALE_MODE_FIT;
                        break;
                    case "outfit":
                        finalizedMode = IJKPlayer.SCALE_MODE_OUTFIT;
                        break;
                    case "real":
                        finalizedMode = IJKPlayer.SCALE_MODE_OUTFIT;
                        break;
                }
                IJKPlayer.getInstance(playerID).prepareScaleMode(finalizedMode);
            } else if(commandType.equals("release")) {
                IJKPlayer.getInstance(playerID).release();
            } else if(commandType.equals("getCurrentTime")) {
                return FREObject.newObject(IJKPlayer.getInstance(playerID).getCurrentTime());
            } else if(commandType.equals("getBitmap")) {
                // createBitmap returns null when the player has no frame.
                return createBitmap(playerID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Copies the player's current frame into new bitmap data of the same width and height, with
     * alpha. The data is acquired, the channels are handled on the source bitmap, the pixels are
     * copied into the locked buffer, and the data is released before it is returned.
     */
    private FREBitmapData createBitmap(int id) {
        Bitmap bitmap = IJKPlayer.getInstance(id).getBitmap();


        if (bitmap != null) {
            try {

                FREBitmapData image = FREBitmapData.newBitmapData(bitmap.getWidth(), bitmap.getHeight(), true, new Byte[]{0, 0, 0, 0});
                image.acquire();
                // This is called on the source bitmap, not on a copy, so any change it makes to
                // channel order has to happen in place for the copied pixels to reflect it.
                BitmapUtil.invertColorChannel(bitmap);
                bitmap.copyPixelsToBuffer(image.getBits());
                // The data is released before it is returned, so the caller receives it unlocked.
                image.release();

                return image;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ARLog.d(LOG_TAG, "bitmap is null");
        }

        return null;
    }
}
