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
    long lastAudioPacketTime;
    long videoBytesReceived;
    long audioJitter;
    long videoJitter;
    long audioBytesReceived;
    long lastVideoPacketTime;

    StreamQualityListener listener;

    /**
     * Returns whole seconds, truncated, so 2999 ms gives 2. lastAudioPacketTime must be in epoch
     * milliseconds to match Date.getTime(). While no time is recorded (≤ 0) the result is 0, the
     * same as "just now".
     */
    final int getSecondsSinceAudioPacket() {
        return lastAudioPacketTime > 0 ? (int)((new Date().getTime() - lastAudioPacketTime) / 1000) : 0;
    }

    /**
     * Follows the same rules as getSecondsSinceAudioPacket, applied to lastVideoPacketTime.
     */
    final int getSecondsSinceVideoPacket() {
        return lastVideoPacketTime > 0 ? (int)((new Date().getTime() - lastVideoPacketTime) / 1000) : 0;
    }
}
