// Stand-in for the face-result client library's Face (not served by any registry): the fields
// and enums that BackgroundApi sets, Serializable so it travels in a broadcast's extras.
package ai.displayforce.facerecognition.api;

import java.io.Serializable;

public class Face implements Serializable {
    public enum Gender { MALE, FEMALE, PENDING }

    public enum Ethnicity { CAUCASIAN, ASIAN, BLACK, EAST_INDIAN, PENDING }

    public enum FacialHair { BEARD, BRISTLE, GM, GOATEE, MUSTACHE, SHAVED, PENDING }

    public enum Glasses { DARK, NONE, USUAL, PENDING }

    public enum HairColor { BLACK, BLOND, BROWN, PENDING }

    public enum HairType { BALD, HIGH_TEMPLE, NORMAL, PENDING }

    public enum Headwear { B_CAP, CAP, HAT, HELMET, HOOD, NO, PENDING }

    public enum Smile { NONE, SMILING, PENDING }

    public enum Emotion { ANGER, FEAR, HAPPINESS, NEUTRAL, SADNESS, SURPRISE, PENDING }

    public enum Mask { NO_MASK, LOWER_FACE_MASK, FULL_FACE_MASK, OTHER_MASK, PENDING }

    public int age;
    public int ageVariation;
    public float faceQuality;
    public int[] boundingBox;
    public long trackID;
    public long personID;
    public float pitch;
    public float yaw;
    public long trackEndTimestamp;
    public long trackStartTimestamp;
    public boolean trackingFailure;
    public Gender gender;
    public Ethnicity ethnicity;
    public FacialHair facialHair;
    public Glasses glasses;
    public HairColor hairColor;
    public HairType hairType;
    public Headwear headwear;
    public Smile smile;
    public Emotion emotion;
    public Mask mask;
}
