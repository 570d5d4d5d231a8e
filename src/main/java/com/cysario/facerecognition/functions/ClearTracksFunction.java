/*
 * Forwards the call to clearTracks on the shared FaceRecognition. It reads no arguments, returns
 * null and catches no exceptions.
 */
package com.cysario.facerecognition.functions;

import com.cysario.facerecognition.FaceRecognitionANE;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

public class ClearTracksFunction extends AbstractFREFunction {
    @Override
    public FREObject call(final FREContext context, FREObject[] args) {
        FaceRecognitionANE.getInstance().getFaceRecognition().clearTracks();
        return null;
    }
}
