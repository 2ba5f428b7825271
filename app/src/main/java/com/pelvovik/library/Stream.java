/*
 * Drives a two-way audio and video stream over native GStreamer pipelines. The public lifecycle
 * calls (start, pause, play, stop, destroy) set up or tear down an Android H.264 decoder, a PCM
 * AudioTrack player and a microphone thread, and each calls into the native layer. The native
 * layer calls back with pipeline status, H.264 SPS, PPS and NAL units, decoded PCM audio and RTCP
 * packet counts. Video units reach the MediaCodec only after both SPS and PPS have been queued,
 * while audio goes straight to the AudioTrack. mStreamState is shared by the callbacks, the
 * timeout timer and the outgoing audio thread, which loops until it reads Stopped. A StreamAdapter
 * must be set before start, because it supplies the render Surface and the configuration that the
 * pipeline builders read.
 */
package com.pelvovik.library;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaRecorder.AudioSource;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.text.StrSubstitutor;
import org.freedesktop.gstreamer.GStreamer;

/**
 * Acts as its own StreamQuality listener (the constructor sets this up), so packet-stop events
 * found by the RTCP callbacks are passed on to the StreamListener.
 */
public class Stream implements StreamQuality.StreamQualityListener {

    private static final String TAG = Stream.class.getSimpleName();

    /**
     * How long the timer runs after the pipeline starts. With the 500 ms tick below it fires 20000
     * / 500 = 40 ticks before onFinish reports a timeout if video never began.
     */
    private static final int NO_PACKETS_RECEIVED_LIMIT_IN_MILLIS = 20000;
    private static final int NO_PACKETS_RECEIVED_TICK_IN_MILLIS = 500;
    /**
     * Shared by the AudioTrack player and the AudioRecord microphone, both 16-bit mono.
     */
    private static final int AUDIO_SAMPLE_RATE = 8000;
    /**
     * Bytes pushed to native per outgoing chunk: 320 bytes of 16-bit mono is 160 samples, which is
     * 20 ms of audio at 8000 Hz.
     */
    private static final int OUTGOING_AUDIO_BUFFER_SIZE = 320;
    /**
     * Delay between start retries. With a maximum of 8 retries spaced 250 ms apart, failure is
     * reported after about 2 s of retrying.
     */
    private static final int STREAM_START_RETRY_DELAY_IN_MILLIS = 250;
    private static final int STREAM_START_RETRIES_MAX_INTENTS = 8;

    /**
     * Lifecycle phase read by the native callbacks, the timer and the outgoing audio thread;
     * StreamState lists which step sets each value.
     */
    private StreamState mStreamState;
    /**
     * Counts failed pipeline starts; onPipelineDidFailToStart compares it against
     * STREAM_START_RETRIES_MAX_INTENTS.
     */
    private int mStreamStartRetriesCounter;
    /**
     * Playback-timeout timer, created once in the constructor. clearTimer sets it to null, after
     * which startTimer does nothing.
     */
    private CountDownTimer mCountDownTimer;
    private boolean mIsMicrophoneEnabled;
    private boolean mIsSpeakerEnabled;

    private MediaCodec mMediaCodec;
    /**
     * Tracks the decoder's own phase so that configure, start, flush, stop and release are called
     * only when MediaCodec allows them.
     */
    private MediaCodecState mMediaCodecState;
    /**
     * First SPS and PPS received since the decoder was last set up. While either is null, NAL
     * units are dropped instead of decoded.
     */
    private ByteBuffer mSpsByteBuffer;
    private ByteBuffer mPpsByteBuffer;
    /**
     * True while decoded video is expected on the surface. It is set when both parameter sets
     * arrive or when resumeVideo runs, and cleared by pauseVideo.
     */
    private boolean mIsVideoPlaying;

    private AudioTrack mAudioTrack;
    /**
     * Minimum AudioRecord buffer for 8000 Hz mono 16-bit, fixed at construction. It is used both
     * for the recorder and as the read buffer size.
     */
    private final int mOutgoingAudioMinBufferSize;
    private final int mOutgoingAudioEncoding;
    private final int mOutgoingAudioChannel;
    private AudioRecord mAudioRecord;
    /**
     * Holds either the real microphone thread or the silent fallback thread; it is replaced
     * whenever the record permission changes.
     */
    private Thread mOutgoingAudioThread;

    private StreamListener mStreamListener;
    private StreamAdapter mStreamAdapter;
    private StreamQuality mStreamQuality;

    private Context mContext;

    private long nMediaPipelineData;

    static {
        // Loads the GStreamer library before the manager library, and both before nativeClassInit.
        // This happens once, when the class is first loaded.
        System.loadLibrary("gstreamer_android");
        System.loadLibrary("streamer_native_manager");
        nativeClassInit();
    }

    //region Native APIs
    private native void nativeInit();

    private native void nativePlay();

    private native void nativePause();

    private native void nativeStop();

    private native void nativeFinalize();

    private native void nativePushAudioBuffer(byte[] audioBuffer);

    private native static boolean nativeClassInit();

    private native void nativeSetMicrophoneEnabled(boolean enabled);

    private native void nativeSetSpeakerEnabled(boolean enabled);

    private native void nativePauseVideo();

    private native void nativeResumeVideo();

    private native void nativePauseVideoSender();
    //endregion

    //region Native Callbacks
    private void onGStreamerInitialized() {
    }

    /**
     * Native callback for a pipeline built by nativeInit that is ready: the state moves to
     * Initialized and the listener is told of success.
     */
    private void onPipelineDidInit() {
        mStreamState = StreamState.Initialized;

        if (mStreamListener != null) {
            mStreamListener.onPipelineInit(true);
        }
    }

    /**
     * Leaves the state unchanged and only reports the failure.
     */
    private void onPipelineDidFailToInit() {
        if (mStreamListener != null) {
            mStreamListener.onPipelineInit(false);
        }
    }

    /**
     * The pipeline is running. The timeout timer starts here and gives video 20 s to reach Playing
     * before onFinish pauses the stream.
     */
    private void onPipelineDidStart() {
        mStreamState = StreamState.Executing;

        if (mStreamListener != null) {
            mStreamListener.onPlayStarted(true);
        }

        startTimer();
    }

