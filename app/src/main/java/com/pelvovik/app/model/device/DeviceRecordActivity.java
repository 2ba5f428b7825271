/*
 * Holds one device activity entry, filled from JSON or by DeviceRecordActivity$$Parcelable through
 * field names, and turns it into display values. The event string is mapped through
 * StreamConfiguration.CallTrigger.fromUri to a string resource id, and the two long timestamps
 * become new Date objects on each call.
 */
package com.pelvovik.app.model.device;

import com.google.gson.annotations.SerializedName;
import com.pelvovik.app.R;
import com.pelvovik.library.StreamConfiguration;

import java.util.Date;

/**
 * One device activity entry. createdAt and updatedAt arrive in JSON as long timestamps under those
 * key names.
 */
public final class DeviceRecordActivity {
    /**
     * The three identifier strings default to "" while event and the three URLs default to null.
     * The parcel wrapper reads and sets these fields by their name strings, so renaming one must
     * be mirrored there.
     */
    private String uniqueIdentifier = "";

    private String callIdentifier = "";

    private String deviceIdentifier = "";

    private String event;

    @SerializedName("createdAt")
    private long createdAtTimestamp;

    @SerializedName("updatedAt")
    private long updatedAtTimestamp;

    private String thumbnailUrl;

    private String imageUrl;

    private String videoUrl;

    private boolean wasAnswered;

    /**
     * Boxed so that an absent value stays null. The parcel wrapper writes a marker int for it.
     */
    private Long groupId;

    // Getters and setters
    public String getUniqueIdentifier() { return uniqueIdentifier; }
    public void setUniqueIdentifier(String v) { uniqueIdentifier = v; }
    public String getCallIdentifier() { return callIdentifier; }
    public void setCallIdentifier(String v) { callIdentifier = v; }
    public String getDeviceIdentifier() { return deviceIdentifier; }
    public void setDeviceIdentifier(String v) { deviceIdentifier = v; }
    public String getEvent() { return event; }
    public void setEvent(String v) { event = v; }
    public long getCreatedAtTimestamp() { return createdAtTimestamp; }
    public void setCreatedAtTimestamp(long v) { createdAtTimestamp = v; }
    public long getUpdatedAtTimestamp() { return updatedAtTimestamp; }
    public void setUpdatedAtTimestamp(long v) { updatedAtTimestamp = v; }
    public String getThumbnailUrl() { return thumbnailUrl; }
    public void setThumbnailUrl(String v) { thumbnailUrl = v; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String v) { imageUrl = v; }
    public String getVideoUrl() { return videoUrl; }
    public void setVideoUrl(String v) { videoUrl = v; }
    public boolean getWasAnswered() { return wasAnswered; }
    public void setWasAnswered(boolean v) { wasAnswered = v; }
    public Long getGroupId() { return groupId; }
    public void setGroupId(Long v) { groupId = v; }

    // Description (string resource ids)
    public int getEventDescriptionStringId() {
        StreamConfiguration.CallTrigger type = getCallTrigger();
        // A null trigger, including the one a null event gives, skips the switch, and any trigger
        // outside the three cases falls through too; both end at R.string.unknown.
        if (type != null) {
            switch (type) {
                case MobileInitiated:
                    return R.string.user_watching;
                case PelvoVikButtonInitiated:
                    return R.string.button_press;
                case PelvoVikMotionSensorInitiated:
                    return R.string.motion_activated;
            }
        }
        return R.string.unknown;
    }

    // Dates
    public Date getCreatedAt() {
        // Date(long) reads the value as milliseconds since the epoch, so a timestamp left at its
        // default of 0 gives the epoch start rather than null.
        return new Date(createdAtTimestamp);
    }

    /**
     * A fresh Date is built on each call, so changing a returned Date never alters the stored
     * timestamp.
     */
    public Date getUpdatedAt() {
        return new Date(updatedAtTimestamp);
    }

    // Private
    private StreamConfiguration.CallTrigger getCallTrigger() {
        // A null event short-circuits to null without calling fromUri.
        return event != null ? StreamConfiguration.CallTrigger.fromUri(event) : null;
    }
}
