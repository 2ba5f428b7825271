/*
 * Holds three on/off switches for button-press, motion and device-offline notifications, each with
 * a getter, setter and toggle. All three start false until set, so a flag missing from the source
 * data stays off. NotificationSettingsDeserializer fills them from JSON.
 */
package com.pelvovik.app.model.device;

public class NotificationSettings {
    private boolean mButtonPressedNotificationsEnabled;
    private boolean mMotionDetectedNotificationsEnabled;
    private boolean mDeviceOfflineNotificationsEnabled;

    public boolean isButtonPressedNotificationsEnabled() {
        return mButtonPressedNotificationsEnabled;
    }

    public void setButtonPressedNotificationsEnabled(boolean isEnabled) {
        mButtonPressedNotificationsEnabled = isEnabled;
    }

    /**
     * Flips the current value, so two toggles restore it. Callers that need a known end state
     * should use the setter instead.
     */
    public void toggleButtonPressedNotificationsEnabled() {
        mButtonPressedNotificationsEnabled = !mButtonPressedNotificationsEnabled;
    }


    public boolean isMotionDetectedNotificationsEnabled() {
        return mMotionDetectedNotificationsEnabled;
    }

    public void setMotionDetectedNotificationsEnabled(boolean isEnabled) {
        mMotionDetectedNotificationsEnabled = isEnabled;
    }

    public void toggleMotionDetectedNotificationsEnabled() {
        mMotionDetectedNotificationsEnabled = !mMotionDetectedNotificationsEnabled;
    }


    public boolean isDeviceOfflineNotificationsEnabled() {
        return mDeviceOfflineNotificationsEnabled;
    }

    public void setDeviceOfflineNotificationsEnabled(boolean isEnabled) {
        mDeviceOfflineNotificationsEnabled = isEnabled;
    }

    public void toggleDeviceOfflineNotificationsEnabled() {
        mDeviceOfflineNotificationsEnabled = !mDeviceOfflineNotificationsEnabled;
    }
}
