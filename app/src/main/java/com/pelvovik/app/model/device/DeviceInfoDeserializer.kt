/*
 * Gson deserializer that builds a DeviceInfo from a device-info JSON object, mapping the server's
 * key names onto the model and stamping the time of conversion.
 */
package com.pelvovik.app.model.device

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type

import org.joda.time.DateTime

class DeviceInfoDeserializer : JsonDeserializer<DeviceInfo> {
    override fun deserialize(json: JsonElement?, typeOfT: Type, context: JsonDeserializationContext): DeviceInfo? {
        // json is force-unwrapped and every field is read with get(...).asX, so a null element, a
        // missing key or a wrongly typed value throws rather than leaving a default.
        val deviceInfoJson = json!!.asJsonObject
        val deviceInfo = DeviceInfo()
        deviceInfo.lastCheckInTimestamp = deviceInfoJson.get("timestamp").asLong
        deviceInfo.firmwareVersion = deviceInfoJson.get("firmwareVersion").asInt
        deviceInfo.serialNumber = deviceInfoJson.get("serialNo").asString
        deviceInfo.model = deviceInfoJson.get("hardwareRevision").asString
        deviceInfo.networkName = deviceInfoJson.get("essid").asString
        deviceInfo.networkAddress = deviceInfoJson.get("address").asString
        deviceInfo.wiFiBitRate = deviceInfoJson.get("wifiBitrate").asString
        deviceInfo.wiFiLinkQuality = deviceInfoJson.get("wifiLinkQuality").asString
        deviceInfo.wiFiNoise = deviceInfoJson.get("wifiNoise").asString
        deviceInfo.wiFiSignalLevel = deviceInfoJson.get("wifiSignalLevel").asString
        deviceInfo.macAddress = deviceInfoJson.get("mac").asString
        // Link status comes from the nested status object, which must be present.
        deviceInfo.wiFiLinkStatus = deviceInfoJson.get("status").asJsonObject.get("wifiLink").asString
        // updatedOn is the device's local time at parsing, not a value sent by the server.
        val updatedOn = DateTime.now()
        deviceInfo.updatedOn = updatedOn.millis
        return deviceInfo
    }
}
