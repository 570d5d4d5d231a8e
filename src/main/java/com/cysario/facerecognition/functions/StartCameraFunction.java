/*
 * Starts Camera2Service with an intent carrying the camera name, width, height and fps, taken from
 * the four arguments in that order.
 */
package com.cysario.facerecognition.functions;

import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.cysario.facerecognition.Camera2Service;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

public class StartCameraFunction extends AbstractFREFunction {
    private static final String LOG_TAG = StartCameraFunction.class.getCanonicalName();

    @Override
    public FREObject call(final FREContext context, FREObject[] args) {
        Log.d(LOG_TAG, "try start camera service");
        try {
            Intent i = new Intent(context.getActivity(), Camera2Service.class);
            i.putExtra("name", args[0].getAsString());
            i.putExtra("width", args[1].getAsInt());
            i.putExtra("height", args[2].getAsInt());
            i.putExtra("fps", args[3].getAsInt());
            // From Android 8.0 (API 26), services started from the background must use
            // startForegroundService. Earlier versions use startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.getActivity().startForegroundService(i);
            } else {
                context.getActivity().startService(i);
            }
        } catch (Exception e) {
            // A failure to read an argument or to start the service is printed and swallowed.
            e.printStackTrace();
        }
        return null;
    }
}
