/*
 * Holds the parameters of a media stream session: servers, ports, codecs, payload types, sample
 * rates, security protocols, keys and SSRCs for incoming audio and video, plus a separate audio
 * key and SSRC. A new instance starts from fixed defaults, and loadFromJson then overwrites most
 * of them from a JSON object. Along the way it turns Base64 keys into hex, turns protocol names
 * into enum ordinals, and chooses the remote address. Loading the class also loads two native
 * libraries. The nested enums convert protocol numbers and names, and call trigger codes and URIs.
 */
package com.pelvovik.library;

import android.util.Base64;

import com.google.gson.JsonObject;

import java.math.BigInteger;

import org.apache.commons.lang3.StringUtils;

/**
 * The description, and specifications of the streaming configuration.
 */
public class StreamConfiguration {
    /**
     * Used as both the label and the trigger URI of CallTrigger.Undefined.
     */
    private static final String UNDEFINED = "undefined";
    int packetTimeMs = 250;
    /**
     * Kept as the trigger's int code, which is 1 by default; setTrigger replaces it.
     */
    private int trigger = CallTrigger.MobileInitiated.getCode();
    private String remoteAddress;
    /**
     * loadFromJson overwrites the incoming ports, but the default ports keep these values.
     */
    int incomingAudioPort = 20226;
    int incomingVideoPort = 20224;
    int defaultAudioPort = 20226;
    int defaultVideoPort = 20224;
    /**
     * Both incoming servers start empty. They change only in loadFromJson, which is also what sets
     * remoteAddress from them.
     */
    String incomingAudioServer = "";
    String incomingVideoServer;
    private String incomingAudioEncoding;
    String incomingAudioPayloadType;
    int incomingAudioChannels = 1;
    int incomingAudioSampleRate = 8000;
    String incomingVideoEncoding;
    String incomingVideoPayloadType;
    int incomingVideoSampleRate = 90000;
    /**
     * Protocols are kept as ordinals: UNKNOWN 0, RTP 1, SRTP 2. SecurityProtocol.fromInt maps them
     * back.
     */
    int incomingAudioProtocol = SecurityProtocol.SRTP.ordinal();
    String incomingAudioKey;
    String incomingAudioSsrc;
    int incomingVideoProtocol = SecurityProtocol.SRTP.ordinal();
    String incomingVideoKey;
    String incomingVideoSsrc;
    String audioKey;
    String audioSsrc;
    private String targetId;
    private String sourceId;
    private String role;

    static {
        // Runs once when the class is first loaded. If either library is missing, an
        // UnsatisfiedLinkError is thrown and the class can't be used.
        System.loadLibrary("gstreamer_android");
        System.loadLibrary("streamer_native_manager");
    }

    /**
     * The public constructor passes an empty address, and loadFromJson replaces it later.
     */
    private StreamConfiguration(final String remoteAddress) {
        this.remoteAddress = remoteAddress;
        incomingVideoServer = "";
        incomingAudioEncoding = "L16";
        incomingAudioPayloadType = "97";
        incomingVideoEncoding = "H264";
        incomingVideoPayloadType = "96";
        targetId = "";
        sourceId = "";
        role = "client";
        incomingAudioSsrc = "3735928559";
    }

    public StreamConfiguration() {
        this("");
    }

    public final String getRemoteAddress() {
        return remoteAddress;
    }

    public final String getSourceId() {
        return sourceId;
    }

    public final void setSourceId(final String sourceId) {
        this.sourceId = sourceId;
    }

    public final void setTargetId(final String targetId) {
        this.targetId = targetId;
    }

    public final String getRole() {
        return role;
    }

    public final void setTrigger(final CallTrigger trigger) {
        this.trigger = trigger.getCode();
    }

