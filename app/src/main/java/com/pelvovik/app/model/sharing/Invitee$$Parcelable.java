/*
 * Converts an Invitee, which is an email address plus an acl, to and from a Parcel, using the same
 * identity scheme as the Invitation wrapper. writeToParcel and CREATOR each begin with an empty
 * IdentityCollection, while the static write and read can share one collection across nested
 * objects. The email address is always written and read before the acl.
 */
package com.pelvovik.app.model.sharing;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

// CHECKSTYLE:OFF
public class Invitee$$Parcelable
implements Parcelable, ParcelWrapper<Invitee>
{

    private Invitee invitee$$0;

    public Invitee$$Parcelable(Invitee invitee)
    {
        invitee$$0 = invitee;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        // Because the collection is new on each call, identity sharing only covers objects written
        // within this one call.
        write(invitee$$0, parcel, flags, new IdentityCollection());
    }

    /**
     * Same layout as the Invitation writer: an int, then email address and acl only when
     * identityMap.getKey returned -1.
     */
    public static void write(Invitee invitee, Parcel parcel, int flags, IdentityCollection identityMap)
    {
        int identity = identityMap.getKey(invitee);
        if (identity != -1)
        {
            parcel.writeInt(identity);
        } else
        {
            parcel.writeInt(identityMap.put(invitee));
            parcel.writeString(invitee.mEmailAddress);
            parcel.writeString(invitee.mAcl);
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public Invitee getParcel()
    {
        return invitee$$0;
    }

    public static final android.os.Parcelable.Creator<Invitee$$Parcelable> CREATOR = new android.os.Parcelable.Creator<Invitee$$Parcelable>()
    {

        @Override
        public Invitee$$Parcelable[] newArray(int size)
        {
            return new Invitee$$Parcelable[size];
        }

        @Override
        public Invitee$$Parcelable createFromParcel(Parcel parcel)
        {
            return new Invitee$$Parcelable(read(parcel, new IdentityCollection()));
        }

    };

    /**
     * Reads the leading int first. A known key returns the earlier Invitee and reads nothing else;
     * an unknown key creates a new Invitee and reads the email address, then the acl.
     */
    public static Invitee read(Parcel parcel, IdentityCollection identityMap)
    {
        int id = parcel.readInt();
        Invitee invitee;
        if (identityMap.containsKey(id))
        {
            if (identityMap.isReserved(id))
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            invitee = (Invitee) identityMap.get(id);
        } else
        {
            // The new object is stored under a reserved key before its fields are read, then
            // stored again under the id taken from the parcel.
            int key = identityMap.reserve();
            invitee = new Invitee();
            identityMap.put(key, invitee);
            invitee.mEmailAddress = parcel.readString();
            invitee.mAcl = parcel.readString();
            identityMap.put(id, invitee);
        }
        return invitee;
    }

}
// CHECKSTYLE:ON
