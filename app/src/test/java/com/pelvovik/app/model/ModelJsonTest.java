/*
 * Feeds small JSON objects through a Gson instance that has the four device deserializers
 * registered and checks what they build. The json() helper turns single-quoted text into a
 * JsonObject. The info() and activity() helpers fill the fields those deserializers read, so each
 * test varies only the value it studies. The tests cover a strict subscription read against a
 * lenient device read, a device's online window counted from a year-zero timestamp, and how
 * activity dates become local-day group ids.
 */
package com.pelvovik.app.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelvovik.app.model.device.DeviceInfo;
import com.pelvovik.app.model.device.DeviceInfoDeserializer;
import com.pelvovik.app.model.device.DeviceRecord;
import com.pelvovik.app.model.device.DeviceRecordActivity;
import com.pelvovik.app.model.device.DeviceRecordActivityDeserializer;
import com.pelvovik.app.model.device.DeviceRecordDeserializer;
import com.pelvovik.app.model.device.Subscription;
import com.pelvovik.app.model.device.SubscriptionDeserializer;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/** The deserializers the app registers with Gson for the cloud's JSON. */
public class ModelJsonTest {
    /**
     * Seconds from the start of year zero to the Unix epoch; info() adds it to a Unix time because
     * the device timestamp is expected to count from year zero, so a check-in 60 s ago is sent as
     * now - 60 + 62167219200.
     */
    private static final long SECONDS_FROM_YEAR_ZERO_TO_1970 = 62167219200L;

    /**
     * The registered adapters are what these tests exercise; a type left out here would be read by
     * plain reflection, and the assertions would no longer cover the app's parsing.
     */
    private final Gson gson = new GsonBuilder()
            .registerTypeAdapter(DeviceRecordActivity.class, new DeviceRecordActivityDeserializer())
            .registerTypeAdapter(DeviceInfo.class, new DeviceInfoDeserializer())
            .registerTypeAdapter(DeviceRecord.class, new DeviceRecordDeserializer())
            .registerTypeAdapter(Subscription.class, new SubscriptionDeserializer())
            .create();

    /**
     * Swapping single quotes for double quotes keeps the literals readable, but it also means no
     * test value may contain an apostrophe, because it would turn into a quote and break the JSON.
     */
    private static JsonObject json(String text) {
        return new JsonParser().parse(text.replace('\'', '"')).getAsJsonObject();
    }

    /**
     * A complete subscription, with the owner and the device as nested objects and the avatar URL
     * one level further down under device.
     */
    private static final String SUBSCRIPTION = "{'id':'s1','user':'u1','acl':'owner',"
            + "'owner':{'_id':'o1','firstName':'Ann','lastName':'Lee','resourceId':'r1','createdAt':'c','updatedAt':'u'},"
            + "'device':{'id':'d1','name':'Front','createdAt':'c','updatedAt':'u','avatar':{'url':'http://a/1.jpg'}}}";

    @Test
    public void subscriptionNeedsEveryFieldWhileTheDeviceReadingFillsGaps() {
        // Reading through Subscription.class goes through SubscriptionDeserializer; the device is
        // expected to carry the avatar URL and the id s1 of the subscription that holds it.
        Subscription subscription = gson.fromJson(json(SUBSCRIPTION), Subscription.class);
        assertEquals("s1", subscription.getUniqueIdentifier());
        assertEquals("Lee", subscription.getOwner().getLastName());
        assertEquals("d1", subscription.getDeviceIdentifier());
        assertEquals("http://a/1.jpg", subscription.getDevice().getAvatarUrl());
        assertEquals("s1", subscription.getDevice().getSubscriptionIdentifier());

        // Only the ids and an empty avatar object are present, so the owner, acl, names and dates
        // are all missing.
        JsonObject partial = json("{'id':'s2','device':{'id':'d2','avatar':{}}}");
        // As a subscription the partial object must fail; any RuntimeException passes, so the
        // exact exception type is not pinned down.
        assertThrows(RuntimeException.class, () -> gson.fromJson(partial, Subscription.class));

        // The same object read as a DeviceRecord must succeed: the id comes from the nested
        // device, the subscription id from the outer id, missing strings become empty, an avatar
        // without url gives null, and the subscription built for it points back to this very
        // device.
        DeviceRecord device = gson.fromJson(partial, DeviceRecord.class);
        assertEquals("d2", device.getUniqueIdentifier());
        assertEquals("", device.getName());
        assertNull(device.getAvatarUrl());
        assertEquals("s2", device.getSubscriptionIdentifier());
        assertEquals("", device.getSubscription().getAcl());
        assertEquals("", device.getSubscription().getOwner().getId());
        assertSame(device, device.getSubscription().getDevice());
    }

