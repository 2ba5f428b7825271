/*
 * Carries a DeviceRecord through an Android Parcel by reading and writing its private fields
 * through reflection, always in one fixed order. write and read share an IdentityCollection that
 * gives each object a key the first time it is seen, so an object reached twice is written once
 * and afterwards referred to only by that key. The nested Subscription and DeviceInfo go through
 * their own wrappers with the same collection passed down, which keeps keys consistent across the
 * whole object graph. read must take fields in exactly the order write put them; changing one side
 * alone shifts every later value.
 */
package com.pelvovik.app.model.device;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.InjectionUtil;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class DeviceRecord$$Parcelable implements Parcelable, ParcelWrapper<DeviceRecord> {
    /**
     * The wrapped record, returned as it is by getParcel and flattened by writeToParcel.
     */
    private DeviceRecord deviceRecord;

    public DeviceRecord$$Parcelable(DeviceRecord deviceRecord) {
        this.deviceRecord = deviceRecord;
    }

    @Override
    public DeviceRecord getParcel() {
        return deviceRecord;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Each top-level write starts with a fresh IdentityCollection, so shared keys only span
        // one parcel operation.
        write(deviceRecord, parcel, flags, new IdentityCollection());
    }

    public static void write(DeviceRecord record, Parcel parcel, int flags, IdentityCollection collection) {
        // getKey gives -1 for an object not yet recorded; a known object writes just its key and
        // no fields.
        int identity = collection.getKey(record);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            // The key is recorded before any field is written, so a nested object that leads back
            // to this record finds the key and writes only that instead of recursing again.
            identity = collection.put(record);
            parcel.writeInt(identity);
            parcel.writeString((String) InjectionUtil.getField(String.class, DeviceRecord.class, record, "createdAt"));
            parcel.writeString((String) InjectionUtil.getField(String.class, DeviceRecord.class, record, "avatarUrl"));
            parcel.writeString((String) InjectionUtil.getField(String.class, DeviceRecord.class, record, "hardwareRevision"));
            parcel.writeString((String) InjectionUtil.getField(String.class, DeviceRecord.class, record, "name"));
            parcel.writeString((String) InjectionUtil.getField(String.class, DeviceRecord.class, record, "subscriptionIdentifier"));
            // position is an int field; it comes back boxed as an Integer and is unboxed for
            // writeInt.
            parcel.writeInt(((Integer) InjectionUtil.getField(Integer.class, DeviceRecord.class, record, "position")).intValue());
            Subscription$$Parcelable.write((Subscription) InjectionUtil.getField(Subscription.class, DeviceRecord.class, record, "subscription"), parcel, flags, collection);
            parcel.writeString((String) InjectionUtil.getField(String.class, DeviceRecord.class, record, "uniqueIdentifier"));
            parcel.writeString((String) InjectionUtil.getField(String.class, DeviceRecord.class, record, "updatedAt"));
            DeviceInfo$$Parcelable.write((DeviceInfo) InjectionUtil.getField(DeviceInfo.class, DeviceRecord.class, record, "info"), parcel, flags, collection);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<DeviceRecord$$Parcelable> CREATOR = new Parcelable.Creator<DeviceRecord$$Parcelable>() {
        @Override
        public DeviceRecord$$Parcelable createFromParcel(Parcel parcel) {
            return new DeviceRecord$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public DeviceRecord$$Parcelable[] newArray(int size) {
            return new DeviceRecord$$Parcelable[size];
        }
    };

    public static DeviceRecord read(Parcel parcel, IdentityCollection collection) {
        int identity = parcel.readInt();
        // An unseen key means the full field list follows in the stream.
        if (!collection.containsKey(identity)) {
            // A slot is reserved before the fields are read, marking this record as still under
            // construction while nested objects are read.
            int reserved = collection.reserve();
            DeviceRecord record = new DeviceRecord();
            collection.put(reserved, record);
            InjectionUtil.setField(DeviceRecord.class, record, "createdAt", parcel.readString());
            InjectionUtil.setField(DeviceRecord.class, record, "avatarUrl", parcel.readString());
            InjectionUtil.setField(DeviceRecord.class, record, "hardwareRevision", parcel.readString());
            InjectionUtil.setField(DeviceRecord.class, record, "name", parcel.readString());
            InjectionUtil.setField(DeviceRecord.class, record, "subscriptionIdentifier", parcel.readString());
            InjectionUtil.setField(DeviceRecord.class, record, "position", Integer.valueOf(parcel.readInt()));
            InjectionUtil.setField(DeviceRecord.class, record, "subscription", Subscription$$Parcelable.read(parcel, collection));
            InjectionUtil.setField(DeviceRecord.class, record, "uniqueIdentifier", parcel.readString());
            InjectionUtil.setField(DeviceRecord.class, record, "updatedAt", parcel.readString());
            InjectionUtil.setField(DeviceRecord.class, record, "info", DeviceInfo$$Parcelable.read(parcel, collection));
            // Registers the finished record under the key from the stream, so later references to
            // that key return this same instance.
            collection.put(identity, record);
            return record;
        }
        // A known key that is still marked reserved points back at a record whose fields are not
        // all read yet, so read stops with an exception rather than return it.
        if (collection.isReserved(identity)) {
            throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
        }
        return (DeviceRecord) collection.get(identity);
    }
}
