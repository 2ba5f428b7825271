/*
 * Builds NotificationSettings from a Gson JSON object whose members are keyed by DeviceEventType
 * values for button, motion and device-down events. Each member is expected to be an object with a
 * "rule" string, and its flag is set true only when that rule equals "enabled". The three sections
 * are handled independently with the same test.
 */
package com.pelvovik.app.model.device;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.pelvovik.app.notification.DeviceEventType;

import java.lang.reflect.Type;

public class NotificationSettingsDeserializer implements JsonDeserializer<NotificationSettings> {

    private static final String RULE_MEMBER_KEY = "rule";
    private static final String RULE_ENABLED_VALUE = "enabled";
    private static final String RULE_DISABLED_VALUE = "disabled";

    @Override
    public NotificationSettings deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        // The root must be a JSON object; Gson's getAsJsonObject throws IllegalStateException
        // otherwise, and so does the same call on each section.
        JsonObject jsonObject = json.getAsJsonObject();
        NotificationSettings settings = new NotificationSettings();

        // button presses
        if (jsonObject.has(DeviceEventType.SENSOR_BUTTON.value)) {
            JsonObject o = jsonObject.get(DeviceEventType.SENSOR_BUTTON.value).getAsJsonObject();
            // A missing rule, or any value other than "enabled" (such as "disabled"), sets false.
            // A missing section skips the setter entirely and leaves the default false.
            settings.setButtonPressedNotificationsEnabled(
                    (o.has(RULE_MEMBER_KEY) && o.get(RULE_MEMBER_KEY).getAsString().equals(RULE_ENABLED_VALUE)));
        }

        // motion events
        if (jsonObject.has(DeviceEventType.SENSOR_MOTION.value)) {
            JsonObject o = jsonObject.get(DeviceEventType.SENSOR_MOTION.value).getAsJsonObject();
            settings.setMotionDetectedNotificationsEnabled(
                    (o.has(RULE_MEMBER_KEY) && o.get(RULE_MEMBER_KEY).getAsString().equals(RULE_ENABLED_VALUE)));
        }

        // device offline
        if (jsonObject.has(DeviceEventType.STATUS_DOWN.value)) {
            JsonObject o = jsonObject.get(DeviceEventType.STATUS_DOWN.value).getAsJsonObject();
            settings.setDeviceOfflineNotificationsEnabled(
                    (o.has(RULE_MEMBER_KEY) && o.get(RULE_MEMBER_KEY).getAsString().equals(RULE_ENABLED_VALUE)));
        }

        return settings;
    }
}
