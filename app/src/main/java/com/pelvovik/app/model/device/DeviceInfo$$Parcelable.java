/*
 * Flattens a DeviceInfo into an Android Parcel and rebuilds it. writeToParcel and
 * CREATOR.createFromParcel each start a fresh IdentityCollection and delegate to the static write
 * and read methods. Those methods first exchange an int identity key, so an instance already
 * handled in the same pass is referenced by its key instead of being repeated. After the key, read
 * consumes the fields in exactly the order write emits them, so the two field lists must change
 * together.
 */
package com.pelvovik.app.model.device;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

@SuppressWarnings("unchecked")
public class DeviceInfo$$Parcelable implements Parcelable, ParcelWrapper<DeviceInfo> {

    private DeviceInfo deviceInfo$$0;

    public DeviceInfo$$Parcelable(DeviceInfo deviceInfo$$0) {
        this.deviceInfo$$0 = deviceInfo$$0;
    }

    @Override
    public void writeToParcel(Parcel parcel$$0, int flags) {
        DeviceInfo$$Parcelable.write(deviceInfo$$0, parcel$$0, flags, new IdentityCollection());
    }

    /**
     * For a known instance, only its existing key is written. For a new instance, put registers it
     * and its new key is written, followed by the fourteen fields: the two timestamps as longs,
     * firmware as an int and the other eleven as strings.
     */
    public static void write(DeviceInfo deviceInfo$$2, Parcel parcel$$1, int flags, IdentityCollection identityMap$$1) {
        int identity$$1 = identityMap$$1.getKey(deviceInfo$$2);
        if (identity$$1 != -1) {
            parcel$$1.writeInt(identity$$1);
        } else {
            parcel$$1.writeInt(identityMap$$1.put(deviceInfo$$2));
            parcel$$1.writeString(deviceInfo$$2.mSubscriptionUniqueIdentifier);
            parcel$$1.writeString(deviceInfo$$2.mWiFiLinkQuality);
            parcel$$1.writeString(deviceInfo$$2.mModel);
            parcel$$1.writeString(deviceInfo$$2.mNetworkAddress);
            parcel$$1.writeString(deviceInfo$$2.mWiFiSignalLevel);
            parcel$$1.writeString(deviceInfo$$2.mNetworkName);
            parcel$$1.writeLong(deviceInfo$$2.mUpdatedOnTimestamp);
            parcel$$1.writeLong(deviceInfo$$2.mLastCheckInTimestamp);
            parcel$$1.writeString(deviceInfo$$2.mWiFiBitRate);
            parcel$$1.writeString(deviceInfo$$2.mSerialNumber);
            parcel$$1.writeString(deviceInfo$$2.mWiFiLinkStatus);
            parcel$$1.writeString(deviceInfo$$2.mWiFiNoise);
            parcel$$1.writeString(deviceInfo$$2.mMacAddress);
            parcel$$1.writeInt(deviceInfo$$2.mFirmwareVersion);
        }
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public DeviceInfo getParcel() {
        return deviceInfo$$0;
    }

    public static final Parcelable.Creator<DeviceInfo$$Parcelable> CREATOR = new Parcelable.Creator<DeviceInfo$$Parcelable>() {

        @Override
        public DeviceInfo$$Parcelable createFromParcel(Parcel parcel$$3) {
            return new DeviceInfo$$Parcelable(DeviceInfo$$Parcelable.read(parcel$$3, new IdentityCollection()));
        }

        @Override
        public DeviceInfo$$Parcelable[] newArray(int size) {
            return new DeviceInfo$$Parcelable[size];
        }

    };

    /**
     * A key already in the map returns the stored instance. A reserved key means that instance is
     * still being built, which is treated as a loop and throws. Otherwise a slot is reserved and
     * the new DeviceInfo is stored under it before its fields are read. Once all fields are read,
     * it is also stored under the key from the parcel, so later references to that key resolve to
     * it.
     */
    public static DeviceInfo read(Parcel parcel$$4, IdentityCollection identityMap$$2) {
        DeviceInfo deviceInfo;
        int identity$$2 = parcel$$4.readInt();
        if (identityMap$$2.containsKey(identity$$2)) {
            if (identityMap$$2.isReserved(identity$$2)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (DeviceInfo) identityMap$$2.get(identity$$2);
        } else {
            int reservation$$2 = identityMap$$2.reserve();
            deviceInfo = new DeviceInfo();
            identityMap$$2.put(reservation$$2, deviceInfo);
            deviceInfo.mSubscriptionUniqueIdentifier = parcel$$4.readString();
            deviceInfo.mWiFiLinkQuality = parcel$$4.readString();
            deviceInfo.mModel = parcel$$4.readString();
            deviceInfo.mNetworkAddress = parcel$$4.readString();
            deviceInfo.mWiFiSignalLevel = parcel$$4.readString();
            deviceInfo.mNetworkName = parcel$$4.readString();
            deviceInfo.mUpdatedOnTimestamp = parcel$$4.readLong();
            deviceInfo.mLastCheckInTimestamp = parcel$$4.readLong();
            deviceInfo.mWiFiBitRate = parcel$$4.readString();
            deviceInfo.mSerialNumber = parcel$$4.readString();
            deviceInfo.mWiFiLinkStatus = parcel$$4.readString();
            deviceInfo.mWiFiNoise = parcel$$4.readString();
            deviceInfo.mMacAddress = parcel$$4.readString();
            deviceInfo.mFirmwareVersion = parcel$$4.readInt();
            identityMap$$2.put(identity$$2, deviceInfo);
        }
        return deviceInfo;
    }

}