    /**
     * Builds a DeviceInfo whose check-in lies checkInUnixSeconds after the epoch, with wifiLink as
     * the link text under status.
     */
    private DeviceInfo info(long checkInUnixSeconds, String wifiLink) {
        return gson.fromJson(json("{'timestamp':" + (checkInUnixSeconds + SECONDS_FROM_YEAR_ZERO_TO_1970)
                + ",'firmwareVersion':9999,'serialNo':'S','hardwareRevision':'PELVOVIK_HD_4_0','essid':'Home',"
                + "'address':'10.0.0.2','wifiBitrate':'72','wifiLinkQuality':'70','wifiNoise':'-90',"
                + "'wifiSignalLevel':'-40','mac':'m','status':{'wifiLink':'" + wifiLink + "'}}"), DeviceInfo.class);
    }

    @Test
    public void deviceIsOnlineForTwoMinutesAfterItsCheckInCountedFromYearZero() {
        // Times are taken relative to the wall clock because the online check is expected to
        // compare the check-in with the current time.
        long now = System.currentTimeMillis() / 1000;
        // A check-in 60 s ago lies inside the window, and the upper-case text FAIR is expected to
        // read as Status.Fair.
        DeviceInfo recent = info(now - 60, "FAIR");
        assertEquals(DeviceInfo.OnlineStatus.Online, recent.getOnlineStatus());
        assertEquals(DeviceInfo.Status.Fair, recent.getStatus());
        assertTrue(recent.outdoorChimeSoundsSupported());
        // 125 s ago is past the two-minute window, so both the online status and the link status
        // read Offline although the link text says good; a check-in 60 s in the future is Offline
        // too.
        assertEquals(DeviceInfo.OnlineStatus.Offline, info(now - 125, "good").getOnlineStatus());
        assertEquals(DeviceInfo.Status.Offline, info(now - 125, "good").getStatus());
        assertEquals(DeviceInfo.OnlineStatus.Offline, info(now + 60, "good").getOnlineStatus());

        JsonObject noStatus = json("{'timestamp':1,'firmwareVersion':1,'serialNo':'S','hardwareRevision':'h','essid':'e',"
                + "'address':'a','wifiBitrate':'b','wifiLinkQuality':'q','wifiNoise':'n','wifiSignalLevel':'s','mac':'m'}");
        // Without the status object the deserializer is expected to throw.
        assertThrows(RuntimeException.class, () -> gson.fromJson(noStatus, DeviceInfo.class));
    }

    private DeviceRecordActivity activity(String id, String createdAt) {
        return gson.fromJson(json("{'id':'" + id + "','callId':'c','device':'d1','event':'device:sensor:button',"
                + "'createdAt':'" + createdAt + "','updatedAt':'2018-03-05T09:00:00.000Z','media':'http://i/1.jpg'}"),
                DeviceRecordActivity.class);
    }

    @Test
    public void activitiesAreDatedFromIsoTextAndGroupedByTheirLocalDay() {
        // Joda's default zone is global to the JVM, so it is saved here and put back in finally
        // even when an assertion fails.
        DateTimeZone zone = DateTimeZone.getDefault();
        // Berlin is one hour ahead of UTC in early March, which puts the local day boundary at
        // 23:00 UTC.
        DateTimeZone.setDefault(DateTimeZone.forID("Europe/Berlin"));
        try {
            // 23:30 UTC is 00:30 on March 5 in Berlin; 08:00 UTC, written without milliseconds, is
            // 09:00 the same local day; 22:30 UTC is still 23:30 on March 4, another day.
            DeviceRecordActivity lateNight = activity("a1", "2018-03-04T23:30:00.000Z");
            DeviceRecordActivity morning = activity("a2", "2018-03-05T08:00:00Z");
            DeviceRecordActivity dayBefore = activity("a3", "2018-03-04T22:30:00.000Z");

            assertEquals(new DateTime("2018-03-04T23:30:00.000Z").getMillis(), lateNight.getCreatedAtTimestamp());
            // The group id is the local midnight in milliseconds: 00:00 on March 5 in Berlin
            // equals 23:00 on March 4 in UTC.
            assertEquals(new DateTime("2018-03-04T23:00:00.000Z").getMillis(), (long) lateNight.getGroupId());
            assertEquals(lateNight.getGroupId(), morning.getGroupId());
            assertNotEquals(lateNight.getGroupId(), dayBefore.getGroupId());
            assertEquals("http://i/1.jpg", lateNight.getImageUrl());
            assertNull(lateNight.getThumbnailUrl());
            assertFalse(lateNight.getWasAnswered());

            // Text that is not ISO is expected to end in a NullPointerException instead of a parse
            // error.
            assertThrows(NullPointerException.class, () -> activity("a4", "yesterday"));
        } finally {
            DateTimeZone.setDefault(zone);
        }
    }
}
