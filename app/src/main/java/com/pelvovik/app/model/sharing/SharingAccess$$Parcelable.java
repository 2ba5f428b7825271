/*
 * Converts a SharingAccess to and from a Parcel, including its nested device and user. The static
 * write and read pass their IdentityCollection on to DeviceRecord$$Parcelable. A DeviceRecord
 * reached from several objects in the same parcel is therefore written once and restored as one
 * shared instance. The user takes the standard Parcelable path instead and is not tracked in that
 * collection. Read order must match write order: user, device, owner, id, acl.
 */
package com.pelvovik.app.model.sharing;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelvovik.app.model.device.DeviceRecord$$Parcelable;
import com.pelvovik.app.model.user.User;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

// CHECKSTYLE:OFF
public class SharingAccess$$Parcelable
implements Parcelable, ParcelWrapper<SharingAccess>
{

    private SharingAccess sharingAccess$$0;

    public SharingAccess$$Parcelable(SharingAccess sharingAccess)
    {
        sharingAccess$$0 = sharingAccess;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        write(sharingAccess$$0, parcel, flags, new IdentityCollection());
    }

    public static void write(SharingAccess sharingAccess, Parcel parcel, int flags, IdentityCollection identityMap)
    {
        int identity = identityMap.getKey(sharingAccess);
        if (identity != -1)
        {
            parcel.writeInt(identity);
        } else
        {
            parcel.writeInt(identityMap.put(sharingAccess));
            // writeParcelable records the user's class so that readParcelable can recreate it; a
            // null user is written as null and read back as null.
            parcel.writeParcelable(sharingAccess.mUser, flags);
            // The device shares this identityMap and writes its own leading int inline after the
            // user, so a device already written earlier in the parcel costs just one int here.
            DeviceRecord$$Parcelable.write(sharingAccess.mDevice, parcel, flags, identityMap);
            parcel.writeString(sharingAccess.mOwner);
            parcel.writeString(sharingAccess.mId);
            parcel.writeString(sharingAccess.mAcl);
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public SharingAccess getParcel()
    {
        return sharingAccess$$0;
    }

    public static final Parcelable.Creator<SharingAccess$$Parcelable> CREATOR = new Parcelable.Creator<SharingAccess$$Parcelable>()
    {

        @Override
        public SharingAccess$$Parcelable[] newArray(int size)
        {
            return new SharingAccess$$Parcelable[size];
        }

        @Override
        public SharingAccess$$Parcelable createFromParcel(Parcel parcel)
        {
            return new SharingAccess$$Parcelable(read(parcel, new IdentityCollection()));
        }

    };

    public static SharingAccess read(Parcel parcel, IdentityCollection identityMap)
    {
        int id = parcel.readInt();
        SharingAccess sharingAccess;
        if (identityMap.containsKey(id))
        {
            if (identityMap.isReserved(id))
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            sharingAccess = (SharingAccess) identityMap.get(id);
        } else
        {
            int key = identityMap.reserve();
            sharingAccess = new SharingAccess();
            identityMap.put(key, sharingAccess);
            // This wrapper's class loader is used to find the user's Parcelable class; the cast to
            // User fails if the parcel holds a different type.
            sharingAccess.mUser = (User)parcel.readParcelable(SharingAccess$$Parcelable.class.getClassLoader());
            sharingAccess.mDevice = DeviceRecord$$Parcelable.read(parcel, identityMap);
            sharingAccess.mOwner = parcel.readString();
            sharingAccess.mId = parcel.readString();
            sharingAccess.mAcl = parcel.readString();
            identityMap.put(id, sharingAccess);
        }
        return sharingAccess;
    }

}
// CHECKSTYLE:ON
