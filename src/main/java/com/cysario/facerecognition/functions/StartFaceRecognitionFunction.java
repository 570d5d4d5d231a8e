/*
 * Passes the string argument as the configuration to startFaceRecognition on the
 * FaceRecognitionANE singleton. A non-string argument or a failed start is printed, and null is
 * returned.
 */
package com.cysario.facerecognition.functions;

import com.cysario.facerecognition.FaceRecognitionANE;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

public class StartFaceRecognitionFunction extends AbstractFREFunction {
    @Override
    public FREObject call(final FREContext context, FREObject[] args) {
        FREObject obj = args[0];

        try {
            String config = obj.getAsString();
            FaceRecognitionANE.getInstance().startFaceRecognition(config);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
