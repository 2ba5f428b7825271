/*
 * Holds status data reported for one device, filled from JSON through Gson field names and
 * flattened into Parcels by DeviceInfo$$Parcelable, which reads and writes the package-private
 * fields directly. It decides whether the device is online by comparing the last check-in time,
 * counted from a year-zero reference, with the updated-on time. It maps that result, together with
 * the Wi-Fi link status, to the OnlineStatus and Status enums, whose constants carry drawable and
 * string resource ids for display. It also gates outdoor chime sounds on the firmware version.
 */
package com.pelvovik.app.model.device;

import com.google.gson.annotations.SerializedName;
import com.pelvovik.app.R;

import org.joda.time.DateTime;
import org.joda.time.Seconds;
import org.joda.time.chrono.GregorianChronology;

public class DeviceInfo {

    /**
     * Lowest firmware version that supports outdoor chime sounds.
     */
    private static final int OUTDOOR_CHIME_SOUNDS_FIRMWARE = 9999;

    @SerializedName(value = "subscriptionUniqueIdentifier")
    String mSubscriptionUniqueIdentifier;

    @SerializedName(value = "wifiLinkQuality")
    String mWiFiLinkQuality;

    long mUpdatedOnTimestamp;

    @SerializedName(value = "wiFiLinkStatus")
    String mWiFiLinkStatus;

    @SerializedName(value = "mac")
    String mMacAddress;

    @SerializedName(value = "wifiNoise")
    String mWiFiNoise;

    /**
     * Counts seconds from the reference date in getTimestampReferenceDateTime, not from 1970;
     * getLastCheckIn converts it to a DateTime.
     */
    @SerializedName(value = "timestamp")
    long mLastCheckInTimestamp;

    @SerializedName(value = "address")
    String mNetworkAddress;

    @SerializedName(value = "serialNo")
    String mSerialNumber;

    @SerializedName(value = "firmwareVersion")
    int mFirmwareVersion;

    @SerializedName(value = "wifiSignalLevel")
    String mWiFiSignalLevel;

    /**
     * Filled from the JSON key hardwareRevision.
     */
    @SerializedName(value = "hardwareRevision")
    String mModel;

    @SerializedName(value = "essid")
    String mNetworkName;

    @SerializedName(value = "wifiBitrate")
    String mWiFiBitRate;

    public String getSubscriptionUniqueIdentifier() {
        return mSubscriptionUniqueIdentifier;
    }

    public void setSubscriptionUniqueIdentifier(String mSubscriptionUniqueIdentifier) {
        this.mSubscriptionUniqueIdentifier = mSubscriptionUniqueIdentifier;
    }

    public long getLastCheckInTimestamp() {
        return mLastCheckInTimestamp;
    }

    public void setLastCheckInTimestamp(long timestamp) {
        mLastCheckInTimestamp = timestamp;
    }

    public int getFirmwareVersion() {
        return mFirmwareVersion;
    }

    public void setFirmwareVersion(int firmwareVersion) {
        mFirmwareVersion = firmwareVersion;
    }

    public String getSerialNumber() {
        return mSerialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        mSerialNumber = serialNumber;
    }

    public String getModel() {
        return mModel;
    }

    public void setModel(String model) {
        mModel = model;
    }

    public String getMacAddress() {
        return mMacAddress;
    }

    public void setMacAddress(String macAddress) {
        mMacAddress = macAddress;
    }

    public void setNetworkAddress(String networkAddress) {
        mNetworkAddress = networkAddress;
    }

    public String getNetworkName() {
        return mNetworkName;
    }

    public void setNetworkName(String networkName) {
        mNetworkName = networkName;
    }

    public String getNetworkAddress() {
        return mNetworkAddress;
    }

    public String getWiFiBitRate() {
        return mWiFiBitRate;
    }

    public void setWiFiBitRate(String wifiBitRate) {
        mWiFiBitRate = wifiBitRate;
    }

    public String getWiFiLinkQuality() {
        return mWiFiLinkQuality;
    }

    public void setWiFiLinkQuality(String wifiLinkQuality) {
        mWiFiLinkQuality = wifiLinkQuality;
    }

    public String getWiFiNoise() {
        return mWiFiNoise;
    }

    public void setWiFiNoise(String wifiNoise) {
        mWiFiNoise = wifiNoise;
    }

    public String getWiFiSignalLevel() {
        return mWiFiSignalLevel;
    }

    public void setWiFiSignalLevel(String wifiSignalLevel) {
        mWiFiSignalLevel = wifiSignalLevel;
    }

    public long getUpdatedOn() {
        return mUpdatedOnTimestamp;
    }

    public void setUpdatedOn(long timestamp) {
        mUpdatedOnTimestamp = timestamp;
    }

    public String getWiFiLinkStatus() {
        return mWiFiLinkStatus;
    }

    public void setWiFiLinkStatus(String wifiLinkStatus) {
        mWiFiLinkStatus = wifiLinkStatus;
    }