    /**
     * Load the stream configuration from a json object.
     *
     * @param o The json object describing the stream configuration.
     */
    public final void loadFromJson(final JsonObject o) {
        // Gson returns null for an absent member, so a missing section or field throws part way
        // through. Fields assigned before that point keep their new values.
        JsonObject jsonIncomingAudio = o.getAsJsonObject("incomingAudio");
        JsonObject jsonIncomingVideo = o.getAsJsonObject("incomingVideo");
        JsonObject jsonAudio = o.getAsJsonObject("audio");

        incomingAudioServer = jsonIncomingAudio.get("server").getAsString();
        incomingAudioPort = jsonIncomingAudio.get("port").getAsInt();
        incomingVideoServer = jsonIncomingVideo.get("server").getAsString();
        incomingVideoPort = jsonIncomingVideo.get("port").getAsInt();

        // Any name that fromSdpName doesn't recognise is stored as UNKNOWN's ordinal, 0.
        incomingAudioProtocol = SecurityProtocol.fromSdpName(jsonIncomingAudio.get("protocol").getAsString()).ordinal();
        incomingVideoProtocol = SecurityProtocol.fromSdpName(jsonIncomingVideo.get("protocol").getAsString()).ordinal();

        incomingAudioEncoding = jsonIncomingAudio.get("encoding").getAsString();
        incomingAudioPayloadType = jsonIncomingAudio.get("payloadType").getAsString();
        incomingAudioSampleRate = jsonIncomingAudio.get("sampleRate").getAsInt();
        incomingAudioChannels = jsonIncomingAudio.get("channels").getAsInt();
        incomingVideoEncoding = jsonIncomingVideo.get("encoding").getAsString();
        incomingVideoPayloadType = String.valueOf(jsonIncomingVideo.get("payloadType").getAsString());
        incomingVideoSampleRate = jsonIncomingVideo.get("sampleRate").getAsInt();

        // Keys arrive as Base64 and are stored as lowercase hex, two digits per byte. Signum 1
        // makes the bytes read as unsigned; toString(16) drops leading zeros, which leftPad puts
        // back. For example, bytes 0x0A 0xFF give "0aff".
        byte[] data = Base64.decode(jsonIncomingAudio.get("key").getAsString(), Base64.DEFAULT);
        incomingAudioKey = StringUtils.leftPad(new BigInteger(1, data).toString(16), data.length * 2, '0');
        incomingAudioSsrc = jsonIncomingAudio.get("ssrc").getAsString();

        data = Base64.decode(jsonIncomingVideo.get("key").getAsString(), Base64.DEFAULT);
        incomingVideoKey = StringUtils.leftPad(new BigInteger(1, data).toString(16), data.length * 2, '0');
        incomingVideoSsrc = jsonIncomingVideo.get("ssrc").getAsString();

        data = Base64.decode(jsonAudio.get("key").getAsString(), Base64.DEFAULT);
        audioKey = StringUtils.leftPad(new BigInteger(1, data).toString(16), data.length * 2, '0');
        audioSsrc = jsonAudio.get("ssrc").getAsString();
        remoteAddress = !incomingAudioServer.isEmpty() ? incomingAudioServer : incomingVideoServer;
    }

    @SuppressWarnings({"unused", "WeakerAccess"})
    public enum SecurityProtocol {
        UNKNOWN,
        RTP,
        SRTP;

        // Inverse of ordinal for RTP and SRTP. Any other number, including 0, gives UNKNOWN.
        public static SecurityProtocol fromInt(int n) {
            switch (n) {
                case 1:
                    return RTP;
                case 2:
                    return SRTP;
                default:
                    return UNKNOWN;
            }
        }

        public static SecurityProtocol fromSdpName(final String name) {
            // Matching ignores case, so "rtp/avp" and "RTP" both give RTP. A null name throws
            // NullPointerException.
            if (name.equalsIgnoreCase("RTP/AVP") || name.equalsIgnoreCase("RTP")) {
                return RTP;
            } else if (name.equalsIgnoreCase("RTP/SAVP") || name.equalsIgnoreCase("SRTP")) {
                return SRTP;
            } else {
                return UNKNOWN;
            }
        }
    }

    /**
     * Each trigger carries a numeric code, a text label, a string resource for display, and a URI.
     * fromCode and fromUri map the code and the URI back to the constant.
     */
    public enum CallTrigger {
        Undefined(0, StreamConfiguration.UNDEFINED, R.string.undefined, StreamConfiguration.UNDEFINED),
        MobileInitiated(1, "mobile initiated call", R.string.user_watching, "application:on-demand"),
        PelvoVikButtonInitiated(2, "button call", R.string.button_press, "device:sensor:button"),
        PelvoVikMotionSensorInitiated(3, "button call", R.string.motion_activated, "device:sensor:motion"),
        PelvoVikSoundSensorInitiated(4, "button call", R.string.sound_activated, "device:sensor:sound"),
        PelvoVikApiInitiated(5, "button call", R.string.api_triggered, "device:sensor:api");

        int code;

        private String label;

        private int labelResId;

        private String triggerUri;

        CallTrigger(final int code, final String label, final int labelResId, final String triggerUri) {
            this.code = code;
            this.label = label;
            this.labelResId = labelResId;
            this.triggerUri = triggerUri;
        }

        public final int getCode() {
            return code;
        }

        /**
         * Codes 1 to 5 map to their constants. 0 and any other value give Undefined.
         */
        public static CallTrigger fromCode(final int code) {
            switch (code) {
                case 1:
                    return MobileInitiated;
                case 2:
                    return PelvoVikButtonInitiated;
                case 3:
                    return PelvoVikMotionSensorInitiated;
                case 4:
                    return PelvoVikSoundSensorInitiated;
                case 5:
                    return PelvoVikApiInitiated;
                default:
                    return Undefined;
            }
        }

        /**
         * Matching is exact and case-sensitive. A null, unknown or "undefined" URI gives
         * Undefined.
         */
        public static CallTrigger fromUri(final String trigger) {
            if (trigger != null) {
                if (trigger.equals("application:on-demand"))
                    return MobileInitiated;
                else if (trigger.equals("device:sensor:button"))
                    return PelvoVikButtonInitiated;
                else if (trigger.equals("device:sensor:motion"))
                    return PelvoVikMotionSensorInitiated;
                else if (trigger.equals("device:sensor:sound"))
                    return PelvoVikSoundSensorInitiated;
                else if (trigger.equals("device:sensor:api"))
                    return PelvoVikApiInitiated;
            }
            return Undefined;
        }
    }
}
