/*
 * Mutable holder for one Nest camera read from JSON with Gson: the @SerializedName annotations map
 * JSON keys onto the fields, and the getters and setters read and write those fields directly with
 * no checks.
 */
package com.pelvovik.app.model.partners.nest;

import com.google.gson.annotations.SerializedName;

public class NestCam {

    String mId;
    @SerializedName("name_long")
    String mName;
    @SerializedName("is_online")
    boolean mIsOnline;
    @SerializedName("is_streaming")
    boolean mIsStreaming;
    @SerializedName("structure_id")
    String mStructureIdentifier;
    /**
     * Filled from the JSON key 'name', while mName takes 'name_long'.
     */
    @SerializedName("name")
    String mStructureName;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public boolean isOnline() {
        return mIsOnline;
    }

    public void setOnline(boolean online) {
        mIsOnline = online;
    }

    public boolean isStreaming() {
        return mIsStreaming;
    }

    public void setStreaming(boolean streaming) {
        mIsStreaming = streaming;
    }

    public String getStructureIdentifier() {
        return mStructureIdentifier;
    }

    public void setStructureIdentifier(String structureIdentifier) {
        mStructureIdentifier = structureIdentifier;
    }

    public String getStructureName() {
        return mStructureName;
    }

    public void setStructureName(String structureName) {
        mStructureName = structureName;
    }
}
