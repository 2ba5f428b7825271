/*
 * Turns a subscription JSON object into a Subscription for Gson. It copies id, user and acl,
 * builds an Owner from the nested "owner" object and a DeviceRecord from the nested "device"
 * object, then links device and subscription to each other. Every key except the avatar is
 * required: Gson's get returns null for a missing key, so the next call throws. A JSON null value
 * makes getAsString or getAsJsonObject throw instead.
 */
package com.pelvovik.app.model.device;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.pelvovik.app.model.sharing.Owner;

import java.lang.reflect.Type;

public class SubscriptionDeserializer implements JsonDeserializer<Subscription> {

    @Override
    public Subscription deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        JsonObject jsonObject = json.getAsJsonObject();
        Subscription subscription = new Subscription();
        // The JSON "id" becomes uniqueIdentifier, the same value the DAO uses as the row key.
        subscription.setUniqueIdentifier(jsonObject.get("id").getAsString());
        subscription.setUserIdentifier(jsonObject.get("user").getAsString());
        subscription.setAcl(jsonObject.get("acl").getAsString());

        // Owner keys differ from the subscription's own, for example "_id" rather than "id".
        JsonObject ownerObject = jsonObject.get("owner").getAsJsonObject();
        Owner owner = new Owner();
        owner.setId(ownerObject.get("_id").getAsString());
        owner.setFirstName(ownerObject.get("firstName").getAsString());
        owner.setLastName(ownerObject.get("lastName").getAsString());
        owner.setResourceId(ownerObject.get("resourceId").getAsString());
        owner.setCreatedAt(ownerObject.get("createdAt").getAsString());
        owner.setUpdatedAt(ownerObject.get("updatedAt").getAsString());
        subscription.setOwner(owner);

        JsonObject deviceObject = jsonObject.get("device").getAsJsonObject();
        DeviceRecord deviceRecord = new DeviceRecord();
        deviceRecord.setUniqueIdentifier(deviceObject.get("id").getAsString());
        deviceRecord.setName(deviceObject.get("name").getAsString());
        deviceRecord.setCreatedAt(deviceObject.get("createdAt").getAsString());
        deviceRecord.setUpdatedAt(deviceObject.get("updatedAt").getAsString());
        deviceRecord.setUpdatedAt(deviceObject.get("updatedAt").getAsString());

        // The avatar is optional at both levels, and a missing object or url leaves avatarUrl
        // unset. An "avatar" present as JSON null still passes has() and then throws on
        // getAsJsonObject.
        if (deviceObject.has("avatar")) {
            JsonObject avatarObject = deviceObject.get("avatar").getAsJsonObject();
            if (avatarObject.has("url")) {
                deviceRecord.setAvatarUrl(avatarObject.get("url").getAsString());
            }
        }

        // The reference is set in both directions so that either object can reach the other.
        deviceRecord.setSubscription(subscription);
        subscription.setDevice(deviceRecord);

        return subscription;
    }
}
