/*
 * Turns the latest face tracking snapshot into a system broadcast. send checks that the shared
 * recognition instance is running and takes its current snapshot. It converts every track into a
 * Face through convertTrackInfoToFace, adds the frame timestamp and the source size, and sends the
 * result as the "faces" extra of a FACES_PROCESSED intent. Nothing is sent when recognition is
 * stopped or the snapshot is null.
 */
package com.cysario.facerecognition.utils;

import ai.displayforce.facerecognition.api.Face;
import ai.displayforce.facerecognition.api.FacesResult;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.cysario.facerecognition.FaceRecognition;
import com.cysario.facerecognition.FaceRecognitionANE;

import ru.welreria.facesdk.StreamHandler;

public class BackgroundApi {

    public static boolean enabled;

    /**
     * The context only has to be able to send broadcasts. Each call builds a fresh FacesResult, so
     * receivers get exactly one message per call that gets past the two early returns.
     */
    public static void send(Context context) {
        FaceRecognition recognition = FaceRecognitionANE.getInstance().getFaceRecognition();
        // Returns quietly when recognition is stopped, instead of sending an empty result.
        if (!recognition.isRunning()) {
            return;
        }
        // A null snapshot means there is no tracking data to report yet, so the method sends
        // nothing rather than a result without a timestamp.
        StreamHandler.InfoSnapshot state = recognition.getInfoSnapshot();
        if (state == null) {
            return;
        }

        FacesResult result = new FacesResult();
        StreamHandler.InfoSnapshot.TrackInfo[] tracks = state.tracks;
        // The array holds one Face per track, in snapshot order. With zero tracks the loop does
        // not run, and a result with an empty array is still broadcast.
        result.faces = new Face[tracks.length];
        for (int i = 0; i < tracks.length; i++) {
            result.faces[i] = convertTrackInfoToFace(tracks[i]);
        }
        // The timestamp comes from the snapshot, but the width and height below are read from the
        // recognition instance at send time, not from the snapshot.
        result.timestamp = state.last_frame_timestamp;
        result.sourceWidth = recognition.getSourceWidth();
        result.sourceHeight = recognition.getSourceHeight();

        Log.d("player", tracks.length + " " + state.last_frame_timestamp + " " + recognition.getSourceWidth() + " " + recognition.getSourceHeight());
        // Receivers depend on the action string and on the extra key "faces", so renaming either
        // one stops them from getting results.
        Intent intent = new Intent("ai.displayforce.facerecognition.api.action.FACES_PROCESSED");
        intent.putExtra("faces", result);
        context.sendBroadcast(intent);
    }

