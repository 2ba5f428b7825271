/*
 * Drives Stream through start, pause, play and stop with a StreamConfiguration loaded from a call
 * JSON. Each StreamListener callback is recorded as a string in events, so the tests can assert
 * the order. The adapter gives no surface and full microphone volume, and the tests run on a plain
 * Application. One test reads the private mAudioTrack field by reflection to follow the AudioTrack
 * across pause and play. Another removes the audio server and advances the main looper clock to
 * time the retries before the failed start is reported.
 */
package com.pelvovik.app.library;

import android.app.Application;
import android.media.AudioTrack;
import android.os.Looper;
import android.view.Surface;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelvovik.library.Stream;
import com.pelvovik.library.StreamConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A live call's stream, on the native stand-in (stubs/src/main/c) loaded by the JVM. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StreamCallTest {
    /** Shaped as the cloud answers POST /api/v3/devices/{id}/calls: SRTP media with Base64 keys. */
    private static final String CALL = "{"
            + "\"incomingAudio\":{\"server\":\"127.0.0.1\",\"port\":30006,\"protocol\":\"RTP/SAVP\",\"encoding\":\"L16\","
            + "\"payloadType\":\"97\",\"sampleRate\":8000,\"channels\":1,\"key\":\"CgAR3S3uP/8AAQIDBAUGBwgJCgsMDQ4PEBESExQV\",\"ssrc\":\"3735928559\"},"
            + "\"incomingVideo\":{\"server\":\"127.0.0.2\",\"port\":30004,\"protocol\":\"SRTP\",\"encoding\":\"H264\","
            + "\"payloadType\":96,\"sampleRate\":90000,\"key\":\"AAECAwQFBgcICQoLDA0ODxAREhMUFRYXGBkaGxwd\",\"ssrc\":\"305419896\"},"
            + "\"audio\":{\"key\":\"HR4fICEiIyQlJicoKSorLC0uLzAxMjM0NTY3ODk6\",\"ssrc\":\"2596069104\"}}";

    /**
     * JUnit makes a new instance for each test, so every test starts with an empty list and
     * compares it whole; an extra or reordered callback fails the assertion.
     */
    private final List<String> events = new ArrayList<>();

    private Stream stream(final StreamConfiguration configuration) throws Exception {
        Stream stream = new Stream(RuntimeEnvironment.getApplication());
        stream.setStreamAdapter(new Stream.StreamAdapter() {
            // Returning null gives the stream no surface to draw video on.
            public Surface getSurface() { return null; }
            public StreamConfiguration getConfiguration() { return configuration; }
            public float getMicrophoneVolume() { return 1f; }
        });
        stream.setStreamListener(new Stream.StreamListener() {
            public void onPipelineInit(boolean success) { events.add("init " + success); }
            public void onPlayStarted(boolean success) { events.add("started " + success); }
            public void onStopped() { events.add("stopped"); }
            public void onVideoPlaying() { events.add("video"); }
            public void onPlaybackTimeout() { events.add("timeout"); }
            // The seconds argument is dropped, so these events read the same whatever the count.
            public void onVideoPacketsStopped(int seconds) { events.add("video packets stopped"); }
            public void onAudioPacketsStopped(int seconds) { events.add("audio packets stopped"); }
        });
        return stream;
    }

    @Test
    public void callConfiguredFromTheCloudReachesPlaying() throws Exception {
        StreamConfiguration configuration = new StreamConfiguration();
        configuration.loadFromJson(new JsonParser().parse(CALL).getAsJsonObject());
        // With an incoming audio server present, the remote address is that server.
        assertEquals("127.0.0.1", configuration.getRemoteAddress());
        Stream stream = stream(configuration);

        stream.start();
        // Both checks run right after start with no looper idling, so start reaches playing before
        // it returns.
        assertTrue(stream.isPlaying());
        assertTrue(stream.isVideoPlaying());

        stream.stop();
        assertTrue(stream.isStopped());
        // Each callback arrived once, in this order, from one start and one stop.
        assertEquals(Arrays.asList("init true", "started true", "video", "stopped"), events);
    }

    @Test
    public void pausedCallPlaysAgainOnANewAudioTrackAndReleasesTheOldOne() throws Exception {
        StreamConfiguration configuration = new StreamConfiguration();
        configuration.loadFromJson(new JsonParser().parse(CALL).getAsJsonObject());
        Stream stream = stream(configuration);
        Field audioTrack = Stream.class.getDeclaredField("mAudioTrack");
        audioTrack.setAccessible(true);

        stream.start();
        // The track in use after start is kept so it can be checked after play replaces it.
        AudioTrack first = (AudioTrack) audioTrack.get(stream);
        stream.pause();
        stream.play();
        assertTrue(stream.isPlaying());
        // An AudioTrack reports STATE_UNINITIALIZED after release, so the first track was
        // released, while the field now holds a different track that is initialized.
        assertEquals(AudioTrack.STATE_UNINITIALIZED, first.getState());
        assertEquals(AudioTrack.STATE_INITIALIZED, ((AudioTrack) audioTrack.get(stream)).getState());
        stream.stop();
    }

    /** The video server stands in for a missing audio server, but the audio pipelines can't be built without their host. */
    @Test
    public void callWithoutAServerFailsToStartAfterEightRetries() throws Exception {
        JsonObject call = new JsonParser().parse(CALL).getAsJsonObject();
        // Blanking the incoming audio server makes the configuration fall back to the video
        // server, as the next assertion checks.
        call.getAsJsonObject("incomingAudio").addProperty("server", "");
        StreamConfiguration configuration = new StreamConfiguration();
        configuration.loadFromJson(call);
        assertEquals("127.0.0.2", configuration.getRemoteAddress());
        Stream stream = stream(configuration);

        stream.start();
        // The first failed build is reported at once as "init false", while "started false" waits
        // for the retries.
        assertEquals(Arrays.asList("init false"), events);
        // 250 ms between tries: the ninth failure, 2 s after the first, is reported.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
        assertEquals(Arrays.asList("init false"), events);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(Arrays.asList("init false", "started false"), events);
        stream.stop();
    }
}
