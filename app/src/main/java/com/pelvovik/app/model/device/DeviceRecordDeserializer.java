/*
 * Builds a DeviceRecord from a JSON object that describes a subscription, with nested "owner" and
 * "device" objects, and links that record and its Subscription to each other. Text values are read
 * through optString, so an absent key yields an empty string rather than null; a missing "owner"
 * or "device" object leaves a fresh Owner or DeviceRecord with its defaults.
 */
package com.pelvovik.app.model.device;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.pelvovik.app.model.sharing.Owner;

import java.lang.reflect.Type;

public final class DeviceRecordDeserializer implements JsonDeserializer<DeviceRecord> {

    @Override
    public final DeviceRecord deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject obj = json.getAsJsonObject();

        // Subscription (minus device)
        Subscription subscription = new Subscription();
        if (obj != null) {
            // The top-level "id" becomes the subscription's id; the device's own id comes from the
            // nested "device" object.
            subscription.setUniqueIdentifier(optString(obj, "id"));
            subscription.setUserIdentifier(optString(obj, "user"));
            subscription.setAcl(optString(obj,"acl"));
        }
        Owner owner = new Owner();
        if (obj != null) {
            JsonObject ownerObject = optJsonObject(obj, "owner");
            if (ownerObject != null) {
                owner.setId(optString(ownerObject, "_id"));
                owner.setFirstName(optString(ownerObject, "firstName"));
                owner.setLastName(optString(ownerObject, "lastName"));
                owner.setResourceId(optString(ownerObject, "resourceId"));
                owner.setCreatedAt(optString(ownerObject, "createdAt"));
                owner.setUpdatedAt(optString(ownerObject, "updatedAt"));
            }
        }
        subscription.setOwner(owner);

        // Device
        DeviceRecord device = new DeviceRecord();
        if (obj != null) {
            JsonObject deviceObject = optJsonObject(obj, "device");
            if (deviceObject != null) {
                device.setUniqueIdentifier(optString(deviceObject, "id"));
                device.setName(optString(deviceObject, "name"));
                device.setCreatedAt(optString(deviceObject, "createdAt"));
                device.setUpdatedAt(optString(deviceObject, "updatedAt"));
                JsonObject avatarObject = optJsonObject(deviceObject, "avatar");
                if (avatarObject != null) {
                    // avatarUrl is set only when "url" exists, so it stays null rather than an
                    // empty string when the avatar has no url.
                    if (avatarObject.has("url")) {
                        device.setAvatarUrl(optString(avatarObject, "url"));
                    }
                }
            }
        }

        // Transfer:
        // - The subscription to the device
        // - The device to the subscription
        device.setSubscription(subscription);
        subscription.setDevice(device);

        return device;
    }

    /**
     * Returns null when the key is absent; a present value that is not a JSON object makes
     * getAsJsonObject throw.
     */
    private final JsonObject optJsonObject(JsonObject obj, String attribute) {
        JsonElement element = getElement(obj, attribute);
        if (element != null) {
            return element.getAsJsonObject();
        }
        return null;
    }

    /**
     * Falls back to an empty string, so {"name":"Hall"} gives "Hall" for "name" while {} gives "".
     */
    private final String optString(JsonObject obj, String attribute) {
        JsonElement element = getElement(obj, attribute);
        if (element != null) {
            String str = element.getAsString();
            if (str != null) {
                return str;
            }
        }
        return "";
    }

    private final JsonElement getElement(JsonObject obj, String attribute) {
        if (obj.has(attribute)) {
            return obj.get(attribute);
        }
        return null;
    }
}
