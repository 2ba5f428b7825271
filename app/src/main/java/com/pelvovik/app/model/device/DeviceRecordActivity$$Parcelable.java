/*
 * Carries a DeviceRecordActivity through an Android Parcel by reading and writing its private
 * fields reflectively in one fixed order, using an IdentityCollection so an instance met again is
 * written once and then referred to by key. Booleans travel as ints 1 or 0, longs and strings as
 * themselves, and the nullable groupId as a marker int followed by its value only when present.
 * read must consume the stream in exactly the order write produced it, so adding or moving a field
 * means editing both methods together.
 */
package com.pelvovik.app.model.device;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.InjectionUtil;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class DeviceRecordActivity$$Parcelable implements Parcelable, ParcelWrapper<DeviceRecordActivity> {
    private DeviceRecordActivity deviceRecordActivity;

    public DeviceRecordActivity$$Parcelable(DeviceRecordActivity deviceRecordActivity) {
        this.deviceRecordActivity = deviceRecordActivity;
    }

    @Override
    public DeviceRecordActivity getParcel() {
        return deviceRecordActivity;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // A fresh collection per top-level write means identity sharing covers just this one
        // parcel.
        write(deviceRecordActivity, parcel, flags, new IdentityCollection());
    }

    public static void write(DeviceRecordActivity activity, Parcel parcel, int flags, IdentityCollection collection) {
        // -1 means the activity is not yet written; a known one is written as its key alone with
        // no fields.
        int identity = collection.getKey(activity);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            // The key is stored before the fields go out, so the same instance met again within
            // this write emits only its key.
            identity = collection.put(activity);
            parcel.writeInt(identity);
            Class<?> wasAnsweredType = Boolean.TYPE;
            // wasAnswered goes out as 1 for true and 0 for false.
            parcel.writeInt(((Boolean) InjectionUtil.getField(Boolean.class, DeviceRecordActivity.class, activity, "wasAnswered")).booleanValue() ? 1 : 0);
            parcel.writeString((String) InjectionUtil.getField(String.class, DeviceRecordActivity.class, activity, "deviceIdentifier"));
            Class<?> createdAtType = Long.TYPE;
            parcel.writeLong(((Long) InjectionUtil.getField(Long.class, DeviceRecordActivity.class, activity, "createdAtTimestamp")).longValue());
            parcel.writeString((String) InjectionUtil.getField(String.class, DeviceRecordActivity.class, activity, "videoUrl"));
            parcel.writeString((String) InjectionUtil.getField(String.class, DeviceRecordActivity.class, activity, "callIdentifier"));
            parcel.writeString((String) InjectionUtil.getField(String.class, DeviceRecordActivity.class, activity, "imageUrl"));
            // groupId may be null, so a marker precedes it: -1 alone for null, or 1 followed by
            // the value, so a groupId of 42 writes 1 then 42.
            if (InjectionUtil.getField(Long.class, DeviceRecordActivity.class, activity, "groupId") == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(1);
                parcel.writeLong(((Long) InjectionUtil.getField(Long.class, DeviceRecordActivity.class, activity, "groupId")).longValue());
            }
            parcel.writeString((String) InjectionUtil.getField(String.class, DeviceRecordActivity.class, activity, "event"));
            Class<?> updatedAtType = Long.TYPE;
            parcel.writeLong(((Long) InjectionUtil.getField(Long.class, DeviceRecordActivity.class, activity, "updatedAtTimestamp")).longValue());
            parcel.writeString((String) InjectionUtil.getField(String.class, DeviceRecordActivity.class, activity, "uniqueIdentifier"));
            parcel.writeString((String) InjectionUtil.getField(String.class, DeviceRecordActivity.class, activity, "thumbnailUrl"));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<DeviceRecordActivity$$Parcelable> CREATOR = new Parcelable.Creator<DeviceRecordActivity$$Parcelable>() {
        @Override
        public DeviceRecordActivity$$Parcelable createFromParcel(Parcel parcel) {
            return new DeviceRecordActivity$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public DeviceRecordActivity$$Parcelable[] newArray(int size) {
            return new DeviceRecordActivity$$Parcelable[size];
        }
    };

    public static DeviceRecordActivity read(Parcel parcel, IdentityCollection collection) {
        int identity = parcel.readInt();
        // An unseen key means the full field list follows.
        if (!collection.containsKey(identity)) {
            // The slot is reserved before reading fields so a nested reference back to this
            // activity can be caught at the reserved check below.
            int reserved = collection.reserve();
            DeviceRecordActivity activity = new DeviceRecordActivity();
            collection.put(reserved, activity);
            boolean wasAnswered;
            // Only 1 reads as true; any other int, including the 0 write emits, gives false.
            if (parcel.readInt() == 1) {
                wasAnswered = true;
            } else {
                wasAnswered = false;
            }
            InjectionUtil.setField(DeviceRecordActivity.class, activity, "wasAnswered", Boolean.valueOf(wasAnswered));
            InjectionUtil.setField(DeviceRecordActivity.class, activity, "deviceIdentifier", parcel.readString());
            InjectionUtil.setField(DeviceRecordActivity.class, activity, "createdAtTimestamp", Long.valueOf(parcel.readLong()));
            InjectionUtil.setField(DeviceRecordActivity.class, activity, "videoUrl", parcel.readString());
            InjectionUtil.setField(DeviceRecordActivity.class, activity, "callIdentifier", parcel.readString());
            InjectionUtil.setField(DeviceRecordActivity.class, activity, "imageUrl", parcel.readString());
            Long groupId = null;
            // Any non-negative marker means a long follows; the -1 written for null leaves groupId
            // null and reads nothing more.
            if (parcel.readInt() >= 0) {
                groupId = Long.valueOf(parcel.readLong());
            }
            InjectionUtil.setField(DeviceRecordActivity.class, activity, "groupId", groupId);
            InjectionUtil.setField(DeviceRecordActivity.class, activity, "event", parcel.readString());
            InjectionUtil.setField(DeviceRecordActivity.class, activity, "updatedAtTimestamp", Long.valueOf(parcel.readLong()));
            InjectionUtil.setField(DeviceRecordActivity.class, activity, "uniqueIdentifier", parcel.readString());
            InjectionUtil.setField(DeviceRecordActivity.class, activity, "thumbnailUrl", parcel.readString());
            // Registers the built activity under the stream's key so later references to it
            // resolve to this instance.
            collection.put(identity, activity);
            return activity;
        }
        // A key still marked reserved refers to an activity whose fields are not all read, so
        // reading stops with an exception.
        if (collection.isReserved(identity)) {
            throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
        }
        // A known, finished key returns the instance already built, so two references in one
        // parcel yield one shared object.
        return (DeviceRecordActivity) collection.get(identity);
    }
}
