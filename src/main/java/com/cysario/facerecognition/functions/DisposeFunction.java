/*
 * Calls dispose on the FaceRecognitionANE singleton, ignoring all arguments and returning null.
 * Any exception propagates to the caller.
 */
package com.cysario.facerecognition.functions;

import com.cysario.facerecognition.FaceRecognitionANE;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

public class DisposeFunction extends AbstractFREFunction {
    @Override
    public FREObject call(final FREContext context, FREObject[] args) {
        FaceRecognitionANE.getInstance().dispose();
        return null;
    }
}
