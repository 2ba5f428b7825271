/*
 * Holds one device's data, with the Gson key "id" mapped onto uniqueIdentifier, and derives a few
 * values from it. setSubscription keeps subscriptionIdentifier in step with the attached
 * Subscription, and the status getters fall back to Unknown when info or its values are absent.
 */
package com.pelvovik.app.model.device;

import com.google.gson.annotations.SerializedName;

import kotlin.text.StringsKt;

public final class DeviceRecord {
    @SerializedName("id")
    private String uniqueIdentifier = "";
    private String subscriptionIdentifier = "";
    private String name = "";
    private String avatarUrl;
    private int position;
    private String hardwareRevision;
    private Subscription subscription;
    private DeviceInfo info;
    private String createdAt;
    private String updatedAt;

    /**
     * getVolumeGain compares hardwareRevision against these constant names, so renaming a constant
     * changes that mapping.
     */
    public enum Model {
        PELVOVIK_HD_3_1,
        PELVOVIK_HD_4_0,
        PELVOVIK_TRIMPLUS,
        PELVOVIK_MICRO,
    }

    // Getters and setters
    public String getUniqueIdentifier() { return uniqueIdentifier; }
    public void setUniqueIdentifier(String v) { uniqueIdentifier = v; }
    public String getSubscriptionIdentifier() { return subscriptionIdentifier; }
    public void setSubscriptionIdentifier(String v) { subscriptionIdentifier = v; }
    public String getName() { return name; }
    public void setName(String v) { name = v; }
    public String getAvatarUrl() { return avatarUrl; }
    public void setAvatarUrl(String v) { avatarUrl = v; }
    public String getCreatedAt() { return createdAt; }
    public void setCreatedAt(String v) { createdAt = v; }
    public String getUpdatedAt() { return updatedAt; }
    public void setUpdatedAt(String v) { updatedAt = v; }
    public int getPosition() { return position; }
    public void setPosition(int v) { position = v; }
    public String getHardwareRevision() { return hardwareRevision; }
    public void setHardwareRevision(String v) { hardwareRevision = v; }

    public Subscription getSubscription() { return subscription; }
    public void setSubscription(Subscription v) {
        subscription = v;
        // Takes the subscription's id, or an empty string when the subscription or its id is null,
        // so this setter always leaves both fields in agreement.
        subscriptionIdentifier = (v != null && v.getUniqueIdentifier() != null) ? v.getUniqueIdentifier() : "";
    }

    public DeviceInfo getInfo() { return info; }
    public void setInfo(DeviceInfo v) { info = v; }

    /**
     * Matches hardwareRevision against Model names ignoring case: "pelvovik_hd_4_0" gives 3,
     * "PELVOVIK_MICRO" or "PELVOVIK_TRIMPLUS" gives 4, and null, PELVOVIK_HD_3_1 or any other text
     * gives 1.
     */
    public int getVolumeGain() {
        if (hardwareRevision == null) return 1;
        if (StringsKt.equals(hardwareRevision, Model.PELVOVIK_HD_4_0.name(), true)) return 3;
        if (StringsKt.equals(hardwareRevision, Model.PELVOVIK_MICRO.name(), true)
                || StringsKt.equals(hardwareRevision, Model.PELVOVIK_TRIMPLUS.name(), true)) return 4;
        return 1;
    }

    /**
     * Returns Unknown when info is null or has no status, so callers never get null here.
     */
    public DeviceInfo.Status getStatus() {
        return info != null && info.getStatus() != null ? info.getStatus() : DeviceInfo.Status.Unknown;
    }

    public DeviceInfo.OnlineStatus getOnlineStatus() {
        return info != null && info.getOnlineStatus() != null ? info.getOnlineStatus() : DeviceInfo.OnlineStatus.Unknown;
    }
}
