/*
 * Holds one granted access to a shared device: its id, acl, owner string, device record and user.
 * Gson maps it from the JSON keys acl, device, id, owner and user.
 */
package com.pelvovik.app.model.sharing;

import com.google.gson.annotations.SerializedName;
import com.pelvovik.app.model.device.DeviceRecord;
import com.pelvovik.app.model.user.User;

public class SharingAccess {
    @SerializedName(value = "acl")
    String mAcl;

    /**
     * Parceled through DeviceRecord$$Parcelable using the shared identity collection.
     */
    @SerializedName(value = "device")
    DeviceRecord mDevice;

    @SerializedName(value = "id")
    String mId;

    @SerializedName(value = "owner")
    String mOwner;

    /**
     * This type must be Parcelable because SharingAccess$$Parcelable writes it with
     * writeParcelable.
     */
    @SerializedName(value = "user")
    User mUser;

    public String getAcl() {
        return mAcl;
    }

    public void setAcl(String acl) {
        this.mAcl = acl;
    }

    public DeviceRecord getDevice() {
        return mDevice;
    }

    public void setDevice(DeviceRecord device) {
        this.mDevice = device;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public String getOwner() {
        return mOwner;
    }

    public void setOwner(String owner) {
        this.mOwner = owner;
    }

    public User getUser() {
        return mUser;
    }

    public void setUser(User user) {
        this.mUser = user;
    }
}
