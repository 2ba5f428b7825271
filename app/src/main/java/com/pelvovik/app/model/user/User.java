/*
 * Gson fills the two name fields from the JSON keys "firstName" and "lastName", and the Parcelable
 * part copies them to and from a Parcel as two strings. writeToParcel and CREATOR must use the
 * same field order, because a Parcel holds values by position, not by name.
 */
package com.pelvovik.app.model.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the "user" object of a share. It travels in a Parcel on its own, as a platform
 * Parcelable, inside SharingAccess$$Parcelable.
 */
public class User implements Parcelable {
    @SerializedName(value = "firstName")
    String mFirstName;

    @SerializedName(value = "lastName")
    String mLastName;

    public String getFirstName() {
        return mFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The order here must match createFromParcel, or first and last names come back swapped.
        parcel.writeString(mFirstName);
        parcel.writeString(mLastName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel parcel) {
            User user = new User();
            user.mFirstName = parcel.readString();
            user.mLastName = parcel.readString();
            return user;
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
