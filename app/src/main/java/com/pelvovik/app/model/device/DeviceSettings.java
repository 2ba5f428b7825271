/*
 * Holds a device's configurable settings as raw values that Gson fills from the JSON keys named in
 * the @SerializedName annotations, and exposes them as typed views. Getters convert the stored
 * ints into nested enums, and setters store an enum's code back, so the fields keep the JSON
 * encoding. Flags stored in negative form (do not disturb, do not ring) are exposed as positive
 * chime switches. The colour is kept as three separate ints that are combined into a hex string.
 */
package com.pelvovik.app.model.device;

import android.graphics.Color;
import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

public class DeviceSettings {
    /**
     * Stored in mMotionPolicy when the motion policy is on; isMotionPolicyEnabled tests for this
     * exact string.
     */
    public static final String kMotionPolicyEnabledKey = "call";
    public static final String kMotionPolicyDisabledKey = "disabled";

    /**
     * Any value other than kMotionPolicyEnabledKey, including null, counts as disabled.
     */
    @SerializedName(value = "motion_policy")
    String mMotionPolicy;
    @SerializedName(value = "digital_doorbell")
    boolean mIsDigitalDoorbellEnabled;
    @SerializedName(value = "do_not_disturb")
    boolean mDoNotDisturb;
    @SerializedName(value = "do_not_ring")
    boolean mDoNotRing;
    /**
     * Colour channels are expected in 0 to 255; getColorHex keeps only the low eight bits of each.
     */
    @SerializedName(value = "green_r")
    int mRed;
    @SerializedName(value = "green_g")
    int mGreen;
    @SerializedName(value = "green_b")
    int mBlue;
    /**
     * Raw intensity; getLedBrightness sorts it into a LedBrightness band.
     */
    @SerializedName(value = "led_intensity")
    int mLedBrightness;
    /**
     * Holds a MotionSensitivity code (100, 50 or 32), not a declaration index.
     */
    @SerializedName(value = "motion_threshold")
    int mMotionThreshold;
    @SerializedName(value = "chime_level")
    int mOutdoorChimeLevel;
    @SerializedName(value = "ring_tone")
    int mOutdoorChimeSound;
    @SerializedName(value = "video_profile")
    int mVideoProfile;

    public DeviceSettings() {
    }

    private DeviceSettings(Parcel in) {
        mMotionPolicy = in.readString();
        mIsDigitalDoorbellEnabled = in.readByte() != 0;
        mDoNotDisturb = in.readByte() != 0;
        mDoNotRing = in.readByte() != 0;
        mRed = in.readInt();
        mGreen = in.readInt();
        mBlue = in.readInt();
        mLedBrightness = in.readInt();
        mMotionThreshold = in.readInt();
        mOutdoorChimeLevel = in.readInt();
        mOutdoorChimeSound = in.readInt();
        mVideoProfile = in.readInt();
    }

    /**
     * toggleMotionPolicy relies on this check, so toggling from null or any unknown string turns
     * the policy on.
     */
    public boolean isMotionPolicyEnabled() {
        return mMotionPolicy != null && mMotionPolicy.equals(kMotionPolicyEnabledKey);
    }

    public boolean isDigitalDoorbellEnabled() {
        return mIsDigitalDoorbellEnabled;
    }

    public boolean doNotDisturbEnabled() {
        return mDoNotDisturb;
    }

    /**
     * The indoor chime is on whenever do-not-disturb is off; setIndoorChimeEnabled and its toggle
     * write the inverted flag.
     */
    public boolean isIndoorChimeEnabled() {
        return !mDoNotDisturb;
    }

    public boolean isOutdoorChimeEnabled() {
        return !mDoNotRing;
    }

    public boolean doNotRingEnabled() {
        return mDoNotRing;
    }

    public int getRed() {
        return mRed;
    }

    public int getGreen() {
        return mGreen;
    }

    public int getBlue() {
        return mBlue;
    }

    /**
     * Maps the raw intensity to a band. For example, 30 gives LedBrightnessMedium, and 0,
     * negatives or anything above 100 give LedBrightnessOff.
     */
    public LedBrightness getLedBrightness() { return LedBrightness.getLedBrightnessFromOrdinal((mLedBrightness));}

