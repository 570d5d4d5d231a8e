/*
 * Reads an ActionScript array of numeric person ids and converts each one to a long. It removes
 * them all through a single removePersons call on the shared FaceRecognition.
 */
package com.cysario.facerecognition.functions;

import com.cysario.facerecognition.FaceRecognitionANE;
import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

public class RemovePersonsFunction extends AbstractFREFunction {
    @Override
    public FREObject call(final FREContext context, FREObject[] args) {
        FREArray idObjects = (FREArray) args[0];

        try {
            int length = Long.valueOf(idObjects.getLength()).intValue();
            long[] ids = new long[length];
            for (int i = 0; i < length; i++) {
                double id = idObjects.getObjectAt(i).getAsDouble();
                // ActionScript numbers arrive as doubles and are truncated, so 12.9 becomes 12.
                ids[i] = Double.valueOf(id).longValue();
            }

            FaceRecognitionANE.getInstance().getFaceRecognition().removePersons(ids);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
