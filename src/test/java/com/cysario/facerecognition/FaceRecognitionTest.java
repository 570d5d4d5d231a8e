package com.cysario.facerecognition;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraManager;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREObject;
import com.cysario.host.HostTestBase;

import ai.displayforce.facerecognition.api.Face;
import ai.displayforce.facerecognition.api.FacesResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.nio.file.Files;

import ru.welreria.facesdk.ShadowStreamHandler;
import ru.welreria.facesdk.StreamHandler;
import ru.welreria.facesdk.StreamHandler.InfoSnapshot;

@RunWith(RobolectricTestRunner.class)
public class FaceRecognitionTest extends HostTestBase {

    private FREObject face(String function, String args) throws Exception {
        return host.call("FaceRecognitionANE", function, values(args));
    }

    private void start() throws Exception {
        String config = Files.createTempDirectory("facesdk").toString();
        face("startFaceRecognition", "\"" + config + "\"");
        awaitEvent("FaceRecognitionANE fr_init_complete");
    }

    /** A track with every attribute set. */
    private static InfoSnapshot.TrackInfo track() {
        InfoSnapshot.TrackInfo track = new InfoSnapshot.TrackInfo();
        track.bbox = new int[]{10, 20, 30, 40};
        track.person_id = 5;
        track.track_id = 9;
        track.track_start_timestamp = 100;
        track.track_end_timestamp = 200;
        track.gender = InfoSnapshot.Gender.FEMALE;
        track.age = 34.8f;
        track.age_variance = 20.25f;
        track.ethnicity = InfoSnapshot.Ethnicity.ASIAN;
        track.glasses = InfoSnapshot.Glasses.DARK;
        track.facial_hair = InfoSnapshot.FacialHair.GOATEE;
        track.hair_color = InfoSnapshot.HairColor.BLOND;
        track.hair_type = InfoSnapshot.HairType.BALD;
        track.headwear = InfoSnapshot.Headwear.HAT;
        track.emotion = InfoSnapshot.Emotions.SURPRISE;
        track.smile = InfoSnapshot.Smile.SMILING;
        track.mask = InfoSnapshot.Mask.LOWER_FACE_MASK;
        track.yaw = 1.5f;
        track.pitch = -2.5f;
        track.face_quality = 0.75f;
        return track;
    }

    @Test
    public void engineLifecycle() throws Exception {
        face("startFaceRecognition", "\"/no/such/config\"");
        awaitEvent("FaceRecognitionANE fr_init_error configuration not found: /no/such/config");
        start();
        assertEquals("true", face("isFRSupported", "").toString());

        face("applySettings", "{frThreshold: 0.6, iouThreshold: 0.3, minFTConfidence: 0.5, minFDConfidence: 0.7,"
            + " minFaceSize: 40, maxFaceSize: 400, fdPeriod: 3, firstProcessDelay: 100, classificationRecognitionInterval: 500,"
            + " trackTimeToLive: 2000, demoMode: false, useEarlyProcessing: true, earlyProcessingMinFaceSize: 30,"
            + " earlyProcessingMinPitch: -20.0, earlyProcessingMaxPitch: 20.0, earlyProcessingMaxYawDeviation: 30.0,"
            + " masksDecay: 0.1, glassesDecay: 0.2, headwearDecay: 0.3, useIdentification: true, useSmile: true,"
            + " useMasks: false, useEmotions: true, useDemographics: true, useAttributes: false, processingThreadsCount: 2}");
        StreamHandler.Settings settings = StreamHandler.GetSettings(1);
        assertEquals(0.6f, settings.fr_threshold, 1e-6);
        assertEquals(400, settings.maximal_face_size);
        assertEquals(30.0f, settings.early_processing.max_yaw_deviation, 1e-6);
        assertEquals(0.3f, settings.decay.headwear, 1e-6);
        assertTrue(settings.processing.do_emotions);
        assertEquals(2, StreamHandler.GetStatus().processing_threads);

        face("addPersons", "[{id: 5, quality: 0.9, bytes: bytes:0102}]");
        face("stopFaceRecognition", "");
        assertEquals(0, StreamHandler.GetStatus().db_size);
        face("dispose", "");
    }

