package com.pelvovik.app.model.sharing;

/**
 * Owner of a subscribed device, stored in the owners table (OwnerKt.OWNER_TABLE_NAME) and carried
 * in a Parcel by Owner$$Parcelable. The id defaults to "", the other strings to null.
 */
public final class Owner {

    private String id = "";

    private String firstName;

    private String lastName;

    private String resourceId;

    private String createdAt;

    private String updatedAt;

    public final String getId() {
        return id;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final String getFirstName() {
        return firstName;
    }

    public final void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public final String getLastName() {
        return lastName;
    }

    public final void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public final String getResourceId() {
        return resourceId;
    }

    public final void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public final String getCreatedAt() {
        return createdAt;
    }

    public final void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public final String getUpdatedAt() {
        return updatedAt;
    }

    public final void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }
}
