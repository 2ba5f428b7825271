package com.pelvovik.library;

import java.util.Date;

/**
 * A description of the stream quality received.
 * This information may be used to measure network performance.
 */

public class StreamQuality {
    @SuppressWarnings("unused")
    public interface StreamQualityListener {
        void streamDidStopReceivingVideoPackets(final int secondsAgo);

        void streamDidResumeReceivingVideoPackets();

        void streamDidStopReceivingAudioPackets(final int secondsAgo);

        void streamDidResumeReceivingAudioPackets();
    }

    @SuppressWarnings("unused")
    private static final String TAG = StreamQuality.class.getSimpleName();
    long audioPacketsReceived;
    long videoPacketsReceived;
    long audioPacketsLost;
    long videoPacketsLost;
    long previousAudioPacketsReceived;
    long previousVideoPacketsReceived;
    long previousAudioPacketsLost;
    long previousVideoPacketsLost;
    long audioPacketsStoppedTime;
    long videoBytesReceived;
    long audioJitter;
    long videoJitter;
    long audioBytesReceived;
    long videoPacketsStoppedTime;

    StreamQualityListener listener;

    /**
     * Returns whole seconds, truncated, so 2999 ms gives 2. audioPacketsStoppedTime must be in epoch
     * milliseconds to match Date.getTime(). While no time is recorded (≤ 0) the result is 0, the
     * same as "just now".
     */
    final int getAudioPacketsStoppedDuration() {
        return audioPacketsStoppedTime > 0 ? (int)((new Date().getTime() - audioPacketsStoppedTime) / 1000) : 0;
    }

    /**
     * Follows the same rules as getAudioPacketsStoppedDuration, applied to videoPacketsStoppedTime.
     */
    final int getVideoPacketsStoppedDuration() {
        return videoPacketsStoppedTime > 0 ? (int)((new Date().getTime() - videoPacketsStoppedTime) / 1000) : 0;
    }
}