    /**
     * Compares the raw value with LedBrightnessOff's code 0 directly, not with the band returned
     * by getLedBrightness.
     */
    public boolean isLedBrightNessEnabled() { return LedBrightness.LedBrightnessOff.getOrdinal() != mLedBrightness; }

    public void enableMotionPolicy(boolean enable) {
        mMotionPolicy = enable ? kMotionPolicyEnabledKey : kMotionPolicyDisabledKey;
    }

    public void toggleMotionPolicy() {
        enableMotionPolicy(!isMotionPolicyEnabled());
    }

    public void setDigitalDoorbellEnabled(boolean enable) {
        mIsDigitalDoorbellEnabled = enable;
    }

    public void toggleDigitalDoorbellEnabled() {
        mIsDigitalDoorbellEnabled = !mIsDigitalDoorbellEnabled;
    }

    public void setIndoorChimeEnabled(boolean enable) {
        mDoNotDisturb = !enable;
    }

    public void toggleIndoorChimeEnabled() {
        mDoNotDisturb = !mDoNotDisturb;
    }

    public void setOutdoorChimeEnabled(boolean enable) {
        mDoNotRing = !enable;
    }

    public void toggleOutdoorChimeEnabled() {
        mDoNotRing = !mDoNotRing;
    }

    public String getColorHex() {
        // Formats each channel as two uppercase hex digits, so 255, 128, 0 gives #FF8000. Masking
        // with 0xFF keeps each channel at two digits, so 300 becomes 2C.
        return String.format("#%02X%02X%02X", (mRed & 0xFF), (mGreen & 0xFF), (mBlue & 0xFF));
    }

    public int getColor() {
        // Round-trips through the hex string, giving an opaque ARGB int because the string carries
        // no alpha.
        return Color.parseColor(getColorHex());
    }