    private void onPipelineDidFailToStart() {
        // The pre-increment makes the first failure count as 1. Failures 1 to 8 each schedule
        // another nativePlay after 250 ms, and the 9th reports onPlayStarted(false).
        if (++mStreamStartRetriesCounter <= STREAM_START_RETRIES_MAX_INTENTS) {
            // retry
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs on the Looper of the thread that created the Handler, which is the
                    // thread that delivered the failure callback. A thread without a Looper makes
                    // new Handler() throw.
                    nativePlay();
                }
            }, STREAM_START_RETRY_DELAY_IN_MILLIS);
        } else {
            if (mStreamListener != null) {
                mStreamListener.onPlayStarted(false);
            }
        }
    }

    private void onVideoRtcpReportObtained() {
    }

    private void onAudioRtcpReportObtained() {
    }

    /**
     * @param nalUnitBuffer           Contains h.264 AVC compressed video data.
     * @param nalUnitPresentationTime Time Stamp value.
     */
    private void onNaluObtained(ByteBuffer nalUnitBuffer, long nalUnitPresentationTime) {
        pauseVideoSender();

        // NAL units that arrive before both SPS and PPS are dropped, because the decoder has no
        // configuration yet. Otherwise they are queued with no flags.
        if (!searchForSpsAndPps()) {
            queueBuffer(nalUnitBuffer, 0, nalUnitPresentationTime);
        }
    }

    /**
     * @param pcmBuffer Contains 16-bit PCM audio data.
     */
    private void onAudioSampleObtained(ByteBuffer pcmBuffer, long presentationTime) {

        // With no track (before start or after destroy), incoming audio is discarded.
        if (mAudioTrack != null) {
            // Playback starts on the first sample, so a stopped track starts again as soon as
            // samples arrive.
            if (mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
                mAudioTrack.play();
            }

            // Copies the remaining bytes out of the buffer, which advances its position, because
            // the write overload used here takes a byte array.
            byte[] pcmData = new byte[pcmBuffer.remaining()];

            pcmBuffer.get(pcmData);

            mAudioTrack.write(pcmData, 0, pcmData.length);
        }
    }

    /**
     * True while still waiting for a parameter set, that is, while either SPS or PPS is missing.
     */
    private boolean searchForSpsAndPps() {
        return mSpsByteBuffer == null || mPpsByteBuffer == null;
    }

    private void onSpsObtained(ByteBuffer spsBuffer) {
        pauseVideoSender();

        // Only the first SPS after decoder setup is stored and queued as codec config data. Later
        // ones are ignored until initializeMediaCodec clears the field.
        if (mSpsByteBuffer == null) {
            mSpsByteBuffer = spsBuffer;
            queueBuffer(spsBuffer, MediaCodec.BUFFER_FLAG_CODEC_CONFIG, 0);
        }

        // When this SPS completes the pair and the pipeline is Executing, the stream moves to
        // Playing, but only if a listener is set. An SPS arriving while already Playing (after
        // play()) does not notify again.
        if (!searchForSpsAndPps() && mStreamState == StreamState.Executing) {
            if (mStreamListener != null){
                mStreamState = StreamState.Playing;
                mStreamListener.onVideoPlaying();
                pauseVideoSender();
                mIsVideoPlaying = true;
            }
        }
    }

    private void onPpsObtained(ByteBuffer ppsBuffer) {
        pauseVideoSender();

        // Same rule as for SPS: only the first PPS after decoder setup is stored and queued as
        // config.
        if (mPpsByteBuffer == null) {
            mPpsByteBuffer = ppsBuffer;
            queueBuffer(ppsBuffer, MediaCodec.BUFFER_FLAG_CODEC_CONFIG, 0);
        }

        // Whichever of SPS and PPS arrives second triggers the move from Executing to Playing.
        if (!searchForSpsAndPps() && mStreamState == StreamState.Executing) {
            if (mStreamListener != null){
                mStreamState = StreamState.Playing;
                mStreamListener.onVideoPlaying();
                pauseVideoSender();
                mIsVideoPlaying = true;
            }
        }
    }

    private void onRtcpVideoStatsAvailable(String statsName) {
    }

    /**
     * Shifts the current count into previous before storing the new one, so the check below
     * compares this report with the last. The loss side uses whatever pair
     * onRtcpVideoPacketsLostAvailable stored last.
     */
    private void onRtcpVideoPacketsReceivedAvailable(long packetsReceivedCount) {
        StreamQuality streamQuality = mStreamQuality;
        streamQuality.previousVideoPacketsReceived = streamQuality.videoPacketsReceived;
        streamQuality.videoPacketsReceived = packetsReceivedCount;

        // No video packets were received or lost since the last report
        if (streamQuality.videoPacketsLost - streamQuality.previousVideoPacketsLost
                + (streamQuality.videoPacketsReceived - streamQuality.previousVideoPacketsReceived) == 0L) {
            // The stop time is recorded only on the first silent report, so the duration keeps
            // growing across silent reports. Example: if received stays 500 and lost stays 2 for
            // three reports, the first report sets the time and all three notify the listener.
            if (streamQuality.videoPacketsStoppedTime == 0L) {
                streamQuality.videoPacketsStoppedTime = new Date().getTime();
            }

            int stoppedDuration = streamQuality.getVideoPacketsStoppedDuration();

            if (streamQuality.listener != null) {
                streamQuality.listener.streamDidStopReceivingVideoPackets(stoppedDuration);
            }
        } else if (streamQuality.getVideoPacketsStoppedDuration() > 0) {
            // Traffic has resumed while StreamQuality reports a positive stopped duration. The
            // stop time is cleared so that the next silent report starts a fresh duration.
            streamQuality.videoPacketsStoppedTime = 0L;

            if (streamQuality.listener != null) {
                streamQuality.listener.streamDidResumeReceivingVideoPackets();
            }
        }
    }

    private void onRtcpVideoPacketsLostAvailable(int packetsLostCount) {
        StreamQuality streamQuality = mStreamQuality;
        // Keeps the last value as previous so that the received callback can work out the loss
        // delta.
        streamQuality.previousVideoPacketsLost = streamQuality.videoPacketsLost;
        streamQuality.videoPacketsLost = new Long(packetsLostCount);
    }

    private void onRtcpAudioStatsAvailable(String statsName) {
    }

    /**
     * Same scheme as the video counterpart, applied to the audio counters and the audio stop time.
     */
    private void onRtcpAudioPacketsReceivedAvailable(long packetsReceivedCount) {
        StreamQuality streamQuality = mStreamQuality;
        streamQuality.previousAudioPacketsReceived = streamQuality.audioPacketsReceived;
        streamQuality.audioPacketsReceived = packetsReceivedCount;

        // No audio packets were received or lost since the last report
        if (streamQuality.audioPacketsLost - streamQuality.previousAudioPacketsLost
                + (streamQuality.audioPacketsReceived - streamQuality.previousAudioPacketsReceived) == 0L) {
            if (streamQuality.audioPacketsStoppedTime == 0L) {
                streamQuality.audioPacketsStoppedTime = new Date().getTime();
            }

            int stoppedDuration = streamQuality.getAudioPacketsStoppedDuration();

            if (streamQuality.listener != null) {
                streamQuality.listener.streamDidStopReceivingAudioPackets(stoppedDuration);
            }
        } else if (streamQuality.getAudioPacketsStoppedDuration() > 0) {
            streamQuality.audioPacketsStoppedTime = 0L;

            if (streamQuality.listener != null) {
                streamQuality.listener.streamDidResumeReceivingAudioPackets();
            }
        }
    }

    /**
     * Stores the audio loss pair that onRtcpAudioPacketsReceivedAvailable reads.
     */
    private void onRtcpAudioPacketsLostAvailable(int packetsLostCount) {
        StreamQuality streamQuality = mStreamQuality;
        streamQuality.previousAudioPacketsLost = streamQuality.audioPacketsLost;
        streamQuality.audioPacketsLost = new Long(packetsLostCount);
    }
    //endregion

    //region Video Processing

    /**
     * Feeds a buffer to the video decoder and renders any decoded frame to the surface.
     */
    @SuppressWarnings("deprecation")
    private void queueBuffer(ByteBuffer data, int flags, long presentationTime) {
        // With no decoder the buffer is dropped.
        if (mMediaCodec != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Waits up to 200000 µs (200 ms) for a free input buffer. On timeout the data is
                // dropped, but an output buffer is still polled below.
                int inputBufferId = mMediaCodec.dequeueInputBuffer(200000);
                if (inputBufferId >= 0) {
                    ByteBuffer inputBuffer = mMediaCodec.getInputBuffer(inputBufferId);
                    // clear() resets position and limit so the whole input buffer is open before
                    // put copies the unit in.
                    inputBuffer.clear();
                    inputBuffer.put(data);
                    mMediaCodec.queueInputBuffer(inputBufferId, 0, data.capacity(), 0L, flags);
                }

                // Dequeue Output Buffer
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

                // Reuses the variable for the output index. It waits up to 200 ms and releases at
                // most one decoded frame per call, with render true so the frame goes to the
                // configured Surface. Negative results are skipped.
                inputBufferId = mMediaCodec.dequeueOutputBuffer(info, 200000);

                if (inputBufferId >= 0) {
                    mMediaCodec.getOutputBuffer(inputBufferId);

                    mMediaCodec.releaseOutputBuffer(inputBufferId, true);
                }
            } else {
                // Before API 21, input buffers come from the array returned by getInputBuffers,
                // indexed by the dequeued id.
                ByteBuffer[] inputBuffers = mMediaCodec.getInputBuffers();
                mMediaCodec.getOutputBuffers();
                int inputBufferId = mMediaCodec.dequeueInputBuffer(200000);
                if (inputBufferId >= 0) {
                    ByteBuffer inputBuffer = inputBuffers[inputBufferId];

                    inputBuffer.clear();
                    inputBuffer.put(data);
                    mMediaCodec.queueInputBuffer(inputBufferId, 0, data.capacity(), presentationTime, flags);
                }

                // Dequeue Output Buffer
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

                inputBufferId = mMediaCodec.dequeueOutputBuffer(info, 200000);

                if (inputBufferId >= 0) {
                    mMediaCodec.releaseOutputBuffer(inputBufferId, true);
                }
            }
        }
    }
    //endregion

    //region Audio Processing
    private void initializeOutgoingAudioThread() {
        // Picks the real microphone loop when RECORD_AUDIO is granted and the silent loop
        // otherwise. Both end when mStreamState becomes Stopped.
        if (isRecordAudioPermissionGranted()) {
            startAudioRecordingThread();
        } else {
            startFakeAudioRecordingThread();
        }
    }

    /**
     * Interrupts and drops the thread reference, then stops the recorder if it is recording. The
     * AudioRecord itself is kept for reuse and released only in destroy.
     */
    private void stopOutgoingAudioThread() {
        if (mOutgoingAudioThread != null && !mOutgoingAudioThread.isInterrupted()) {
            mOutgoingAudioThread.interrupt();
            mOutgoingAudioThread = null;
        }

        stopAudioRecord();
    }

    /**
     * Swaps the loop type after a permission change. It is called from inside the running loop,
     * which then breaks.
     */
    private void updateOutgoingAudioThread() {
        stopOutgoingAudioThread();
        initializeOutgoingAudioThread();
    }

    private void startAudioRecordingThread() {
        mOutgoingAudioThread = new Thread(new Runnable() {
            public void run() {
                // The recorder is created on the first real loop and reused by later ones.
                if (mAudioRecord == null) {
                    initializeAudioRecord();
                }

                mAudioRecord.startRecording();

                byte[] buffer = new byte[mOutgoingAudioMinBufferSize];

                // Permission is checked on every pass, so revoking RECORD_AUDIO mid-stream
                // switches to the silent loop.
                while (mStreamState != StreamState.Stopped) {
                    if (!isRecordAudioPermissionGranted()) {
                        updateOutgoingAudioThread();
                        break;
                    }

                    if (mAudioRecord != null) {
                        // Blocks until one 320-byte chunk (20 ms) is read, then pushes a fresh
                        // copy, so the native side never holds the array that the next read
                        // overwrites.
                        mAudioRecord.read(buffer, 0, OUTGOING_AUDIO_BUFFER_SIZE);

                        nativePushAudioBuffer(Arrays.copyOfRange(buffer, 0, OUTGOING_AUDIO_BUFFER_SIZE));
                    }
                }

                // Reached after the loop ends; this stops the recorder.
                stopOutgoingAudioThread();
            }
        });

        mOutgoingAudioThread.start();
    }

    private void startFakeAudioRecordingThread() {
        mOutgoingAudioThread = new Thread(new Runnable() {
            public void run() {

                // While permission is missing, 320 zero bytes are pushed about every 125 ms so the
                // outgoing pipeline still gets data.
                while (mStreamState != StreamState.Stopped) {
                    if (!isRecordAudioPermissionGranted()) {
                        nativePushAudioBuffer(new byte[OUTGOING_AUDIO_BUFFER_SIZE]);

                        try {
                            Thread.sleep(125);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        continue;
                    }

                    // Permission is now granted, so this thread is replaced with the real
                    // microphone loop.
                    updateOutgoingAudioThread();
                    break;
                }

                stopOutgoingAudioThread();
            }
        });

        mOutgoingAudioThread.start();
    }
    //endregion

    //region Builders
    private String getOutgoingAudioPipeline() {
        // The raw template comes from a string resource chosen by protocol. StrSubstitutor then
        // fills its ${NAME} placeholders from the map built below.
        final StreamConfiguration streamConfiguration = getStreamConfiguration();
        Map<String, String> audioMap = new HashMap<>();

        // The caps fields describe 16-bit linear PCM (L16), with payload, clock rate and channels
        // taken from the configuration.
        audioMap.put("media", "audio");
        audioMap.put("payload", streamConfiguration.incomingAudioPayloadType);
        audioMap.put("encoding-name", "L16");
        audioMap.put("clock-rate", String.valueOf(streamConfiguration.incomingAudioSampleRate));
        audioMap.put("channels", String.valueOf(streamConfiguration.incomingAudioChannels));

        int outgoingAudioPipeline;
        StreamConfiguration.SecurityProtocol audioProtocol = StreamConfiguration.SecurityProtocol.fromInt(streamConfiguration.incomingAudioProtocol);

        // SRTP adds cipher, authentication and SSRC fields and selects the secure template. The
        // key goes in separately as SRTP_KEY.
        if (audioProtocol == StreamConfiguration.SecurityProtocol.SRTP) {
            audioMap.put("srtp-cipher", "(string)aes-128-icm");
            audioMap.put("srtp-auth", "(string)hmac-sha1-80");
            audioMap.put("ssrc", String.format("(uint)%s", streamConfiguration.audioSsrc));

            outgoingAudioPipeline = R.string.outgoing_audio_secure_pipeline;
        } else {
            outgoingAudioPipeline = R.string.outgoing_audio_standard_pipeline;
        }

        String rawPipeline = mContext.getString(outgoingAudioPipeline);

        // HashMap.toString gives "{media=audio, payload=96}"; removing the braces and the space
        // after each comma yields "media=audio,payload=96". Entry order follows HashMap iteration,
        // not insertion order.
        String pipelineAudioFilter = audioMap
                .toString()
                .replace("{", "")
                .replace("}", "")
                .replace(", ", ",");

        Map<String, String> outPipelineVars = new HashMap<>();

        outPipelineVars.put("AUDIO_FILTER", pipelineAudioFilter);
        outPipelineVars.put("CONVERTER_CHANNELS", audioMap.get("channels"));
        outPipelineVars.put("MIC_VOLUME_BIN", "mic_volume");

        // With defaultAudioPort 5000 this gives RTCP_PORT_OTHER 5005, RTCP_PORT_RECV_AUDIO 5001
        // and RTP_PORT_RECV_AUDIO 5000. With incomingAudioPort 6000, RTP_PORT_SEND_AUDIO is 6000
        // and RTCP_PORT_SEND_AUDIO is 6001.
        int defaultAudioRtcpPort = streamConfiguration.defaultAudioPort + 5;
        int defaultAudioPort = streamConfiguration.defaultAudioPort;

        outPipelineVars.put("RTCP_PORT_OTHER", String.valueOf((defaultAudioRtcpPort)));
        outPipelineVars.put("RTCP_PORT_RECV_AUDIO", String.valueOf((defaultAudioPort + 1)));

        int incomingAudioRtcpPort = streamConfiguration.incomingAudioPort + 1;
        int incomingAudioPort = streamConfiguration.incomingAudioPort;

        outPipelineVars.put("RTCP_PORT_SEND_AUDIO", String.valueOf(incomingAudioRtcpPort));
        outPipelineVars.put("RTP_HOST_SEND_AUDIO", streamConfiguration.incomingAudioServer);

        outPipelineVars.put("RTP_MANAGER_BIN", "outgoing_rtp_manager");

        outPipelineVars.put("RTP_PORT_RECV_AUDIO", String.valueOf(defaultAudioPort));
        outPipelineVars.put("RTP_PORT_SEND_AUDIO", String.valueOf(incomingAudioPort));

        outPipelineVars.put("SRTP_KEY", streamConfiguration.audioKey);

        // Placeholders with no entry in the map are left in the string unchanged.
        StrSubstitutor sub = new StrSubstitutor(outPipelineVars);
        String resolvedString = sub.replace(rawPipeline);

        return resolvedString;
    }

    /**
     * Builds the incoming video pipeline text the same way, from the configured encoding name,
     * payload and clock rate.
     */
    private String getIncomingVideoPipeline() {
        final StreamConfiguration streamConfiguration = getStreamConfiguration();
        Map<String, String> videoMap = new HashMap<>();

        videoMap.put("media", "video");
        videoMap.put("payload", streamConfiguration.incomingVideoPayloadType);
        videoMap.put("encoding-name", streamConfiguration.incomingVideoEncoding);
        videoMap.put("clock-rate", String.valueOf(streamConfiguration.incomingVideoSampleRate));

        int incomingVideoPipeline;
        StreamConfiguration.SecurityProtocol videoProtocol = StreamConfiguration.SecurityProtocol.fromInt(streamConfiguration.incomingVideoProtocol);

        // SRTP puts the key, cipher, authentication, SSRC, SRTCP settings and a rollover counter
        // of 0 into the caps filter.
        if (videoProtocol == StreamConfiguration.SecurityProtocol.SRTP) {
            videoMap.put("srtp-key", String.format("(buffer)%s", streamConfiguration.incomingVideoKey));
            videoMap.put("srtp-cipher", "(string)aes-128-icm");
            videoMap.put("srtp-auth", "(string)hmac-sha1-80");
            videoMap.put("ssrc", String.format("(uint)%s", streamConfiguration.incomingVideoSsrc));
            videoMap.put("srtcp-cipher", "(string)aes-128-icm");
            videoMap.put("srtcp-auth", "(string)hmac-sha1-80");
            videoMap.put("roc", "(uint)0");

            incomingVideoPipeline = R.string.incoming_video_secure_pipeline;

        } else if (StreamConfiguration.SecurityProtocol.fromInt(streamConfiguration.incomingVideoProtocol) == StreamConfiguration.SecurityProtocol.RTP) {
            // Plain RTP uses the standard template. Any other protocol value selects the secure
            // template, without the SRTP fields in the filter.
            incomingVideoPipeline = R.string.incoming_video_standard_pipeline;
        } else {
            incomingVideoPipeline = R.string.incoming_video_secure_pipeline;
        }

        String rawPipeline = mContext.getString(incomingVideoPipeline);

        String pipelineVideoFilter = videoMap
                .toString()
                .replace("{", "")
                .replace("}", "")
                .replace(", ", ",");

        Map<String, String> inPipelineVars = new HashMap<>();

        // RTCP ports are the RTP port plus one: defaultVideoPort 5002 gives a receive RTCP port of
        // 5003, and incomingVideoPort 7000 gives a send RTCP port of 7001.
        int defaultVideoRtcpPort = streamConfiguration.defaultVideoPort + 1;

        int incomingVideoRtcpPort = streamConfiguration.incomingVideoPort + 1;
        int incomingVideoPort = streamConfiguration.incomingVideoPort;
        int defaultVideoPort = streamConfiguration.defaultVideoPort;

        inPipelineVars.put("APP_RTCP_VIDEO_SINK_BIN", "rtcp_video_sink");
        inPipelineVars.put("APP_RTP_VIDEO_SINK_BIN", "video_sink");

        inPipelineVars.put("RTCP_PORT_RECV_VIDEO", String.valueOf(defaultVideoRtcpPort));
        inPipelineVars.put("RTCP_PORT_SEND_VIDEO", String.valueOf(incomingVideoRtcpPort));

        inPipelineVars.put("RTP_HOST_SEND_VIDEO", streamConfiguration.incomingVideoServer);

        inPipelineVars.put("RTP_MANAGER_BIN", "rtpbin_video_receiver");

        inPipelineVars.put("RTP_PORT_RECV_VIDEO", String.valueOf(defaultVideoPort));
        inPipelineVars.put("RTP_VIDEO_UDP_BIN", "rtp_video_udp_src");

        inPipelineVars.put("VIDEO_FILTER", pipelineVideoFilter);

        // The jitter buffer latency is the configured packet time in milliseconds.
        inPipelineVars.put("JITTERBUFFER_LATENCY", String.valueOf(streamConfiguration.packetTimeMs));

        StrSubstitutor sub = new StrSubstitutor(inPipelineVars);
        String resolvedString = sub.replace(rawPipeline);

        return resolvedString;
    }

    /**
     * Builds the incoming audio pipeline with the same caps fields as the outgoing one. When
     * secured it also adds the SRTP key and SRTCP settings.
     */
    private String getIncomingAudioPipeline() {
        final StreamConfiguration streamConfiguration = getStreamConfiguration();
        Map<String, String> audioMap = new HashMap<>();

        audioMap.put("media", "audio");
        audioMap.put("payload", streamConfiguration.incomingAudioPayloadType);
        audioMap.put("encoding-name", "L16");
        audioMap.put("clock-rate", String.valueOf(streamConfiguration.incomingAudioSampleRate));
        audioMap.put("channels", String.valueOf(streamConfiguration.incomingAudioChannels));

        int incomingAudioPipeline;
        StreamConfiguration.SecurityProtocol audioProtocol = StreamConfiguration.SecurityProtocol.fromInt(streamConfiguration.incomingAudioProtocol);

        if (audioProtocol == StreamConfiguration.SecurityProtocol.SRTP) {
            audioMap.put("srtp-key", String.format("(buffer)%s", streamConfiguration.incomingAudioKey));
            audioMap.put("srtp-cipher", "(string)aes-128-icm");
            audioMap.put("srtp-auth", "(string)hmac-sha1-80");
            audioMap.put("ssrc", String.format("(uint)%s", streamConfiguration.incomingAudioSsrc));
            audioMap.put("srtcp-cipher", "(string)aes-128-icm");
            audioMap.put("srtcp-auth", "(string)hmac-sha1-80");
            audioMap.put("roc", "(uint)0");

            incomingAudioPipeline = R.string.incoming_audio_secure_pipeline;

        } else if (StreamConfiguration.SecurityProtocol.fromInt(streamConfiguration.incomingAudioProtocol) == StreamConfiguration.SecurityProtocol.RTP) {
            incomingAudioPipeline = R.string.incoming_audio_standard_pipeline;
        } else {
            incomingAudioPipeline = R.string.incoming_audio_secure_pipeline;
        }

        String rawPipeline = mContext.getString(incomingAudioPipeline);

        String pipelineAudioFilter = audioMap
                .toString()
                .replace("{", "")
                .replace("}", "")
                .replace(", ", ",");

        Map<String, String> inPipelineVars = new HashMap<>();

        // Unlike the outgoing pipeline's +5, the receive RTCP port here is defaultAudioPort + 1.
        int defaultAudioRtcpPort = streamConfiguration.defaultAudioPort + 1;

        int incomingAudioRtcpPort = streamConfiguration.incomingAudioPort + 1;
        int incomingAudioPort = streamConfiguration.incomingAudioPort;
        int defaultAudioPort = streamConfiguration.defaultAudioPort;

        inPipelineVars.put("APP_RTCP_AUDIO_SINK_BIN", "rtcp_audio_sink");

        inPipelineVars.put("AUDIO_FILTER", pipelineAudioFilter);

        inPipelineVars.put("RTCP_PORT_RECV_AUDIO", String.valueOf(defaultAudioRtcpPort));
        inPipelineVars.put("RTCP_PORT_SEND_AUDIO", String.valueOf(incomingAudioRtcpPort));

        inPipelineVars.put("RTP_HOST_SEND_AUDIO", streamConfiguration.incomingAudioServer);

        inPipelineVars.put("RTP_MANAGER_BIN", "rtpbin_audio_receiver");

        inPipelineVars.put("RTP_PORT_RECV_AUDIO", String.valueOf(defaultAudioPort));

        inPipelineVars.put("SPEAKER_VOLUME_BIN", "speaker_volume");

        inPipelineVars.put("JITTERBUFFER_LATENCY", String.valueOf(streamConfiguration.packetTimeMs));

        StrSubstitutor sub = new StrSubstitutor(inPipelineVars);
        String resolvedString = sub.replace(rawPipeline);

        return resolvedString;
    }

    /**
     * Fills only the host and port placeholders for video and audio. The template is fixed, with
     * no protocol choice.
     */
    private String getOutgoingVideoPipeline() {
        final StreamConfiguration streamConfiguration = getStreamConfiguration();

        int outgoingVideoPipeline = R.string.outgoing_video_pipeline;

        Map<String, String> sinkVars = new HashMap<>();

        sinkVars.put("RTP_MANAGER_BIN", "video_sender_pipeline");
        sinkVars.put("RTP_HOST_RECV_VIDEO", streamConfiguration.incomingVideoServer);
        sinkVars.put("RTP_PORT_SEND_VIDEO", String.valueOf(streamConfiguration.incomingVideoPort));
        sinkVars.put("RTP_PORT_RECV_VIDEO", String.valueOf(streamConfiguration.defaultVideoPort));

        sinkVars.put("RTP_HOST_RECV_AUDIO", streamConfiguration.incomingAudioServer);
        sinkVars.put("RTP_PORT_SEND_AUDIO", String.valueOf(streamConfiguration.incomingAudioPort));
        sinkVars.put("RTP_PORT_RECV_AUDIO", String.valueOf(streamConfiguration.defaultAudioPort));

        String rawPipeline = mContext.getString(outgoingVideoPipeline);
        StrSubstitutor outPipelineSub = new StrSubstitutor(sinkVars);
        String resolvedOutPipeline = outPipelineSub.replace(rawPipeline);

        return resolvedOutPipeline;
    }
    //endregion

    //region Setters / Getters
    public void setStreamListener(StreamListener streamListener) {
        mStreamListener = streamListener;
    }

    public void setStreamAdapter(StreamAdapter streamAdapter) {
        mStreamAdapter = streamAdapter;
    }

    /**
     * Both getters dereference mStreamAdapter, so setStreamAdapter must be called before anything
     * that builds pipelines or sets up the decoder.
     */
    private StreamConfiguration getStreamConfiguration() {
        return mStreamAdapter.getConfiguration();
    }

    private float getMicrophoneVolume() {
        return mStreamAdapter.getMicrophoneVolume();
    }

    public boolean isMicrophoneEnabled() {
        return mIsMicrophoneEnabled;
    }

    /**
     * Keeps the Java flag and the native pipeline in step. isMicrophoneEnabled reflects only what
     * was last sent through this method.
     */
    private void setMicrophoneEnabled(boolean microphoneEnabled) {
        mIsMicrophoneEnabled = microphoneEnabled;

        nativeSetMicrophoneEnabled(mIsMicrophoneEnabled);
    }

    public boolean isSpeakerEnabled() {
        return mIsSpeakerEnabled;
    }

    private void setSpeakerEnabled(boolean speakerEnabled) {
        mIsSpeakerEnabled = speakerEnabled;

        nativeSetSpeakerEnabled(mIsSpeakerEnabled);
    }

    public StreamState getStreamState() {
        return mStreamState;
    }
    //endregion

    public Stream(Context context) throws Exception {
        // Creating the AVC decoder and initialising GStreamer can throw, and the exception
        // propagates out of the constructor. The decoder is created here but configured only in
        // start or play.
        mContext = context;
        mIsMicrophoneEnabled = false;
        mIsSpeakerEnabled = false;
        mStreamState = StreamState.Uninitialized;
        mMediaCodec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        mMediaCodecState = MediaCodecState.Uninitialized;
        mIsVideoPlaying = false;
        mStreamQuality = new StreamQuality();
        mStreamQuality.listener = this;
        mOutgoingAudioChannel = AudioFormat.CHANNEL_IN_MONO;
        mOutgoingAudioEncoding = AudioFormat.ENCODING_PCM_16BIT;
        mOutgoingAudioMinBufferSize = AudioRecord.getMinBufferSize(AUDIO_SAMPLE_RATE, mOutgoingAudioChannel, mOutgoingAudioEncoding);

        // The timer is created once here and started only by onPipelineDidStart.
        initTimer();

        initGStreamer(mContext);
    }

    /**
     * Static, so GStreamer can be initialised for a Context without building a Stream.
     */
    public static void initGStreamer(Context context) throws Exception {
        GStreamer.init(context);
    }

    private void initTimer() {
        mCountDownTimer = new CountDownTimer(NO_PACKETS_RECEIVED_LIMIT_IN_MILLIS, NO_PACKETS_RECEIVED_TICK_IN_MILLIS) {
            // Each 500 ms tick pauses the video sender. Once the stream has reached Playing, the
            // timer is cancelled and dropped.
            public void onTick(long millisUntilFinished) {
                pauseVideoSender();

                if (StreamState.Playing == mStreamState) {
                    clearTimer();
                }
            }

            public void onFinish() {
                // If the pipeline is still Executing after 20 s, no SPS/PPS pair arrived, so the
                // stream is paused and a timeout is reported. In any other state the timer is only
                // cleared.
                if (StreamState.Executing == mStreamState) {
                    pause();

                    if (mStreamListener != null) {
                        mStreamListener.onPlaybackTimeout();
                    }
                }

                clearTimer();
            }
        };
    }

    /**
     * Does nothing once clearTimer has set the timer to null, so the timeout covers only the first
     * pipeline start.
     */
    private void startTimer() {
        if (mCountDownTimer != null) {
            mCountDownTimer.start();
        }
    }

    private void clearTimer() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    /**
     * The native pipeline is initialised first. The decoder and player are readied before
     * nativePlay so that media coming from the pipeline can be decoded and played, and the
     * microphone thread starts last.
     */
    public void start() {
        nativeInit();

        // Initialize Video Decoder
        initializeMediaCodec();

        // Initialize Audio Player
        initializeAudioTrack();

        nativePlay();

        initializeOutgoingAudioThread();
    }

    /**
     * Called on every video callback and timer tick; it only forwards to native.
     */
    public void pauseVideoSender() {
        nativePauseVideoSender();
    }

    public boolean isInitialized() {
        return mStreamState == StreamState.Initialized;
    }

    public boolean isPlaying() {
        return mStreamState == StreamState.Playing;
    }

    public boolean isStopped() {
        return mStreamState == StreamState.Stopped;
    }

    public boolean isPaused() {
        return mStreamState == StreamState.Paused;
    }

    public boolean isVideoPlaying() {
        return mIsVideoPlaying;
    }

    /**
     * The negation of mIsVideoPlaying, so before any video has played this reports paused.
     */
    public boolean isVideoPaused() {
        return !isVideoPlaying();
    }

    /**
     * Native video is paused first. The decoder is then flushed and stopped, which returns it to
     * Uninitialized and forces reconfiguration on resume.
     */
    public void pauseVideo() {
        nativePauseVideo();

        // flush and stop media codec to make sure
        // it does not have frames left to render
        resetMediaCodec();

        mIsVideoPlaying = false;
    }

    public void resumeVideo() {
        // Resumes only from Playing. Reconfiguring the decoder clears the stored SPS and PPS, so
        // incoming NAL units are dropped until a new pair arrives.
        if (StreamState.Playing == mStreamState && isVideoPaused()) {
            initializeMediaCodec();
            nativeResumeVideo();
            mIsVideoPlaying = true;
        }
    }

    /**
     * Stops decoding and flushes the audio track. The microphone thread keeps running, because
     * only Stopped ends it.
     */
    public void pause() {
        mStreamState = StreamState.Paused;

        nativePause();
        resetMediaCodec();
        resetAudiotrack();
    }

    /**
     * Sets Playing directly, so a later SPS/PPS pair does not fire onVideoPlaying again, since
     * that needs Executing. The decoder and player are rebuilt before nativePlay.
     */
    public void play() {
        mStreamState = StreamState.Playing;
        initializeMediaCodec();
        initializeAudioTrack();
        nativePlay();
    }

    /**
     * The move to Stopped comes first, so the outgoing audio loops end even when a later step
     * throws. Any exception aborts the remaining steps silently, including the listener call.
     */
    public void stop() {
        mStreamState = StreamState.Stopped;
        try {
            nativeStop();
            stopMediaCodec();
            stopAudioTrack();
            stopOutgoingAudioThread();

            // nativeFinalize runs only above API 19.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                nativeFinalize();
            }

            if (mStreamListener != null) {
                mStreamListener.onStopped();
            }

            clearTimer();
        } catch (Exception e) {
        }
    }

    /**
     * Releases the media objects. The decoder is released only when it is Uninitialized, so stop
     * or pause must run first.
     */
    public void destroy() {
        releaseMediaCodec();
        releaseAudioTrack();
        releaseAudioRecord();
    }

    /**
     * Listening mode turns the speaker on and the microphone off; record() does the opposite.
     */
    public void playBack() {
        setMicrophoneEnabled(false);
        setSpeakerEnabled(true);
    }

    public void record() {
        setMicrophoneEnabled(true);
        setSpeakerEnabled(false);
    }

    //region MediaCodec Configuration
    private void initializeMediaCodec() {
        // Fixed 1280x720 H.264 format: a maximum input of 1280 * 720 = 921600 bytes per buffer, a
        // sample-rate key of 90000, 256000 bit/s and 10 fps.
        final int VideoMaxInputSize = 1280 * 720;
        final int VideoSyncClock = 90000;
        final int VideoBitrate = 256000;
        final int VideoFramerate = 10;
        final int videoWidth = 1280;
        final int videoHeight = 720;

        // Clearing the parameter sets means NAL units are dropped until a fresh SPS and PPS are
        // queued to this configuration.
        mSpsByteBuffer = null;
        mPpsByteBuffer = null;

        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, videoWidth, videoHeight);

        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, VideoMaxInputSize);
        format.setInteger(MediaFormat.KEY_SAMPLE_RATE, VideoSyncClock);
        format.setInteger(MediaFormat.KEY_BIT_RATE, VideoBitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, VideoFramerate);

        // Decoded frames render straight onto the adapter's Surface.
        Surface surface = mStreamAdapter.getSurface();

        try {
            // Steps only forward from the current state, so calling this while Executing only
            // clears SPS and PPS. An exception leaves the state at the last step that succeeded.
            if (MediaCodecState.Uninitialized == mMediaCodecState){
                mMediaCodec.configure(format, surface, null, 0);
                mMediaCodecState = MediaCodecState.Configured;
            }

            if (MediaCodecState.Configured == mMediaCodecState) {
                mMediaCodec.start();
                mMediaCodecState = MediaCodecState.Executing;
            }
        } catch (Exception e) {
        }
    }

    private void resetMediaCodec() {
        if (mMediaCodec != null) {
            try {
                // Exceptions are swallowed, so the state stays Executing if flush or stop throws.
                if (MediaCodecState.Executing == mMediaCodecState){
                    mMediaCodec.flush();
                    mMediaCodec.stop();
                    // MediaCodec is now in Uninitialized state and has to be configured again
                    mMediaCodecState = MediaCodecState.Uninitialized;
                }
            } catch (Exception e) {
            }
        }
    }

    private void stopMediaCodec() {
        // Stops without flushing. This is the path stop() uses.
        if (mMediaCodec != null && MediaCodecState.Executing == mMediaCodecState) {
            mMediaCodec.stop();
            mMediaCodecState = MediaCodecState.Uninitialized;
        }
    }

    private void releaseMediaCodec() {
        // Skips release unless the codec is Uninitialized, so an Executing codec is kept.
        if (mMediaCodec != null && MediaCodecState.Uninitialized == mMediaCodecState) {
            mMediaCodec.release();
            mMediaCodec = null;
        }
    }
    //endregion

    //region Audio Track Configuration
    private void initializeAudioTrack() {
        // If the minimum-size query fails, 4 * 4000 = 16000 bytes is used instead.
        int minimumBufferSize = AudioTrack.getMinBufferSize(AUDIO_SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);

        if (minimumBufferSize == AudioTrack.ERROR || minimumBufferSize == AudioTrack.ERROR_BAD_VALUE) {
            minimumBufferSize = 4 * 4000;
        }

        // Any previous track is released first, so repeated play calls do not leave old tracks
        // open.
        releaseAudioTrack();
        // Streaming mode: onAudioSampleObtained writes PCM as it arrives and starts playback on
        // the first sample.
        mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, AUDIO_SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, minimumBufferSize, AudioTrack.MODE_STREAM);
    }

    /**
     * Stops the track only if it is initialized, then flushes queued audio. The track is kept for
     * reuse.
     */
    private void resetAudiotrack() {
        if (mAudioTrack != null) {
            if (mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                mAudioTrack.stop();
            }

            mAudioTrack.flush();
        }
    }

    private void stopAudioTrack() {
        if (mAudioTrack != null && mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
            mAudioTrack.stop();
        }
    }

    private void releaseAudioTrack() {
        if (mAudioTrack != null) {
            mAudioTrack.release();
            mAudioTrack = null;
        }
    }
    //endregion

    //region Audio Record Configuration
    private void initializeAudioRecord() {
        // Uses the microphone in the same 8000 Hz mono 16-bit format that the read loop assumes.
        mAudioRecord = new AudioRecord(AudioSource.MIC,
                AUDIO_SAMPLE_RATE,
                mOutgoingAudioChannel,
                mOutgoingAudioEncoding,
                mOutgoingAudioMinBufferSize);
    }

    private void stopAudioRecord() {
        if (mAudioRecord != null && mAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
            mAudioRecord.stop();
        }
    }

    private void releaseAudioRecord() {
        if (mAudioRecord != null) {
            mAudioRecord.release();
            mAudioRecord = null;
        }
    }
    //endregion

    //region Listeners
    public interface StreamListener {
        /**
         * Reports whether the pipeline set up by nativeInit came up.
         */
        void onPipelineInit(boolean success);

        /**
         * True once the pipeline starts; false after the start retries run out.
         */
        void onPlayStarted(boolean success);

        /**
         * Called from stop() unless an earlier step threw.
         */
        void onStopped();

        /**
         * Fired on each move from Executing to Playing once both SPS and PPS are in.
         */
        void onVideoPlaying();

        /**
         * Fired after the stream is paused, when the 20 s timer finishes with the stream still
         * Executing.
         */
        void onPlaybackTimeout();

        /**
         * Passed on from StreamQuality on each silent RTCP report.
         */
        void onVideoPacketsStopped(int secondsSinceLastPacket);

        void onAudioPacketsStopped(int secondsSinceLastPacket);
    }

    public interface StreamAdapter {

        /**
         * Target surface for the decoder, read each time the decoder is set up.
         */
        Surface getSurface();

        /**
         * Read again by each pipeline builder.
         */
        StreamConfiguration getConfiguration();

        float getMicrophoneVolume();
    }

    /**
     * Invoked by the RTCP callbacks through mStreamQuality.listener, which the constructor set to
     * this object.
     */
    @Override
    public void streamDidStopReceivingVideoPackets(int secondsSinceLastPacket) {
        if (mStreamListener != null) {
            mStreamListener.onVideoPacketsStopped(secondsSinceLastPacket);
        }
    }

    /**
     * Resume events are accepted but not passed on.
     */
    @Override
    public void streamDidResumeReceivingVideoPackets() {
    }

    @Override
    public void streamDidStopReceivingAudioPackets(int secondsSinceLastPacket) {
        if (mStreamListener != null) {
            mStreamListener.onAudioPacketsStopped(secondsSinceLastPacket);
        }
    }

    @Override
    public void streamDidResumeReceivingAudioPackets() {
    }
    //endregion

    //region State
    public enum StreamState {
        /**
         * Set in the constructor. Initialized comes from onPipelineDidInit, Executing from
         * onPipelineDidStart, Playing from the second parameter set or play(), Paused from pause()
         * and Stopped from stop().
         */
        Uninitialized,
        Initialized,
        Executing,
        Playing,
        Paused,
        Stopped
    }

    /**
     * Mirrors the decoder phase: configure moves Uninitialized to Configured, start moves it to
     * Executing, and stop (with or without flush) returns it to Uninitialized.
     */
    public enum MediaCodecState {
        Uninitialized,
        Configured,
        Executing
    }
    //endregion

    //region Permission Validations
    private boolean isRecordAudioPermissionGranted() {
        // Checked on each loop pass by the audio threads, so a runtime grant or revocation is
        // noticed within one chunk or one sleep.
        return ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }
    //endregion
}
