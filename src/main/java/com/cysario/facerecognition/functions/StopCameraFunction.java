/*
 * Extension function that asks the host activity to stop the camera service, logs the attempt
 * first and always returns null.
 */
package com.cysario.facerecognition.functions;

import android.content.Intent;
import android.util.Log;

import com.cysario.facerecognition.Camera2Service;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

/**
 * Stops the camera service.
 */
public class StopCameraFunction extends AbstractFREFunction {
    private static final String LOG_TAG  = StopCameraFunction.class.getName();

    @Override
    public FREObject call(FREContext context, FREObject[] freObjects) {
        Log.d(LOG_TAG, "try stop camera service");
        // stopService only needs an Intent that names the service class, so no extras are added.
        context.getActivity().stopService(new Intent(context.getActivity(), Camera2Service.class));
        return null;
    }
}
