/*
 * Writes a Subscription to an Android Parcel and rebuilds it, in Parceler's wrapper pattern.
 * Fields are read and set by name through InjectionUtil, so renaming a field in Subscription also
 * means changing these strings. The nested Owner and DeviceRecord go through their own wrappers
 * with the same IdentityCollection, so an object reached twice in one parcel is written once and
 * restored as one shared instance. read must consume values in exactly the order write produced
 * them.
 */
package com.pelvovik.app.model.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelvovik.app.model.sharing.Owner;
import com.pelvovik.app.model.sharing.Owner$$Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.InjectionUtil;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Subscription$$Parcelable implements Parcelable, ParcelWrapper<Subscription> {

    public static final Parcelable.Creator<Subscription$$Parcelable> CREATOR = new Parcelable.Creator<Subscription$$Parcelable>() {
        @Override
        public Subscription$$Parcelable createFromParcel(Parcel parcel) {
            return new Subscription$$Parcelable(Subscription$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public Subscription$$Parcelable[] newArray(int size) {
            return new Subscription$$Parcelable[size];
        }

    };
    private Subscription subscription$$0;

    
    public Subscription$$Parcelable(Subscription subscription) {
        subscription$$0 = subscription;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(subscription$$0, parcel, flags, new IdentityCollection());
    }

    public static void write(Subscription subscription, Parcel parcel, int flags, IdentityCollection identityMap) {
        // A key other than -1 means this Subscription is already in the parcel, so only the key is
        // written.
        int key = identityMap.getKey(subscription);
        if (key != -1) {
            parcel.writeInt(key);
        } else {
            // Registering the instance before writing its fields means any later reference to it
            // in the same write emits only its key.
            parcel.writeInt(identityMap.put(subscription));
            // The shared collection is passed on, so the owner's key and fields are interleaved
            // into the stream at this point.
            Owner$$Parcelable.write((Owner) InjectionUtil.getField(Owner.class, Subscription.class, subscription, "owner"), parcel, flags, identityMap);
            parcel.writeString((String) InjectionUtil.getField(String.class, Subscription.class, subscription, "deviceIdentifier"));
            parcel.writeString((String) InjectionUtil.getField(String.class, Subscription.class, subscription, "userIdentifier"));
            parcel.writeString((String) InjectionUtil.getField(String.class, Subscription.class, subscription, "acl"));
            DeviceRecord$$Parcelable.write((DeviceRecord) InjectionUtil.getField(DeviceRecord.class, Subscription.class, subscription, "device"), parcel, flags, identityMap);
            parcel.writeString((String) InjectionUtil.getField(String.class, Subscription.class, subscription, "uniqueIdentifier"));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Subscription getParcel() {
        return subscription$$0;
    }

    public static Subscription read(Parcel parcel, IdentityCollection identityMap) {
        Subscription subscription;
        int key = parcel.readInt();
        // An instance already decoded in this pass is shared. A reserved key means that instance
        // is still under construction, which is reported as a loop.
        if (identityMap.containsKey(key)) {
            if (identityMap.isReserved(key)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            subscription = (Subscription) identityMap.get(key);
        } else {
            // The empty Subscription is registered under a reserved key first, so nested Owner and
            // DeviceRecord reads can resolve references to it. The final put stores it under the
            // key read from the parcel.
            int key2 = identityMap.reserve();
            subscription = new Subscription();
            identityMap.put(key2, subscription);
            // These six reads must keep the order of the writes. A shifted step would put strings
            // into the wrong fields or misread the nested wrappers' data.
            InjectionUtil.setField(Subscription.class, subscription, "owner", Owner$$Parcelable.read(parcel, identityMap));
            InjectionUtil.setField(Subscription.class, subscription, "deviceIdentifier", parcel.readString());
            InjectionUtil.setField(Subscription.class, subscription, "userIdentifier", parcel.readString());
            InjectionUtil.setField(Subscription.class, subscription, "acl", parcel.readString());
            InjectionUtil.setField(Subscription.class, subscription, "device", DeviceRecord$$Parcelable.read(parcel, identityMap));
            InjectionUtil.setField(Subscription.class, subscription, "uniqueIdentifier", parcel.readString());
            identityMap.put(key, subscription);
        }
        return subscription;
    }

}
