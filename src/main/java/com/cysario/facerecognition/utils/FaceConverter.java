/*
 * Turns face tracker snapshots into ActionScript objects for the AIR runtime.
 * convertInfoSnapshotToRecognizedResult builds a RecognizedResult with the frame timestamp and
 * source size, then passes the track array to convertTrackInfosToFRERecognizedFaces. That method
 * fills a fixed-length Vector by calling convertTrackInfoToFRERecognizedFace once per track. Each
 * face gets its attribute enums mapped to strings or codes, plus pose, timestamps and a Rectangle
 * for its box. When fr's settings enable recognition, the descriptor bytes are copied into a
 * ByteArray. If adding is allowed, a track with person_id 0 also gets a fresh ID from fr and is
 * registered with it, which changes the TrackInfo passed in.
 */
package com.cysario.facerecognition.utils;

import com.cysario.facerecognition.FaceRecognition;
import com.adobe.fre.FREASErrorException;
import com.adobe.fre.FREArray;
import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FRENoSuchNameException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREReadOnlyException;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;

import java.nio.ByteBuffer;

import ru.welreria.facesdk.StreamHandler.InfoSnapshot;
import ru.welreria.facesdk.StreamHandler.PersonInfo;

public class FaceConverter {
	/**
	 * Builds one RecognizedFace. Every enum-to-string chain below falls through to "unknown" for
	 * any value it doesn't name, including null.
	 */
	public static FREObject convertTrackInfoToFRERecognizedFace(InfoSnapshot.TrackInfo track_info, FaceRecognition fr, boolean add_person_if_needed)
			throws FREASErrorException, FREInvalidObjectException, FREWrongThreadException, FRENoSuchNameException, FRETypeMismatchException, FREReadOnlyException {
		FREObject faceData = FREObject.newObject("com.cysario.facerecognition.RecognizedFace", null);

		// MALE becomes 1, FEMALE becomes 2, and any other value, including null, becomes 0.
		faceData.setProperty("gender",
				FREObject.newObject(track_info.gender == InfoSnapshot.Gender.MALE ? 1 : (track_info.gender == InfoSnapshot.Gender.FEMALE ? 2 : 0)));

		faceData.setProperty("age", FREObject.newObject(track_info.age));

		faceData.setProperty("trackID", FREObject.newObject(track_info.track_id));

		faceData.setProperty(
				"ethnicity",
				FREObject.newObject(track_info.ethnicity == InfoSnapshot.Ethnicity.CAUCASIAN ? "caucasian"
						: (track_info.ethnicity == InfoSnapshot.Ethnicity.ASIAN ? "asian"
						: (track_info.ethnicity == InfoSnapshot.Ethnicity.BLACK ? "black"
						: (track_info.ethnicity == InfoSnapshot.Ethnicity.EAST_INDIAN	? "east_indian"
						: (track_info.ethnicity == InfoSnapshot.Ethnicity.PENDING ? "pending"
						: "unknown"))))));

		faceData.setProperty(
				"facialHair",
				FREObject.newObject(track_info.facial_hair == InfoSnapshot.FacialHair.BEARD ? "beard"
						: (track_info.facial_hair == InfoSnapshot.FacialHair.BRISTLE ? "bristle"
						: (track_info.facial_hair == InfoSnapshot.FacialHair.GM ? "gm"
						: (track_info.facial_hair == InfoSnapshot.FacialHair.GOATEE ? "goatee"
						: (track_info.facial_hair == InfoSnapshot.FacialHair.MUSTACHE ? "mustache"
						: (track_info.facial_hair == InfoSnapshot.FacialHair.SHAVED ? "shaved"
						: (track_info.facial_hair == InfoSnapshot.FacialHair.PENDING ? "pending"
						: "unknown"))))))));

		faceData.setProperty(
				"glasses",
				FREObject.newObject(track_info.glasses == InfoSnapshot.Glasses.DARK ? "dark"
						: (track_info.glasses == InfoSnapshot.Glasses.NONE ? "none"
						: (track_info.glasses == InfoSnapshot.Glasses.USUAL ? "usual"
						: (track_info.glasses == InfoSnapshot.Glasses.PENDING ? "pending"
						: "unknown")))));

		faceData.setProperty(
				"hairColor",
				FREObject.newObject(track_info.hair_color == InfoSnapshot.HairColor.BLACK ? "black"
						: (track_info.hair_color == InfoSnapshot.HairColor.BLOND ? "blond"
						: (track_info.hair_color == InfoSnapshot.HairColor.BROWN ? "brown"
						: (track_info.hair_color == InfoSnapshot.HairColor.PENDING ? "pending"
						: "unknown")))));

		faceData.setProperty(
				"hairType",
				FREObject.newObject(track_info.hair_type == InfoSnapshot.HairType.BALD ? "bald"
						: (track_info.hair_type == InfoSnapshot.HairType.HIGH_TEMPLE ? "high_temple"
						: (track_info.hair_type == InfoSnapshot.HairType.NORMAL ? "normal"
						: (track_info.hair_type == InfoSnapshot.HairType.PENDING ? "pending"
						: "unknown")))));

		faceData.setProperty(
				"headwear",
				FREObject.newObject(track_info.headwear == InfoSnapshot.Headwear.B_CAP ? "b_cap"
						: (track_info.headwear == InfoSnapshot.Headwear.CAP ? "cap"
						: (track_info.headwear == InfoSnapshot.Headwear.HAT ? "hat"
						: (track_info.headwear == InfoSnapshot.Headwear.HELMET ? "helmet"
						: (track_info.headwear == InfoSnapshot.Headwear.HOOD ? "hood"
						: (track_info.headwear == InfoSnapshot.Headwear.NO ? "no"
						: (track_info.headwear == InfoSnapshot.Headwear.PENDING ? "pending"
						: "unknown"))))))));

		// NONE is sent as "no" here, while glasses NONE above is sent as "none", so the two
		// properties spell "absent" differently.
		faceData.setProperty(
				"smile",
				FREObject.newObject(track_info.smile == InfoSnapshot.Smile.NONE ? "no"
						: (track_info.smile == InfoSnapshot.Smile.SMILING ? "smiling"
						: (track_info.smile == InfoSnapshot.Smile.PENDING ? "pending"
						: "unknown"))));


		faceData.setProperty(
				"emotion",
				FREObject.newObject(track_info.emotion == InfoSnapshot.Emotions.ANGER ? "anger"
						: (track_info.emotion == InfoSnapshot.Emotions.FEAR ? "fear"
						: (track_info.emotion == InfoSnapshot.Emotions.HAPPINESS ? "happiness"
						: (track_info.emotion == InfoSnapshot.Emotions.NEUTRAL	? "neutral"
						: (track_info.emotion == InfoSnapshot.Emotions.SADNESS ? "sadness"
						: (track_info.emotion == InfoSnapshot.Emotions.SURPRISE ? "surprise"
						: (track_info.emotion == InfoSnapshot.Emotions.PENDING	? "pending"
						: "unknown"))))))));

		// NO_MASK is also sent as "no", and the two face-mask kinds shorten to "lower" and "full".
		faceData.setProperty(
				"mask",
				FREObject.newObject(track_info.mask == InfoSnapshot.Mask.NO_MASK ? "no"
						: (track_info.mask == InfoSnapshot.Mask.LOWER_FACE_MASK  ? "lower"
						: (track_info.mask == InfoSnapshot.Mask.FULL_FACE_MASK ? "full"
						: (track_info.mask == InfoSnapshot.Mask.OTHER_MASK ? "other"
						: (track_info.mask == InfoSnapshot.Mask.PENDING ? "pending"
						: "unknown"))))));

		faceData.setProperty("ageVariation", FREObject.newObject(track_info.age_variance));

		// The descriptor, the track's descriptorQuality and personID are set only in this branch.
		// With recognition off, personID is never set on the object and descriptorQuality is
		// forced to 0.0.
		if (fr.getSettings().processing.do_recognition) {
			// Converting face descriptor
			int descriptor_size;
			byte[] descriptor = track_info.descriptor;
			// A null or empty descriptor skips both the ByteArray and person registration, yet
			// descriptorQuality and personID below are still reported.
			if (descriptor != null && descriptor.length != 0) {
				descriptor_size = descriptor.length;

				FREByteArray frebyte = FREByteArray.newByteArray();
				// The length is set before acquire so the buffer from getBytes holds exactly
				// descriptor_size bytes. put then fills it from position 0, so an n-byte
				// descriptor fills all n bytes.
				frebyte.setLength(descriptor_size);

				frebyte.acquire();
				ByteBuffer resBytes = frebyte.getBytes();
				resBytes.put(descriptor);
				// Other FRE calls are not allowed while the ByteArray is acquired, so it is
				// released before being set as a property.
				frebyte.release();

				faceData.setProperty("descriptor", frebyte);

				PersonInfo person_info = new PersonInfo();
				person_info.descriptor = descriptor;
				person_info.quality = track_info.face_quality;
				// A track is registered only once. After this write-back its person_id is nonzero,
				// so a later conversion of the same TrackInfo skips this block. The new ID also
				// becomes the personID property below.
				if (add_person_if_needed && track_info.person_id == 0) {
					track_info.person_id = fr.newPersonID();
					person_info.person_id = track_info.person_id;

					fr.addPerson(person_info);
				}
			}

			faceData.setProperty("descriptorQuality", FREObject.newObject(track_info.face_quality));

			faceData.setProperty("personID", FREObject.newObject(track_info.person_id));
		} else {
			faceData.setProperty("descriptorQuality", FREObject.newObject(0.0));
		}

		faceData.setProperty("trackingFailure", FREObject.newObject(track_info.tracking_failure));

		faceData.setProperty("startFrameTimestamp", FREObject.newObject(track_info.track_start_timestamp));
		faceData.setProperty("endTimestamp", FREObject.newObject(track_info.track_end_timestamp));
		faceData.setProperty("faceQuality", FREObject.newObject(track_info.face_quality_immediate));

		faceData.setProperty("pitch", FREObject.newObject(track_info.pitch));
		faceData.setProperty("yaw", FREObject.newObject(track_info.yaw));

		// bbox is read as x, y, width, height at indexes 0 to 3, so it must hold at least four
		// values.
		FREObject bounds = FREObject.newObject("flash.geom.Rectangle", null);
		bounds.setProperty("x", FREObject.newObject(track_info.bbox[0]));
		bounds.setProperty("y", FREObject.newObject(track_info.bbox[1]));
		bounds.setProperty("width", FREObject.newObject(track_info.bbox[2]));
		bounds.setProperty("height", FREObject.newObject(track_info.bbox[3]));

		faceData.setProperty("boundingBox", bounds);

		return faceData;
	}

