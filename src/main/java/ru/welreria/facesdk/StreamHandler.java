/*
 * Declares the Java side of a native face-processing library: a static initializer loads the
 * library, and every method is a static native call into it. Plain data holders carry values
 * across that boundary. Settings goes into the ApplySettings calls and comes back from
 * GetSettings, PersonInfo arrays go into the add calls, and InfoSnapshot, TrackInfo arrays and
 * Status come back out. Most calls pick one channel by channel_id, while the AllChannels methods
 * and the image-channel calls take none.
 */
package ru.welreria.facesdk;

import java.util.Map;

public class StreamHandler {

    static {
        // Runs once, when the class is initialized, so the library is loaded before any native
        // method here can be called; if the library can't be found, loadLibrary throws
        // UnsatisfiedLinkError.
        System.loadLibrary("facesdk_cysario");
    }

    /**
     * Result type of GetInfo, holding one channel's identifiers and timestamps plus an array of
     * TrackInfo.
     */
    public static class InfoSnapshot {

        /**
         * Each attribute enum below lists PENDING first, so PENDING has ordinal 0 in every one of
         * them.
         */
        public static enum Gender {PENDING, FEMALE, MALE };
        public static enum Ethnicity {PENDING, ASIAN, BLACK, CAUCASIAN, EAST_INDIAN };
        public static enum Glasses {PENDING, DARK, NONE, USUAL };
        public static enum FacialHair {PENDING, BEARD, BRISTLE, GM, GOATEE, MUSTACHE, SHAVED };
        public static enum HairColor {PENDING, BLACK, BLOND, BROWN };
        public static enum HairType {PENDING, BALD, HIGH_TEMPLE, NORMAL };
        public static enum Headwear {PENDING, B_CAP, CAP, HAT, HELMET, HOOD, NO };
        public static enum Emotions {PENDING, ANGER, FEAR, HAPPINESS, NEUTRAL, SADNESS, SURPRISE };
        public static enum Smile {PENDING, NONE, SMILING};
        public static enum Mask {PENDING, NO_MASK, LOWER_FACE_MASK, FULL_FACE_MASK, OTHER_MASK};

        /**
         * Nothing in this class fills these public fields; instances come back from GetInfo,
         * inside a snapshot, and from ProcessImage as an array.
         */
        public static class TrackInfo {
            public int[] bbox;
            public boolean tracking_failure;

            public long person_id;
            public long track_id;
            public long track_start_timestamp;
            public long track_end_timestamp;

            public Gender gender;
            public float age;
            public float age_variance;
            public Ethnicity ethnicity;
            public Glasses glasses;
            public FacialHair facial_hair;
            public HairColor hair_color;
            public HairType hair_type;
            public Headwear headwear;
            public Emotions emotion;
            public Smile smile;
            public Mask mask;
            public float yaw;
            public float pitch;
            public float face_quality;
            public float face_quality_immediate;

            /**
             * Same byte array type as PersonInfo.descriptor, which the add-person calls take.
             */
            public byte[] descriptor;
        }

        public long channel_id;
        public long snapshot_id;
        public long last_frame_timestamp;
        public long[] dropped_frames;
        public TrackInfo[] tracks;
    }

    /**
     * A Settings built with new in Java starts with every number at 0, every boolean false and the
     * three nested objects null, so reading one through GetSettings and changing fields avoids
     * passing those defaults to ApplySettings.
     */
    public static class Settings {
        public static class EarlyProcessing {
            public int min_face_size;
            public float min_pitch;
            public float max_pitch;
            public float max_yaw_deviation;
        }

        public static class Decay {
            public float masks;
            public float glasses;
            public float headwear;
        }

        public static class Processing {
            public boolean do_recognition;
            public boolean do_smile;
            public boolean do_masks;
            public boolean do_emotions;
            public boolean do_demographics;
            public boolean do_attributes;
        }

        public float fr_threshold;
        public float iou_threshold;
        public float minimal_ft_confidence;
        public float minimal_fd_confidence;

        public int minimal_face_size;
        public int maximal_face_size;

        public long fd_period;
        public long repeated_process_delay;
        public long first_process_delay;
        public long track_time_to_live;
        public boolean demo_mode;

        public EarlyProcessing early_processing;
        public boolean do_early_processing;

        public Decay decay;

        public Processing processing;
    }

    /**
     * Input element of AddPersons and AddPersonsToAllChannels; person_id has the same long type
     * that the remove calls take in their id arrays.
     */
    public static class PersonInfo {
        public long person_id;
        public float quality;
        public byte[] descriptor;
    }

    /**
     * Returned by GetStatus; the queue map uses boxed Long and Integer because a Map can't hold
     * primitives.
     */
    public static class Status {
        public int channels;
        public int queue_length;
        public int db_size;
        public int processing_threads;
        public Map<Long,Integer> frame_queue_lengths;
    }

    /**
     * Each init call here is paired with an unload call of the same scope below.
     */
    public static native int Init(String configuration_source);
    public static native int InitImageChannel(float fr_threshold);
    public static native int InitChannel(long channel_id);

    public static native int Unload();
    public static native int UnloadImageChannel();
    public static native int UnloadChannel(long channel_id);

    public static native String GetLastFaceSDKError();
    public static native Status GetStatus();

    /**
     * Returns only an int; per-channel track data is read through GetInfo with the same
     * channel_id.
     */
    public static native int ProcessFrame(long channel_id, byte[] image, long frame_id, long frame_dropped, long frame_timestamp);
    /**
     * Unlike ProcessFrame, takes the frame's width, height and pixel format with the byte array.
     */
    public static native int ProcessFrameExt(long channel_id, byte[] image, long width, long height, long format, long frame_timestamp);

    /**
     * Takes no channel_id, like InitImageChannel and UnloadImageChannel, and returns the tracks
     * directly.
     */
    public static native InfoSnapshot.TrackInfo[] ProcessImage(byte[] image, long width, long height);

    public static native InfoSnapshot GetInfo(long channel_id);

    /**
     * These three act on every channel at once; the per-channel forms below add a trailing
     * channel_id.
     */
    public static native int  AddPersonsToAllChannels(PersonInfo[] persons);
    public static native int  RemovePersonsFromAllChannels(long[] person_ids);
    public static native int  ClearDatabaseForAllChannels();

    public static native int  ClearTracks(long channel_id);

    public static native int AddPersons(PersonInfo[] persons, long channel_id);
    public static native int RemovePersons(long[] ids, long channel_id);
    public static native int ClearDatabase(long channel_id);

    /**
     * The count set here can be read back through Status.processing_threads from GetStatus.
     */
    public static native int SetNumProcessingThreads(int num);
    public static native int ApplySettings(long channel_id, Settings settings);
    public static native int ApplySettingsToAllChannels(Settings settings);

    public static native Settings GetSettings(long channel_id);

}