    /**
     * Copies the numeric and box fields straight across, then maps each of the tracker's attribute
     * enums onto the Face constant with the same name by comparing references one constant at a
     * time.
     */
    private static Face convertTrackInfoToFace(StreamHandler.InfoSnapshot.TrackInfo info) {
        Face face = new Face();
        // The cast drops any fractional part, so an age of 34.8 becomes 34.
        face.age = (int) info.age;
        // Turns the variance into a standard deviation and rounds it. For example, a variance of
        // 20 gives a square root of about 4.47, which rounds to 4.
        face.ageVariation = (int) Math.round(Math.sqrt(info.age_variance));
        face.faceQuality = info.face_quality;
        // The bounding box reference is assigned directly, so the Face and the track info share
        // the same box object.
        face.boundingBox = info.bbox;
        face.trackID = info.track_id;
        face.personID = info.person_id;

        face.pitch = info.pitch;
        face.yaw = info.yaw;

        face.trackEndTimestamp = info.track_end_timestamp;
        face.trackStartTimestamp = info.track_start_timestamp;
        face.trackingFailure = info.tracking_failure;

        // Gender is the only attribute with a catch-all branch: any value other than MALE or
        // FEMALE, null included, becomes PENDING.
        if (info.gender == StreamHandler.InfoSnapshot.Gender.MALE) {
            face.gender = Face.Gender.MALE;
        } else if (info.gender == StreamHandler.InfoSnapshot.Gender.FEMALE) {
            face.gender = Face.Gender.FEMALE;
        } else {
            face.gender = Face.Gender.PENDING;
        }

        // Here and in each later attribute block, a value that no branch lists leaves the Face
        // field unassigned, so it keeps whatever default Face gives it.
        if (info.ethnicity == StreamHandler.InfoSnapshot.Ethnicity.CAUCASIAN) {
            face.ethnicity = Face.Ethnicity.CAUCASIAN;
        } else if (info.ethnicity == StreamHandler.InfoSnapshot.Ethnicity.ASIAN) {
            face.ethnicity = Face.Ethnicity.ASIAN;
        } else if (info.ethnicity == StreamHandler.InfoSnapshot.Ethnicity.BLACK) {
            face.ethnicity = Face.Ethnicity.BLACK;
        } else if (info.ethnicity == StreamHandler.InfoSnapshot.Ethnicity.EAST_INDIAN) {
            face.ethnicity = Face.Ethnicity.EAST_INDIAN;
        } else if (info.ethnicity == StreamHandler.InfoSnapshot.Ethnicity.PENDING) {
            face.ethnicity = Face.Ethnicity.PENDING;
        }

        // Constant names are copied exactly as the tracker spells them. A constant added to the
        // tracker's enum must also get a branch here, or the field is left unassigned.
        if (info.facial_hair == StreamHandler.InfoSnapshot.FacialHair.BEARD) {
            face.facialHair = Face.FacialHair.BEARD;
        } else if (info.facial_hair == StreamHandler.InfoSnapshot.FacialHair.BRISTLE) {
            face.facialHair = Face.FacialHair.BRISTLE;
        } else if (info.facial_hair == StreamHandler.InfoSnapshot.FacialHair.GM) {
            face.facialHair = Face.FacialHair.GM;
        } else if (info.facial_hair == StreamHandler.InfoSnapshot.FacialHair.GOATEE) {
            face.facialHair = Face.FacialHair.GOATEE;
        } else if (info.facial_hair == StreamHandler.InfoSnapshot.FacialHair.MUSTACHE) {
            face.facialHair = Face.FacialHair.MUSTACHE;
        } else if (info.facial_hair == StreamHandler.InfoSnapshot.FacialHair.SHAVED) {
            face.facialHair = Face.FacialHair.SHAVED;
        } else if (info.facial_hair == StreamHandler.InfoSnapshot.FacialHair.PENDING) {
            face.facialHair = Face.FacialHair.PENDING;
        }

        if (info.glasses == StreamHandler.InfoSnapshot.Glasses.DARK) {
            face.glasses = Face.Glasses.DARK;
        } else if (info.glasses == StreamHandler.InfoSnapshot.Glasses.NONE) {
            face.glasses = Face.Glasses.NONE;
        } else if (info.glasses == StreamHandler.InfoSnapshot.Glasses.USUAL) {
            face.glasses = Face.Glasses.USUAL;
        } else if (info.glasses == StreamHandler.InfoSnapshot.Glasses.PENDING) {
            face.glasses = Face.Glasses.PENDING;
        }


        if (info.hair_color == StreamHandler.InfoSnapshot.HairColor.BLACK) {
            face.hairColor = Face.HairColor.BLACK;
        } else if (info.hair_color == StreamHandler.InfoSnapshot.HairColor.BLOND) {
            face.hairColor = Face.HairColor.BLOND;
        } else if (info.hair_color == StreamHandler.InfoSnapshot.HairColor.BROWN) {
            face.hairColor = Face.HairColor.BROWN;
        } else if (info.hair_color == StreamHandler.InfoSnapshot.HairColor.PENDING) {
            face.hairColor = Face.HairColor.PENDING;
        }

        if (info.hair_type == StreamHandler.InfoSnapshot.HairType.BALD) {
            face.hairType = Face.HairType.BALD;
        } else if (info.hair_type == StreamHandler.InfoSnapshot.HairType.HIGH_TEMPLE) {
            face.hairType = Face.HairType.HIGH_TEMPLE;
        } else if (info.hair_type == StreamHandler.InfoSnapshot.HairType.NORMAL) {
            face.hairType = Face.HairType.NORMAL;
        } else if (info.hair_type == StreamHandler.InfoSnapshot.HairType.PENDING) {
            face.hairType = Face.HairType.PENDING;
        }

        if (info.headwear == StreamHandler.InfoSnapshot.Headwear.B_CAP) {
            face.headwear = Face.Headwear.B_CAP;
        } else if (info.headwear == StreamHandler.InfoSnapshot.Headwear.CAP) {
            face.headwear = Face.Headwear.CAP;
        } else if (info.headwear == StreamHandler.InfoSnapshot.Headwear.HAT) {
            face.headwear = Face.Headwear.HAT;
        } else if (info.headwear == StreamHandler.InfoSnapshot.Headwear.HELMET) {
            face.headwear = Face.Headwear.HELMET;
        } else if (info.headwear == StreamHandler.InfoSnapshot.Headwear.HOOD) {
            face.headwear = Face.Headwear.HOOD;
        } else if (info.headwear == StreamHandler.InfoSnapshot.Headwear.NO) {
            face.headwear = Face.Headwear.NO;
        } else if (info.headwear == StreamHandler.InfoSnapshot.Headwear.PENDING) {
            face.headwear = Face.Headwear.PENDING;
        }

        if (info.smile == StreamHandler.InfoSnapshot.Smile.NONE) {
            face.smile = Face.Smile.NONE;
        } else if (info.smile == StreamHandler.InfoSnapshot.Smile.SMILING) {
            face.smile = Face.Smile.SMILING;
        } else if (info.smile == StreamHandler.InfoSnapshot.Smile.PENDING) {
            face.smile = Face.Smile.PENDING;
        }

        // The tracker's enum is called Emotions while the Face enum is Emotion, but the constants
        // are still matched one for one by name.
        if (info.emotion == StreamHandler.InfoSnapshot.Emotions.ANGER) {
            face.emotion = Face.Emotion.ANGER;
        } else if (info.emotion == StreamHandler.InfoSnapshot.Emotions.FEAR) {
            face.emotion = Face.Emotion.FEAR;
        } else if (info.emotion == StreamHandler.InfoSnapshot.Emotions.HAPPINESS) {
            face.emotion = Face.Emotion.HAPPINESS;
        } else if (info.emotion == StreamHandler.InfoSnapshot.Emotions.NEUTRAL) {
            face.emotion = Face.Emotion.NEUTRAL;
        } else if (info.emotion == StreamHandler.InfoSnapshot.Emotions.SADNESS) {
            face.emotion = Face.Emotion.SADNESS;
        } else if (info.emotion == StreamHandler.InfoSnapshot.Emotions.SURPRISE) {
            face.emotion = Face.Emotion.SURPRISE;
        } else if (info.emotion == StreamHandler.InfoSnapshot.Emotions.PENDING) {
            face.emotion = Face.Emotion.PENDING;
        }

        // Mask is the last attribute, and after it the filled Face is returned to the loop in
        // send.
        if (info.mask == StreamHandler.InfoSnapshot.Mask.NO_MASK) {
            face.mask = Face.Mask.NO_MASK;
        } else if (info.mask == StreamHandler.InfoSnapshot.Mask.LOWER_FACE_MASK) {
            face.mask = Face.Mask.LOWER_FACE_MASK;
        } else if (info.mask == StreamHandler.InfoSnapshot.Mask.FULL_FACE_MASK) {
            face.mask = Face.Mask.FULL_FACE_MASK;
        } else if (info.mask == StreamHandler.InfoSnapshot.Mask.OTHER_MASK) {
            face.mask = Face.Mask.OTHER_MASK;
        } else if (info.mask == StreamHandler.InfoSnapshot.Mask.PENDING) {
            face.mask = Face.Mask.PENDING;
        }
        return face;

    }
}