    /**
     * Online only when the check-in lies 0 to 120 seconds, inclusive, before the updated-on time.
     * For example, a check-in 90 seconds earlier gives 90 and true. A check-in 121 seconds earlier
     * gives false, and so does a check-in after the updated-on time, which gives a negative count.
     */
    public boolean isDeviceOnline(){
        int secondsElapsedSinceLastCheckIn = getSecondsElapsedSinceLastCheckIn();
        return (secondsElapsedSinceLastCheckIn >= 0 && secondsElapsedSinceLastCheckIn <= 120);
    }

    public OnlineStatus getOnlineStatus() {
        return isDeviceOnline() ? OnlineStatus.Online : OnlineStatus.Offline;
    }

    public Status getStatus() {
        // An offline device reports Offline without reading the link status. An online device
        // passes the link status to fromString, which needs a non-null value.
        return isDeviceOnline() ? Status.fromString(getWiFiLinkStatus()) : Status.Offline;
    }

    /**
     * updatedOn is taken as epoch milliseconds in UTC and the check-in comes from the year-zero
     * reference. The result is updatedOn minus the check-in, in whole seconds. Joda's
     * secondsBetween throws ArithmeticException when the gap exceeds the int range, which is about
     * 68 years.
     */
    private int getSecondsElapsedSinceLastCheckIn() {
        DateTime deviceUpdatedAt = new DateTime(getUpdatedOn(), GregorianChronology.getInstanceUTC());

        return Seconds.secondsBetween(getLastCheckIn(), deviceUpdatedAt).getSeconds();
    }

    public boolean outdoorChimeSoundsSupported() {
        // An unset firmware version stays 0 and yields false.
        return getFirmwareVersion() >= OUTDOOR_CHIME_SOUNDS_FIRMWARE;
    }

    // Check-in timestamps count seconds from 0000-01-01T00:00:00 UTC.
    private DateTime getTimestampReferenceDateTime() {
        return new DateTime(0, 1, 1, 0, 0, 0, GregorianChronology.getInstanceUTC());
    }

    public DateTime getLastCheckIn() {
        // Seconds are multiplied by 1000 in long arithmetic, so large timestamps do not overflow
        // int. For example, a timestamp of 60 gives 00:01:00 on the reference day.
        return getTimestampReferenceDateTime().plus(getLastCheckInTimestamp() * 1000);
    }

    /**
     * Two-state view used by getOnlineStatus, which only ever returns Online or Offline. Each
     * constant pairs an icon drawable with a label string resource.
     */
    public enum OnlineStatus {
        Unknown(R.drawable.status_icon_grey, R.string.unknown),
        Offline(R.drawable.status_icon_red, R.string.offline),
        Online(R.drawable.status_icon_green, R.string.online);

        private int mDrawableId;
        private int mLocalizedNameId;

        OnlineStatus(int drawableId, int localizedNameId) {
            mDrawableId = drawableId;
            mLocalizedNameId = localizedNameId;
        }

        public final int getDrawableId() {
            return mDrawableId;
        }

        public final int getLocalizedNameId() {
            return mLocalizedNameId;
        }
    }

    /**
     * Each constant carries four resource ids: status icon, label, helper text and troubleshooting
     * text. Poor and Fair share the yellow icon.
     */
    public enum Status {
        Unknown(R.drawable.status_icon_grey, R.string.unknown, R.string.status_helper_unknown, R.string.troubleshooting_unknown),
        Offline(R.drawable.status_icon_red, R.string.offline, R.string.status_helper_offline, R.string.troubleshooting_offline),
        Poor(R.drawable.status_icon_yellow, R.string.poor, R.string.status_helper_poor, R.string.troubleshooting_poor),
        Fair(R.drawable.status_icon_yellow, R.string.fair, R.string.status_helper_fair, R.string.troubleshooting_fair),
        Good(R.drawable.status_icon_green, R.string.good, R.string.status_helper_good, R.string.troubleshooting_good);

        private int mDrawableId;
        private int mLocalizedNameId;
        private int mLocalizedHelperTextId;
        private int mLocalizedTroubleshootingTextId;

        Status(int drawableId, int localizedNameId, int helperTextLabel, int troubleshootingTextLabel) {
            mDrawableId = drawableId;
            mLocalizedNameId = localizedNameId;
            mLocalizedHelperTextId = helperTextLabel;
            mLocalizedTroubleshootingTextId = troubleshootingTextLabel;
        }

        public final int getDrawableId() {
            return mDrawableId;
        }

        public final int getLocalizedNameId() {
            return mLocalizedNameId;
        }

        public final int getLocalizedHelperTextId() {
            return mLocalizedHelperTextId;
        }

        public final int getLocalizedTroubleshootingTextId() {
            return mLocalizedTroubleshootingTextId;
        }

        /**
         * Matches the link status text without regard to case, so "GOOD" gives Good, while any
         * other text, such as "excellent", gives Unknown. A null value throws NullPointerException
         * at the first equalsIgnoreCase call.
         */
        public static Status fromString(String value) {
            Status status;

            if (value.equalsIgnoreCase("good")) {
                status = Good;
            } else if (value.equalsIgnoreCase("fair")) {
                status = Fair;
            } else if (value.equalsIgnoreCase("poor")) {
                status = Poor;
            } else if (value.equalsIgnoreCase("offline")) {
                status = Offline;
            } else {
                status = Unknown;
            }

            return status;
        }
    }
}
