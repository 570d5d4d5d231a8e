/*
 * Builds an ActionScript RecognizedResult from the faces found by the last asynchronous image
 * processing on the shared FaceRecognition. The faces are converted through the FaceConverter
 * variant whose name says it skips adding persons, and the source width and height are taken from
 * FaceRecognition.
 */
package com.cysario.facerecognition.functions;

import com.cysario.facerecognition.FaceRecognition;
import com.cysario.facerecognition.FaceRecognitionANE;
import com.cysario.facerecognition.utils.FaceConverter;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

public class GetAsyncProcessedImageRecognizedResultFunction extends AbstractFREFunction {
    @Override
    public FREObject call(final FREContext context, FREObject[] args) {
        FaceRecognition faceRecognition = FaceRecognitionANE.getInstance().getFaceRecognition();
        FREObject obj = null;

        try {
            obj = FREObject.newObject("com.cysario.facerecognition.RecognizedResult", null);
            // The frame timestamp is always 0.0 in this result.
            obj.setProperty("lastRecognizedFrameTimestamp", FREObject.newObject(0.0));
            obj.setProperty("sourceWidth", FREObject.newObject(faceRecognition.getSourceWidth()));
            obj.setProperty("sourceHeight", FREObject.newObject(faceRecognition.getSourceHeight()));
            obj.setProperty("faces", FaceConverter.convertTrackInfosToFRERecognizedFacesWithoutAddingPerson(faceRecognition.getAsyncProcessedImageFaces(), faceRecognition));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return obj;
    }
}