    @Test
    public void personDatabase() throws Exception {
        start();
        face("addPersons", "[{id: 5, quality: 0.9, bytes: bytes:0102}, {id: 8, quality: 0.5, bytes: bytes:03}]");
        assertEquals(2, ShadowStreamHandler.persons().size());
        assertEquals(0.9f, ShadowStreamHandler.persons().get(5L).quality, 1e-6);
        assertArrayEquals(new byte[]{1, 2}, ShadowStreamHandler.persons().get(5L).descriptor);
        face("removePersons", "[5]");
        assertEquals(1, ShadowStreamHandler.persons().size());
    }

    @Test
    public void videoTracking() throws Exception {
        start();
        FREBitmapData frame = FREBitmapData.newBitmapData(4, 2, true, new Byte[]{0, 0, 0, 0});
        host.call("FaceRecognitionANE", "processBitmap", frame, FREObject.newObject(7));
        assertTrue("the whole frame reaches the engine", host.events.stream().noneMatch(e -> e.startsWith("FaceRecognitionANE fr_drop")));
        ShadowStreamHandler.addTrack(1, track());
        FREObject result = face("getRecognizedResult", "");
        assertEquals("4", result.getProperty("sourceWidth").toString());
        assertEquals("2", result.getProperty("sourceHeight").toString());
        FREObject first = ((FREArray) result.getProperty("faces")).getObjectAt(0);
        assertEquals("\"hat\"", first.getProperty("headwear").toString());
        assertEquals("2", first.getProperty("gender").toString());

        face("clearTracks", "");
        assertEquals(0, ((FREArray) face("getRecognizedResult", "").getProperty("faces")).getLength());
        face("processBytesNative", "");
    }

    @Test
    public void stillImages() throws Exception {
        start();
        ShadowStreamHandler.addImageTrack(track());
        FREBitmapData image = FREBitmapData.newBitmapData(4, 4, true, new Byte[]{0, 0, 0, 0});
        FREArray faces = (FREArray) host.call("FaceRecognitionANE", "addPersonsImage", image);
        assertEquals(1, faces.getLength());
        host.call("FaceRecognitionANE", "processImageAsync", image);
        awaitEvent("FaceRecognitionANE image_async_processed");
        FREObject result = face("getAsyncProcessedImageRecognizedResult", "");
        assertEquals(1, ((FREArray) result.getProperty("faces")).getLength());
    }

    @Test
    public void cameraFramesAndTheBackgroundBroadcast() throws Exception {
        CameraManager cameras = (CameraManager) host.application().getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        start();
        ShadowStreamHandler.addTrack(1, track());
        face("setBackgroundApiEnabled", "true");
        face("startCamera", "\"0\" 8 6 15");
        awaitEvent("FaceRecognitionANE camera_opened 0");
        host.passTime(200);
        assertEquals("the open camera streams", 6, ((FREBitmapData) face("getCameraBitmapData", "")).getHeight());

        host.cameraFrame(host.service(Camera2Service.class), 81, 90, 240);
        FREBitmapData bitmap = (FREBitmapData) face("getCameraBitmapData", "");
        assertEquals(8, bitmap.getWidth());
        bitmap.acquire();
        int blue = bitmap.getBits().get(0) & 0xFF;
        int red = bitmap.getBits().get(2) & 0xFF;
        bitmap.release();
        assertTrue("a red frame: " + red + "/" + blue, red > 200 && blue < 100);

        Intent broadcast = shadowOf(host.application()).getBroadcastIntents().stream()
            .filter(intent -> "ai.displayforce.facerecognition.api.action.FACES_PROCESSED".equals(intent.getAction()))
            .findFirst().orElse(null);
        assertNotNull(broadcast);
        FacesResult result = (FacesResult) broadcast.getSerializableExtra("faces");
        Face face = result.faces[0];
        assertEquals(8, result.sourceWidth);
        assertEquals(Face.Headwear.HAT, face.headwear);
        assertEquals(Face.Gender.FEMALE, face.gender);
        assertEquals(34, face.age);
        assertEquals(5, face.ageVariation);
        assertEquals(Face.Mask.LOWER_FACE_MASK, face.mask);

        face("stopCamera", "");
        assertNull(host.service(Camera2Service.class));
    }
}
