/*
 * Holds one device-sharing invitation as plain strings. Gson fills it from the JSON keys acl,
 * email, id, token and user, and Invitation$$Parcelable copies it field by field.
 */
package com.pelvovik.app.model.sharing;

import com.google.gson.annotations.SerializedName;

public class Invitation {

    /**
     * The fields are package-private rather than private because Invitation$$Parcelable, in this
     * package, reads and assigns them directly.
     */
    @SerializedName(value = "acl")
    String mAcl;

    @SerializedName(value = "email")
    String mEmail;

    @SerializedName(value = "id")
    String mId;

    @SerializedName(value = "token")
    String mTokenId;

    @SerializedName(value = "user")
    String mUserId;

    public String getAcl() {
        return mAcl;
    }

    public void setAcl(String acl) {
        this.mAcl = acl;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        this.mEmail = email;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public String getTokenId() {
        return mTokenId;
    }

    public void setTokenId(String token) {
        this.mTokenId = token;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String user) {
        this.mUserId = user;
    }

    @Override
    public String toString() {
        // Lists the fields in a different order from the parcel layout; this order affects only
        // the text shown in logs.
        return "Invitation{" +
                "mAcl='" + mAcl + '\'' +
                ", mId='" + mId + '\'' +
                ", mUserId='" + mUserId + '\'' +
                ", mEmail='" + mEmail + '\'' +
                ", mTokenId='" + mTokenId + '\'' +
                '}';
    }
}
