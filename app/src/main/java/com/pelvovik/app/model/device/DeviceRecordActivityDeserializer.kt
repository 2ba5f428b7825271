/*
 * Gson deserializer for device activity records. It copies the required string fields, parses
 * createdAt and updatedAt through DateHelper, copies the optional media and answered fields only
 * when they are present, and derives a group id from the creation day.
 */
package com.pelvovik.app.model.device

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.pelvovik.app.helpers.DateHelper

import java.lang.reflect.Type

import org.joda.time.DateTime

/**
 * Converts a device activity JSON object to a DeviceRecordActivity.
 */
class DeviceRecordActivityDeserializer : JsonDeserializer<DeviceRecordActivity> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): DeviceRecordActivity? {
        val unwrapped = json.asJsonObject
        val deviceRecordActivity = DeviceRecordActivity()
        deviceRecordActivity.setUniqueIdentifier(unwrapped.get("id").asString)
        deviceRecordActivity.setCallIdentifier(unwrapped.get("callId").asString)
        deviceRecordActivity.setDeviceIdentifier(unwrapped.get("device").asString)
        deviceRecordActivity.setEvent(unwrapped.get("event").asString)
        // A null from parseDate throws here, so the whole record fails rather than being built
        // without a date.
        deviceRecordActivity.setCreatedAtTimestamp(DateHelper.parseDate(unwrapped.get("createdAt").asString)!!.time)
        deviceRecordActivity.setUpdatedAtTimestamp(DateHelper.parseDate(unwrapped.get("updatedAt").asString)!!.time)
        // A missing optional key leaves that property at the record's default.
        if (unwrapped.has("mediaSmall")) {
            deviceRecordActivity.setThumbnailUrl(unwrapped.get("mediaSmall").asString)
        }
        if (unwrapped.has("media")) {
            deviceRecordActivity.setImageUrl(unwrapped.get("media").asString)
        }
        if (unwrapped.has("answered")) {
            deviceRecordActivity.setWasAnswered(unwrapped.get("answered").asBoolean)
        }
        // activities are grouped by the start of the day they were created on
        val groupTemp = DateTime(deviceRecordActivity.getCreatedAt())
                .withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfDay(0)
        // withMillisOfDay(0) on its own already sets local midnight in the default time zone. For
        // example, 14:30:05 on some day becomes 00:00:00.000 of that day, so every activity from
        // the same local day gets the same group id.
        deviceRecordActivity.setGroupId(groupTemp.getMillis())
        return deviceRecordActivity
    }
}