    public void setColor(String hex) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse. Any alpha
        // in the input is dropped, because only the red, green and blue channels are kept.
        int c = Color.parseColor(hex);
        mRed = Color.red(c);
        mGreen = Color.green(c);
        mBlue = Color.blue(c);
    }

    public void setLedBrightness(LedBrightness brightness) {
        // Stores the level's code; LedBrightnessMedium stores 50, which getLedBrightness maps back
        // to Medium.
        mLedBrightness = brightness.getOrdinal();
    }

    public MotionSensitivity getMotionSensitivity() {
        return MotionSensitivity.getMotionSensitivityFromOrdinal(mMotionThreshold);
    }

    public void setMotionSensitivity(MotionSensitivity sensitivity) {
        mMotionThreshold = sensitivity.getOrdinal();
    }

    public OutdoorChimeLevel getOutdoorChimeLevel() {
        return OutdoorChimeLevel.getOutdoorChimeLevelFromOrdinal(mOutdoorChimeLevel);
    }

    public void setOutdoorChimeLevel(OutdoorChimeLevel level) {
        mOutdoorChimeLevel = level.getOrdinal();
    }

    public VideoProfile getVideoProfile() {
        return VideoProfile.getVideoProfileFromOrdinal(mVideoProfile);
    }

    public void setVideoProfile(VideoProfile profile) {
        mVideoProfile = profile.getOrdinal();
    }

    public int getOutdoorChimeSound() {
        return mOutdoorChimeSound;
    }

    public void setOutdoorChimeSound(int type) {
        mOutdoorChimeSound = type;
    }

    /**
     * Each constant carries the intensity code stored in mLedBrightness, and getOrdinal returns
     * that code, not the Java declaration index.
     */
    public enum LedBrightness {
        LedBrightnessOff(0),
        LedBrightnessLow(25),
        LedBrightnessMedium(50),
        LedBrightnessHigh(100);

        private int mOrdinal;

        LedBrightness(int ordinal) {
            mOrdinal = ordinal;
        }

        public final int getOrdinal() {
            return mOrdinal;
        }

        /**
         * The bands are 1 to 25 Low, 26 to 50 Medium, 51 to 100 High, and everything else Off, so
         * every constant's own code maps back to itself.
         */
        public static LedBrightness getLedBrightnessFromOrdinal(int ordinal) {
            LedBrightness val;
            if (ordinal > 0 && ordinal <= 25) {
                val = LedBrightnessLow;
            } else if (ordinal >= 26 && ordinal <= 50) {
                val = LedBrightnessMedium;
            } else if (ordinal >= 51 && ordinal <= 100) {
                val = LedBrightnessHigh;
            } else {
                val = LedBrightnessOff;
            }

            return val;
        }
    }

    public enum OutdoorChimeLevel {
        OutdoorChimeLow(1),
        OutdoorChimeMedium(2),
        OutdoorChimeHigh(3);

        private int mOrdinal;

        OutdoorChimeLevel(int ordinal) {
            mOrdinal = ordinal;
        }

        public final int getOrdinal() {
            return mOrdinal;
        }

        /**
         * Codes 1 to 3 map to their level. Any other value, such as 0, falls back to
         * OutdoorChimeMedium.
         */
        public static OutdoorChimeLevel getOutdoorChimeLevelFromOrdinal(int ordinal) {
            OutdoorChimeLevel level;
            switch (ordinal) {
                case 1:
                    level = OutdoorChimeLow;
                    break;
                case 2:
                    level = OutdoorChimeMedium;
                    break;
                case 3:
                    level = OutdoorChimeHigh;
                    break;
                default:
                    level = OutdoorChimeMedium;
                    break;
            }

            return level;
        }
    }

    /**
     * Codes are threshold values, and a higher threshold maps to lower sensitivity: 100 is Low, 50
     * is Medium and 32 is High.
     */
    public enum MotionSensitivity {
        Low(100),
        Medium(50),
        High(32);

        private int mOrdinal;

        MotionSensitivity(int ordinal) {
            mOrdinal = ordinal;
        }

        public final int getOrdinal() {
            return mOrdinal;
        }

        /**
         * Only the exact codes 100, 50 and 32 match; any other threshold, such as 75, reads as
         * Low.
         */
        public static MotionSensitivity getMotionSensitivityFromOrdinal(int ordinal) {
            MotionSensitivity sensitivity;
            switch (ordinal) {
                case 100:
                    sensitivity = Low;
                    break;
                case 50:
                    sensitivity = Medium;
                    break;
                case 32:
                    sensitivity = High;
                    break;
                default:
                    sensitivity = Low;
                    break;
            }

            return sensitivity;
        }
    }

    public enum VideoProfile {
        VideoProfile1080p,
        VideoProfile720pBetter,
        VideoProfile720pGood,
        VideoProfile480p;

        /**
         * Returns the declaration index, so reordering or inserting constants changes the value
         * stored in mVideoProfile.
         */
        public final int getOrdinal() {
            return this.ordinal();
        }

        /**
         * Indexes 0 to 3 follow declaration order; anything else gives VideoProfile720pGood.
         */
        public static VideoProfile getVideoProfileFromOrdinal(int ordinal) {
            VideoProfile profile;
            switch (ordinal) {
                case 0:
                    profile = VideoProfile1080p;
                    break;
                case 1:
                    profile = VideoProfile720pBetter;
                    break;
                case 2:
                    profile = VideoProfile720pGood;
                    break;
                case 3:
                    profile = VideoProfile480p;
                    break;
                default:
                    profile = VideoProfile720pGood;
                    break;
            }

            return profile;
        }
    }

    public enum SpeakerVolume {
        SpeakerVolumeLow,
        SpeakerVolumeMid,
        SpeakerVolumeHigh;

        /**
         * Returns the declaration index, so the order of the constants is part of the stored
         * value.
         */
        public final int getOrdinal() {
            return this.ordinal();
        }

        /**
         * Indexes 0 to 2 follow declaration order; anything else gives SpeakerVolumeLow.
         */
        public static SpeakerVolume getSpeakerVolumeFromOrdinal(int ordinal) {
            SpeakerVolume volume;
            switch (ordinal) {
                case 0:
                    volume = SpeakerVolumeLow;
                    break;
                case 1:
                    volume = SpeakerVolumeMid;
                    break;
                case 2:
                    volume = SpeakerVolumeHigh;
                    break;
                default:
                    volume = SpeakerVolumeLow;
                    break;
            }

            return volume;
        }
    }
}
