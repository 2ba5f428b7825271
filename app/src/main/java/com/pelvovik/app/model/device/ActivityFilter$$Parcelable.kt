/*
 * Lets an ActivityFilter travel through an Android Parcel by wrapping it and copying its fields by
 * reflection. writeToParcel and CREATOR each start a fresh IdentityCollection and hand off to the
 * static write and read, which must stay in step. Each writes an int identity key first, then,
 * only for an instance not seen before, the type name (or null) and the uniqueIdentifier. On read,
 * a key that is already known returns the earlier instance, so a shared reference comes back
 * shared.
 */
package com.pelvovik.app.model.device

import android.os.Parcel
import android.os.Parcelable

import org.parceler.IdentityCollection
import org.parceler.InjectionUtil
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

class `ActivityFilter$$Parcelable` : Parcelable, ParcelWrapper<ActivityFilter> {

    private var activityFilter: ActivityFilter?

    constructor(activityFilter: ActivityFilter?) {
        this.activityFilter = activityFilter
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        write(activityFilter, dest, flags, IdentityCollection())
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun getParcel(): ActivityFilter? {
        return activityFilter
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<`ActivityFilter$$Parcelable`> = object : Parcelable.Creator<`ActivityFilter$$Parcelable`> {
            override fun newArray(size: Int): Array<`ActivityFilter$$Parcelable`?> {
                return arrayOfNulls(size)
            }

            override fun createFromParcel(source: Parcel): `ActivityFilter$$Parcelable` {
                return `ActivityFilter$$Parcelable`(read(source, IdentityCollection()))
            }
        }

        @JvmStatic fun write(activityFilter: ActivityFilter?, dest: Parcel, flags: Int, identityCollection: IdentityCollection) {
            // getKey gives -1 for an instance not yet recorded. Any other value means its fields
            // were already written, so only the key is repeated.
            val activityFilterId = identityCollection.getKey(activityFilter)
            if (activityFilterId != -1) {
                dest.writeInt(activityFilterId)
            } else {
                // put records the instance and returns its new key. The key goes ahead of the
                // fields so the reader can tie it to the object it rebuilds.
                dest.writeInt(identityCollection.put(activityFilter))
                // Fields are reached by name. The enum is written as its constant name so read can
                // restore it with valueOf, and a null type is written as a null string.
                val typeType = InjectionUtil.getField(ActivityFilter.FilterType::class.java, ActivityFilter::class.java, activityFilter, "type")
                if (typeType == null) {
                    dest.writeString(null as String?)
                } else {
                    dest.writeString(typeType.name)
                }
                dest.writeString(InjectionUtil.getField(String::class.java, ActivityFilter::class.java, activityFilter, "uniqueIdentifier"))
            }
        }

        @JvmStatic fun read(source: Parcel, identityCollection: IdentityCollection): ActivityFilter {
            val activityFilterId = source.readInt()
            val activityFilter: ActivityFilter
            if (identityCollection.containsKey(activityFilterId)) {
                // A reserved key belongs to an instance that is still being built higher up in
                // this read. Handing it out would expose a half-filled object, so reading stops
                // with an exception.
                if (identityCollection.isReserved(activityFilterId)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                }
                activityFilter = identityCollection.get(activityFilterId) as ActivityFilter
            } else {
                // The slot is reserved before any field is read so nested reads see this instance
                // as in progress. The finished object is stored under the key that was read once
                // its fields are set.
                val reservation = identityCollection.reserve()
                activityFilter = ActivityFilter()
                identityCollection.put(reservation, activityFilter)
                val typeName: String? = source.readString()
                // valueOf throws for a name that is not a FilterType constant.
                val typeType = if (typeName == null) null else ActivityFilter.FilterType.valueOf(typeName)
                InjectionUtil.setField(ActivityFilter::class.java, activityFilter, "type", typeType)
                InjectionUtil.setField(ActivityFilter::class.java, activityFilter, "uniqueIdentifier", source.readString())
                identityCollection.put(activityFilterId, activityFilter)
            }
            return activityFilter
        }
    }
}
