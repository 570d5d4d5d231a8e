/*
 * Converts the current info snapshot of the shared FaceRecognition into an ActionScript
 * RecognizedResult through FaceConverter, with true as the third argument. Any exception is
 * printed and the call returns null.
 */
package com.cysario.facerecognition.functions;

import com.cysario.facerecognition.FaceRecognition;
import com.cysario.facerecognition.FaceRecognitionANE;
import com.cysario.facerecognition.utils.FaceConverter;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

public class GetRecognizedResultFunction extends AbstractFREFunction {
    @Override
    public FREObject call(final FREContext context, FREObject[] args) {
        FaceRecognition faceRecognition = FaceRecognitionANE.getInstance().getFaceRecognition();
        FREObject result = null;
        try {
            result = FaceConverter.convertInfoSnapshotToRecognizedResult(faceRecognition.getInfoSnapshot(), faceRecognition, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
