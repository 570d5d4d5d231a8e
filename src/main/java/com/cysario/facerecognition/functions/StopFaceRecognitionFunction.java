/*
 * Extension function that ignores its context and arguments, tells the shared recognition
 * singleton to stop, and returns null.
 */
package com.cysario.facerecognition.functions;

import com.cysario.facerecognition.FaceRecognitionANE;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

/**
 * Stops face recognition.
 */
public class StopFaceRecognitionFunction extends AbstractFREFunction {
    @Override
    public FREObject call(FREContext ctx, FREObject[] freObjects) {
        FaceRecognitionANE.getInstance().stopFaceRecognition();
        return null;
    }
}
