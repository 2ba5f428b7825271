/*
 * Holds one subscription linking an owner, a user, a device and an access-list string. Owner and
 * device start null and string fields start empty. setDevice also rewrites deviceIdentifier from
 * the device, while setDeviceIdentifier sets it on its own, so whichever runs last wins.
 */
package com.pelvovik.app.model.device;

import com.pelvovik.app.model.sharing.Owner;
import com.pelvovik.app.util.PrivilegeType;

import kotlin.text.StringsKt;

/**
 * Subscription record. String fields default to empty strings, while owner and device start null.
 */
public final class Subscription {

    private Owner owner;

    private String userIdentifier = "";

    /**
     * Set both by setDeviceIdentifier and by setDevice, and restored from a parcel without going
     * through setDevice.
     */
    private String deviceIdentifier = "";

    private String acl = "";

    private DeviceRecord device;

    private String uniqueIdentifier = "";

    public final String getUniqueIdentifier() {
        return uniqueIdentifier;
    }

    public final void setUniqueIdentifier(String uniqueIdentifier) {
        this.uniqueIdentifier = uniqueIdentifier;
    }

    public final String getUserIdentifier() {
        return userIdentifier;
    }

    public final void setUserIdentifier(String userIdentifier) {
        this.userIdentifier = userIdentifier;
    }

    public final String getDeviceIdentifier() {
        return deviceIdentifier;
    }

    public final void setDeviceIdentifier(String deviceIdentifier) {
        this.deviceIdentifier = deviceIdentifier;
    }

    public final String getAcl() {
        return acl;
    }

    public final void setAcl(String acl) {
        this.acl = acl;
    }

    public final Owner getOwner() {
        return owner;
    }

    public final void setOwner(Owner owner) {
        this.owner = owner;
    }

    public final DeviceRecord getDevice() {
        return device;
    }

    /**
     * Overwrites any deviceIdentifier set earlier, even with "" when the device is null.
     */
    public final void setDevice(DeviceRecord device) {
        this.device = device;
        // Keeps deviceIdentifier in step with the device: a null device or a null id gives "".
        this.deviceIdentifier = (device != null && device.getUniqueIdentifier() != null) ? device.getUniqueIdentifier() : "";
    }

    /**
     * Case-sensitive substring test on acl, so an acl of "read,write" grants a scope of "write",
     * and any scope that is a substring matches too.
     */
    public final boolean hasAccess(PrivilegeType privilege) {
        return StringsKt.contains(acl, privilege.scope, false);
    }
}
