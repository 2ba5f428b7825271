/*
 * Carries an Owner through an Android Parcel. write emits an identity key, and for an owner not
 * yet seen in the current IdentityCollection, its six string fields; read mirrors that and reuses
 * an instance when a key repeats. CREATOR and writeToParcel each start a fresh IdentityCollection,
 * so sharing is tracked only within one parcel operation. Fields are reached through InjectionUtil
 * by name, not through accessors.
 */
package com.pelvovik.app.model.sharing;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.InjectionUtil;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Parceler wrapper for Owner. Fields are addressed by name strings, so renaming an Owner field
 * must be matched in write and read.
 */
public class Owner$$Parcelable implements Parcelable, ParcelWrapper<Owner> {

    /**
     * The platform uses this to rebuild the wrapper from a parcel; getParcel then yields the
     * Owner.
     */
    public static final Parcelable.Creator<Owner$$Parcelable> CREATOR = new Parcelable.Creator<Owner$$Parcelable>() {
        @Override
        public Owner$$Parcelable createFromParcel(Parcel parcel) {
            return new Owner$$Parcelable(Owner$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public Owner$$Parcelable[] newArray(int size) {
            return new Owner$$Parcelable[size];
        }

    };
    /**
     * The wrapped owner, set by the constructor or by CREATOR and returned unchanged by getParcel.
     */
    private Owner owner$$0;

    public Owner$$Parcelable(Owner owner) {
        owner$$0 = owner;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(owner$$0, parcel, flags, new IdentityCollection());
    }

    public static void write(Owner owner, Parcel parcel, int flags, IdentityCollection identityMap) {
        // -1 means this owner has not yet been written with this collection.
        int key = identityMap.getKey(owner);
        if (key != -1) {
            // A repeat writes only its key. An owner referenced twice costs one int and six
            // strings the first time and one int the second, and read returns the same Owner
            // object for both.
            parcel.writeInt(key);
        } else {
            // First occurrence: key, then id, firstName, lastName, resourceId, createdAt and
            // updatedAt. read must follow the same order.
            parcel.writeInt(identityMap.put(owner));
            parcel.writeString((String) InjectionUtil.getField(String.class, Owner.class, owner, "id"));
            parcel.writeString((String) InjectionUtil.getField(String.class, Owner.class, owner, "firstName"));
            parcel.writeString((String) InjectionUtil.getField(String.class, Owner.class, owner, "lastName"));
            parcel.writeString((String) InjectionUtil.getField(String.class, Owner.class, owner, "resourceId"));
            parcel.writeString((String) InjectionUtil.getField(String.class, Owner.class, owner, "createdAt"));
            parcel.writeString((String) InjectionUtil.getField(String.class, Owner.class, owner, "updatedAt"));
        }
    }

    @Override
    public int describeContents() {
        // 0 declares that the contents hold no file descriptors.
        return 0;
    }

    @Override
    public Owner getParcel() {
        return owner$$0;
    }

    public static Owner read(Parcel parcel, IdentityCollection identityMap) {
        Owner owner;
        int key = parcel.readInt();
        if (identityMap.containsKey(key)) {
            // A reserved key belongs to an owner still being built. Meeting it again means the
            // data refers back to an unfinished object, so reading stops with an exception.
            if (identityMap.isReserved(key)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            owner = (Owner) identityMap.get(key);
        } else {
            // Reserving a slot before the fields are read marks this owner as under construction,
            // which is what the loop check above looks for.
            int key2 = identityMap.reserve();
            owner = new Owner();
            identityMap.put(key2, owner);
            // Strings are read in the order write emitted them. A mismatch would put values into
            // the wrong fields without any error.
            InjectionUtil.setField(Owner.class, owner, "id", parcel.readString());
            InjectionUtil.setField(Owner.class, owner, "firstName", parcel.readString());
            InjectionUtil.setField(Owner.class, owner, "lastName", parcel.readString());
            InjectionUtil.setField(Owner.class, owner, "resourceId", parcel.readString());
            InjectionUtil.setField(Owner.class, owner, "createdAt", parcel.readString());
            InjectionUtil.setField(Owner.class, owner, "updatedAt", parcel.readString());
            // Also stored under the key read from the parcel, so later repeats of that key resolve
            // to this instance.
            identityMap.put(key, owner);
        }
        return owner;
    }

}
