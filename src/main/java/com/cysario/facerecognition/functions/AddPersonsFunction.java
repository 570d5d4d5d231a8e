/*
 * Reads an ActionScript array of person objects, each with id, quality and bytes properties. It
 * copies each one into a StreamHandler.PersonInfo and passes the whole array to the shared
 * FaceRecognition in a single addPersons call.
 */
package com.cysario.facerecognition.functions;

import com.cysario.facerecognition.FaceRecognitionANE;
import com.adobe.fre.FREArray;
import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

import java.nio.ByteBuffer;

import ru.welreria.facesdk.StreamHandler;

public class AddPersonsFunction extends AbstractFREFunction {
    @Override
    public FREObject call(final FREContext context, FREObject[] args) {
        FREArray personObjects = (FREArray) args[0];
        try {
            // The array length arrives as a long and is narrowed to int for the Java array.
            int length = Long.valueOf(personObjects.getLength()).intValue();
            StreamHandler.PersonInfo[] persons = new StreamHandler.PersonInfo[length];
            for (int i = 0; i < length; i++) {
                StreamHandler.PersonInfo person = new StreamHandler.PersonInfo();

                double id = personObjects.getObjectAt(i).getProperty("id").getAsDouble();
                double quality = personObjects.getObjectAt(i).getProperty("quality").getAsDouble();
                FREByteArray bytesArray = (FREByteArray) personObjects.getObjectAt(i).getProperty("bytes");
                // The byte array must be acquired before getBytes. Its contents are copied into a
                // Java array so they stay usable after release.
                bytesArray.acquire();
                ByteBuffer bytesBuffer = bytesArray.getBytes();
                byte[] bytes = new byte[bytesBuffer.remaining()];
                bytesBuffer.get(bytes, 0, bytes.length);
                bytesArray.release();

                // ActionScript numbers arrive as doubles, so the id is truncated, for example 42.9
                // becomes 42.
                person.person_id = Double.valueOf(id).longValue();
                person.quality = Double.valueOf(quality).floatValue();
                person.descriptor = bytes;

                persons[i] = person;
            }

            FaceRecognitionANE.getInstance().getFaceRecognition().addPersons(persons);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
