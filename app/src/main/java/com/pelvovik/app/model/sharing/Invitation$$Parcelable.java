/*
 * Converts an Invitation to and from an Android Parcel so it can be carried in an Intent or in
 * saved state. writeToParcel and CREATOR each start a fresh IdentityCollection and call the static
 * write or read. Other parcel code can also call write and read with a shared collection, so a
 * repeated instance is stored once and restored as the same object. The five strings go out and
 * come back in one fixed order: email, user id, id, acl, token id. Changing that order on one side
 * only shifts every later field into the wrong slot.
 */
package com.pelvovik.app.model.sharing;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

// CHECKSTYLE:OFF
public class Invitation$$Parcelable
implements Parcelable, ParcelWrapper<Invitation>
{

    private Invitation invitation$$0;

    public Invitation$$Parcelable(Invitation invitation)
    {
        invitation$$0 = invitation;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        write(invitation$$0, parcel, flags, new IdentityCollection());
    }

    public static void write(Invitation invitation, Parcel parcel, int flags, IdentityCollection identityMap)
    {
        // getKey gives -1 for an instance not yet written with this collection. For a repeat, only
        // its earlier key is written, so a second write of the same Invitation emits one int.
        int identity = identityMap.getKey(invitation);
        if (identity != -1)
        {
            parcel.writeInt(identity);
        } else
        {
            parcel.writeInt(identityMap.put(invitation));
            parcel.writeString(invitation.mEmail);
            parcel.writeString(invitation.mUserId);
            parcel.writeString(invitation.mId);
            parcel.writeString(invitation.mAcl);
            parcel.writeString(invitation.mTokenId);
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public Invitation getParcel()
    {
        return invitation$$0;
    }

    public static final android.os.Parcelable.Creator<Invitation$$Parcelable> CREATOR = new android.os.Parcelable.Creator<Invitation$$Parcelable>()
    {

        @Override
        public Invitation$$Parcelable[] newArray(int size)
        {
            return new Invitation$$Parcelable[size];
        }

        @Override
        public Invitation$$Parcelable createFromParcel(Parcel parcel)
        {
            return new Invitation$$Parcelable(read(parcel, new IdentityCollection()));
        }

    };

    public static Invitation read(Parcel parcel, IdentityCollection identityMap)
    {
        // An id already in identityMap returns the earlier object without reading any more data,
        // which mirrors the int-only case in write.
        int id = parcel.readInt();
        Invitation invitation;
        if (identityMap.containsKey(id))
        {
            // Reaching a key that is still marked reserved aborts with ParcelerRuntimeException
            // instead of returning an instance.
            if (identityMap.isReserved(id))
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            invitation = (Invitation) identityMap.get(id);
        } else
        {
            int key = identityMap.reserve();
            invitation = new Invitation();
            identityMap.put(key, invitation);
            invitation.mEmail = parcel.readString();
            invitation.mUserId = parcel.readString();
            invitation.mId = parcel.readString();
            invitation.mAcl = parcel.readString();
            invitation.mTokenId = parcel.readString();
            identityMap.put(id, invitation);
        }
        return invitation;
    }

}
// CHECKSTYLE:ON
