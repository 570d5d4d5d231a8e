/*
 * Polls Camera2Service for a camera image, passing the timestamp of the last frame it handled.
 * When an image is available, it prepares the frame size and passes the bytes as FORMAT_RGB with
 * the image's timestamp. It then calls updateImage.
 */
package com.cysario.facerecognition.functions;

import com.cysario.facerecognition.Camera2Service;
import com.cysario.facerecognition.FaceRecognition;
import com.cysario.facerecognition.FaceRecognitionANE;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

public class ProcessBytesNative extends AbstractFREFunction {
    /**
     * Static, so the last handled timestamp is shared by all instances. It starts at 0.
     */
    private static long imageTime;

    @Override
    public FREObject call(final FREContext context, FREObject[] args) {
        if (Camera2Service.isImageAvailable(imageTime)) {
            int width = Camera2Service.getImageWidth();
            int height = Camera2Service.getImageHeight();
            FaceRecognitionANE.getInstance().getFaceRecognition().prepareFrameSize(width, height);
            // The timestamp is stored before processing, so the next call passes this frame's time
            // to isImageAvailable.
            imageTime = Camera2Service.getImageTime();
            FaceRecognitionANE.getInstance().getFaceRecognition().processFrameFormat(imageTime, Camera2Service.getImageBytes(), width, height, FaceRecognition.FORMAT_RGB);
            Camera2Service.updateImage();
        }
        return null;
    }
}
