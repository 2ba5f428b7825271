/*
 * Flattens a DeviceSettings into an Android Parcel and rebuilds it, following Parceler's wrapper
 * pattern. CREATOR and writeToParcel each start a fresh IdentityCollection and hand off to the
 * static write and read, which other wrappers can also call with a shared collection. write stores
 * an identity key and then twelve fields, and read consumes the key and the same fields, so the
 * two sequences must always change together.
 */
package com.pelvovik.app.model.device;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class DeviceSettings$$Parcelable implements Parcelable, ParcelWrapper<DeviceSettings> {

    public static final Parcelable.Creator<DeviceSettings$$Parcelable> CREATOR = new Parcelable.Creator<DeviceSettings$$Parcelable>() {
        @Override
        public DeviceSettings$$Parcelable createFromParcel(Parcel parcel) {
            return new DeviceSettings$$Parcelable(DeviceSettings$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public DeviceSettings$$Parcelable[] newArray(int size) {
            return new DeviceSettings$$Parcelable[size];
        }

    };
    /**
     * The wrapped settings; getParcel returns this same reference.
     */
    private DeviceSettings deviceSettings$$0;

    
    public DeviceSettings$$Parcelable(DeviceSettings settings) {
        deviceSettings$$0 = settings;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(deviceSettings$$0, parcel, flags, new IdentityCollection());
    }

    public static void write(DeviceSettings settings, Parcel parcel, int flags, IdentityCollection identityMap) {
        // getKey returns -1 for an object not yet written in this pass. Any other key means the
        // instance already went out, so only its key is written as a back-reference and no fields
        // follow.
        int key = identityMap.getKey(settings);
        if (key != -1) {
            parcel.writeInt(key);
        } else {
            // put assigns a new key and records the instance before its fields are written.
            // Booleans go out as int 1 or 0, and read treats only 1 as true.
            parcel.writeInt(identityMap.put(settings));
            parcel.writeInt(settings.mDoNotDisturb ? 1 : 0);
            parcel.writeInt(settings.mMotionThreshold);
            parcel.writeInt(settings.mDoNotRing ? 1 : 0);
            parcel.writeInt(settings.mOutdoorChimeSound);
            parcel.writeInt(settings.mVideoProfile);
            parcel.writeInt(settings.mRed);
            parcel.writeInt(settings.mOutdoorChimeLevel);
            parcel.writeString(settings.mMotionPolicy);
            parcel.writeInt(settings.mIsDigitalDoorbellEnabled ? 1 : 0);
            parcel.writeInt(settings.mGreen);
            parcel.writeInt(settings.mBlue);
            parcel.writeInt(settings.mLedBrightness);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public DeviceSettings getParcel() {
        return deviceSettings$$0;
    }

    public static DeviceSettings read(Parcel parcel, IdentityCollection identityMap) {
        DeviceSettings settings;
        int key = parcel.readInt();
        // A known key refers to an instance decoded earlier in this pass, which is returned as is.
        // A reserved key means that instance is still being built, so it is reported as a loop
        // rather than returned half filled.
        if (identityMap.containsKey(key)) {
            if (identityMap.isReserved(key)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            settings = (DeviceSettings) identityMap.get(key);
        } else {
            // Reserving a slot and placing the empty object under it before reading fields lets
            // nested reads see this key. After the twelve reads it is stored again under the key
            // taken from the parcel.
            int key2 = identityMap.reserve();
            settings = new DeviceSettings();
            identityMap.put(key2, settings);
            settings.mDoNotDisturb = parcel.readInt() == 1;
            settings.mMotionThreshold = parcel.readInt();
            settings.mDoNotRing = parcel.readInt() == 1;
            settings.mOutdoorChimeSound = parcel.readInt();
            settings.mVideoProfile = parcel.readInt();
            settings.mRed = parcel.readInt();
            settings.mOutdoorChimeLevel = parcel.readInt();
            settings.mMotionPolicy = parcel.readString();
            settings.mIsDigitalDoorbellEnabled = parcel.readInt() == 1;
            settings.mGreen = parcel.readInt();
            settings.mBlue = parcel.readInt();
            settings.mLedBrightness = parcel.readInt();
            identityMap.put(key, settings);
        }
        return settings;
    }

}
