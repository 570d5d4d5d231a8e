/*
 * Copies an ActionScript bitmap's pixels, converts them from ARGB to RGB, and runs synchronous
 * detection through processImage on the shared FaceRecognition. Every returned track gets its face
 * quality overwritten with 1. The tracks are then converted into ActionScript face objects, which
 * become the call's result.
 */
package com.cysario.facerecognition.functions;

import com.cysario.facerecognition.FaceRecognition;
import com.cysario.facerecognition.FaceRecognitionANE;
import com.cysario.facerecognition.utils.BitmapUtil;
import com.cysario.facerecognition.utils.FaceConverter;
import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

import java.nio.ByteBuffer;

import ru.welreria.facesdk.StreamHandler;

public class AddPersonsImageFunction extends AbstractFREFunction {
    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        ByteBuffer bytesBuffer = null;
        byte[] bytesARGB = null;
        int width = 0;
        int height = 0;

        try {
            FREBitmapData bitmapData = (FREBitmapData) args[0];
            // A null bitmap leaves bytesBuffer null, so the guard below returns null without
            // processing anything.
            if (bitmapData != null) {
                bitmapData.acquire();
                bytesBuffer = bitmapData.getBits();
                width = bitmapData.getWidth();
                height = bitmapData.getHeight();
                // Copies all bitmap bits while they are valid, before release.
                bytesARGB = FaceRecognition.checkoutImageChannelByteBuffer(bytesBuffer.remaining());
                bytesBuffer.get(bytesARGB, 0, bytesARGB.length);
                bitmapData.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        if (bytesBuffer == null) return null;
        try {
            // Converts the copied bits from ARGB to RGB in the same array.
            BitmapUtil.bytesARGBToRGB(bytesARGB);

            FaceRecognition faceRecognition = FaceRecognitionANE.getInstance().getFaceRecognition();
            StreamHandler.InfoSnapshot.TrackInfo[] tracks = faceRecognition.processImage(bytesARGB, width, height);

            // The quality is fixed at 1 for every face found in this image, whatever processImage
            // reported, before conversion.
            for (int i = 0; i < tracks.length; i++) tracks[i].face_quality = 1f;

            return FaceConverter.convertTrackInfosToFRERecognizedFaces(tracks, faceRecognition);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