	public static FREObject convertInfoSnapshotToRecognizedResult(InfoSnapshot info_snapshot, FaceRecognition fr, boolean add_person_if_needed)
			throws FREASErrorException, FREInvalidObjectException, FREWrongThreadException, FRENoSuchNameException, FRETypeMismatchException, FREReadOnlyException {
		FREObject result = FREObject.newObject("com.cysario.facerecognition.RecognizedResult", null);

		result.setProperty("lastRecognizedFrameTimestamp", FREObject.newObject(info_snapshot.last_frame_timestamp));
		result.setProperty("sourceWidth", FREObject.newObject(fr.getSourceWidth()));
		result.setProperty("sourceHeight", FREObject.newObject(fr.getSourceHeight()));

		// If any track fails to convert, the error is printed and faces stays null. The result is
		// still returned, just with a null faces property, and a null tracks array gives the same
		// outcome.
		FREArray faces = null;
		InfoSnapshot.TrackInfo[] track_info_array = info_snapshot.tracks;
		try {
			faces = convertTrackInfosToFRERecognizedFaces(track_info_array, fr, add_person_if_needed);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		result.setProperty("faces", faces);

		return result;
	}

	public static FREArray convertTrackInfosToFRERecognizedFaces(InfoSnapshot.TrackInfo[] track_info_array, FaceRecognition fr, boolean add_person_if_needed)
			throws FREASErrorException, FREInvalidObjectException, FREWrongThreadException, FRENoSuchNameException, FRETypeMismatchException, FREReadOnlyException {
		if (track_info_array == null)
			return null;

		int array_len = track_info_array.length;

		// Creates a fixed-length Vector typed to RecognizedFace with one slot per track, filled in
		// track order. An empty track array yields an empty Vector.
		FREArray arr = FREArray.newArray("com.cysario.facerecognition.RecognizedFace", array_len, true);
		for (int i = 0; i < array_len; i++) {
			FREObject obj = convertTrackInfoToFRERecognizedFace(track_info_array[i], fr, add_person_if_needed);
			arr.setObjectAt(i, obj);
		}

		return arr;
	}

	/**
	 * Default form: it registers new persons for tracks whose person_id is 0.
	 */
	public static FREArray convertTrackInfosToFRERecognizedFaces(InfoSnapshot.TrackInfo[] track_info_array, FaceRecognition fr)
			throws FREASErrorException, FREInvalidObjectException, FREWrongThreadException, FRENoSuchNameException, FRETypeMismatchException, FREReadOnlyException {
		return convertTrackInfosToFRERecognizedFaces(track_info_array, fr, true);
	}

	/**
	 * Reports faces without assigning IDs or calling addPerson, so tracks with person_id 0 are
	 * reported with 0.
	 */
	public static FREArray convertTrackInfosToFRERecognizedFacesWithoutAddingPerson(InfoSnapshot.TrackInfo[] track_info_array, FaceRecognition fr)
			throws FREASErrorException, FREInvalidObjectException, FREWrongThreadException, FRENoSuchNameException, FRETypeMismatchException, FREReadOnlyException {
		return convertTrackInfosToFRERecognizedFaces(track_info_array, fr, false);
	}
}
