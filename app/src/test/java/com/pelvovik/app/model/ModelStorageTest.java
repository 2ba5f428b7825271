/*
 * Exercises the Room database and the Parceler wrapping that the device model goes through. The
 * first test stores a subscription, its device and three activities, reads them back through each
 * DAO, then deletes the device and expects its activities and subscription to be gone as well. The
 * second test writes a device linked both ways with its subscription into a Parcel and reads it
 * back, expecting the link to come back as the same cycle.
 */
package com.pelvovik.app.model;

import android.app.Application;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelvovik.app.model.device.DeviceInfo;
import com.pelvovik.app.model.device.DeviceRecord;
import com.pelvovik.app.model.device.DeviceRecordActivity;
import com.pelvovik.app.model.device.Subscription;
import com.pelvovik.app.model.sharing.Owner;
import com.pelvovik.app.util.PrivilegeType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ModelStorageTest {

    /**
     * Every activity belongs to device d1 and shares one creation time; only the id and the group
     * change, and a null group stands for an ungrouped activity.
     */
    private static DeviceRecordActivity activity(String id, Long groupId) {
        DeviceRecordActivity activity = new DeviceRecordActivity();
        activity.setUniqueIdentifier(id);
        activity.setCallIdentifier("call-" + id);
        activity.setDeviceIdentifier("d1");
        activity.setCreatedAtTimestamp(1520204400000L);
        activity.setGroupId(groupId);
        return activity;
    }

    /** Stored the way DeviceIntentService and DeviceActivityIntentService store them. */
    @Test
    public void devicesSubscriptionsAndActivitiesRoundTripAndGoWithTheirDevice() {
        Application app = RuntimeEnvironment.getApplication();
        AppDatabase db = AppDatabase.Companion.getInstance(app);
        // getInstance is expected to hand back one shared database, which is why its tables are
        // cleared before use.
        assertSame(db, AppDatabase.Companion.getInstance(app));
        db.clearAllTables(); // the instance outlives a test, so other tests' rows may be there

        Subscription subscription = new Subscription();
        subscription.setUniqueIdentifier("s1");
        subscription.setUserIdentifier("u1");
        subscription.setAcl("device:basic");
        DeviceRecord device = new DeviceRecord();
        device.setUniqueIdentifier("d1");
        device.setName("Front door");
        device.setPosition(2);
        device.setSubscription(subscription);
        subscription.setDevice(device);
        // Both rows go in one transaction, the subscription before the device linked to it.
        db.runInTransaction(() -> {
            db.subscriptionDao().insertAll(subscription);
            db.deviceDao().insertAll(device);
        });
        // Two activities in group 7 and one with no group, so the group list must hold 7 and null
        // once each.
        db.deviceActivityDao().insertAll(activity("a1", 7L), activity("a2", 7L), activity("a3", null));

        DeviceRecord stored = db.deviceDao().get("d1");
        assertEquals("Front door", stored.getName());
        assertEquals(2, stored.getPosition());
        assertEquals("d1", db.deviceDao().findDeviceForSubscription("s1").getUniqueIdentifier());
        Subscription storedSubscription = db.subscriptionDao().findSubscriptionForDevice("d1");
        // An acl of device:basic is expected to grant the BASIC privilege.
        assertTrue(storedSubscription.hasAccess(PrivilegeType.BASIC));
        assertEquals(2, db.deviceActivityDao().findActivitiesFromGroup(7L).size());
        assertEquals(new HashSet<>(Arrays.asList(7L, null)), new HashSet<>(db.deviceActivityDao().getGroups()));
        assertEquals(1520204400000L, db.deviceActivityDao().get("a3").getCreatedAtTimestamp());

        // Deleting the device is expected to remove all three activities and the subscription row
        // with it.
        db.deviceDao().delete(stored);
        assertTrue(db.deviceActivityDao().getAll().isEmpty());
        assertNull(db.subscriptionDao().get("s1"));
    }

    /** A device goes to the settings screen wrapped by Parceler, with its subscription, owner and info. */
    @Test
    public void deviceGraphSurvivesAParcel() {
        Owner owner = new Owner();
        owner.setFirstName("Ann");
        Subscription subscription = new Subscription();
        subscription.setUniqueIdentifier("s1");
        subscription.setOwner(owner);
        DeviceInfo info = new DeviceInfo();
        info.setSerialNumber("SN1");
        DeviceRecord device = new DeviceRecord();
        device.setUniqueIdentifier("d1");
        device.setInfo(info);
        device.setSubscription(subscription);
        subscription.setDevice(device);

        // The wrapper goes through a real Parcel, as an Intent extra would; setDataPosition(0) is
        // needed, or reading would start after the written data.
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(Parcels.wrap(device), 0);
        parcel.setDataPosition(0);
        Parcelable read = parcel.readParcelable(getClass().getClassLoader());
        // The parcel is recycled only after readParcelable has built its own object from it.
        parcel.recycle();
        DeviceRecord copy = Parcels.unwrap(read);

        assertEquals("d1", copy.getUniqueIdentifier());
        assertEquals("SN1", copy.getInfo().getSerialNumber());
        assertEquals("Ann", copy.getSubscription().getOwner().getFirstName());
        assertEquals("s1", copy.getSubscriptionIdentifier());
        // The copy's subscription must point back at the copy itself, so the cycle is rebuilt
        // rather than the device being duplicated.
        assertSame(copy, copy.getSubscription().getDevice());
    }
}
