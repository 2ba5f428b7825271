/*
 * Sends app telemetry to Splunk Mint: named events, caught exceptions, breadcrumbs and timed
 * transactions, each given to Mint as the label string of an enum constant. startSession is static
 * and sets up the session with an Application and key; the rest are instance methods on a class
 * with no fields, so any new instance reaches the same Mint state. startTransaction returns the id
 * string that cancelTransaction or stopTransaction later take to close that transaction.
 */
package com.pelvovik.app.util.analytics.splunk;

import android.app.Application;

import com.splunk.mint.Mint;

/**
 * Wrapper around Mint. Every call except leaveBreadcrumb and startTransaction is followed
 * at once by Mint.flush().
 */
public class SplunkEventLogger {

    /**
     * Needs the Application object and an API key; the flush that follows sends the session start
     * at once.
     */
    public static void startSession(Application application, String apiKey) {
        Mint.initAndStartSession(application, apiKey);
        Mint.flush();
    }

    public void logEvent(SplunkEvents event) {
        // Mint gets the event's label from toString, not the constant name, e.g. NavigationSignIn
        // is logged as navigation-signIn.
        Mint.logEvent(event.toString());
        Mint.flush();
    }

    public void logException(String message, Exception error) {
        // The fixed text "Caught exception: " and the caller's message go to Mint alongside the
        // exception; SkyLog passes its tag as the message.
        Mint.logException("Caught exception: ", message, error);
        Mint.flush();
    }

    /**
     * Event names for logEvent; each constant holds a label that is what Mint receives, so
     * renaming a constant leaves logged data unchanged while editing a label changes it.
     */
    public enum SplunkEvents {
        CallOnDemandInit("call-onDemand-init"),
        CallOnDemandFailedToInit("call-onDemand-failedToInit"),
        CallOnDemandStarted("call-onDemand-started"),
        CallOnDemandFailedToStart("call-onDemand-failedToStart"),
        CallOnDemandFailedDuringStream("call-onDemand-videoFailedDuringStream"),
        CallOnDemandStopped("call-onDemand-stopped"),
        CallOnDemandVideoStartedFromNotification("call-onDemand-videoStartedFromNotification"),
        NavigationDeviceDetailActivityItemPlaybackTapped("navigation-deviceDetail-activityItemPlaybackTapped"),
        NavigationDeviceDetailWatchLiveTapped("navigation-deviceDetail-watchLiveTapped"),
        NavigationDeviceList("navigation-deviceList"),
        NavigationDeviceSettings("navigation-deviceSettings"),
        NavigationDeviceSettingsEditDeviceName("navigation-deviceSettings-editDeviceName"),
        NavigationDeviceSettingsEditLedColor("navigation-deviceSettings-editLEDColor"),
        NavigationDeviceSettingsEditImageQualitySettings("navigation-deviceSettings-editImageQualitySettings"),
        NavigationDeviceSettingsEditIndoorChimeSettings("navigation-deviceSettings-editIndoorChimeSettings"),
        NavigationDeviceSettingsEditLEDSettings("navigation-deviceSettings-editLEDSettings"),
        NavigationDeviceSettingsEditMotionDetectionSettings("navigation-deviceSettings-editMotionDetectionSettings"),
        NavigationDeviceSettingsEditNestConfigurationSettings("navigation-deviceSettings-editNestConfigurationSettings"),
        NavigationDeviceSettingsEditNotificationSettings("navigation-deviceSettings-editNotificationSettings"),
        NavigationDeviceSettingsEditOutdoorChimeSettings("navigation-deviceSettings-editOutdoorChimeSettings"),
        NavigationDeviceSettingsEditSpeakerVolumeSettings("navigation-deviceSettings-editSpeakerVolumeSettings"),
        NavigationDeviceSettingsViewDeviceInformation("navigation-deviceSettings-viewDeviceInformation"),
        NavigationInstallationVideo("navigation-installationVideo"),
        NavigationMyAccount("navigation-myAccount"),
        NavigationMyAccountIftttConfigure("navigation-myAccount-iftttConfigure"),
        NavigationMyAccountKevoMoreInfo("navigation-myAccount-kevoMoreInfo"),
        NavigationMyAccountNestConfigure("navigation-myAccount-nestConfigure"),
        NavigationMyAccountUpdateEmail("navigation-myAccount-updateEmail"),
        NavigationMyAccountUpdatePassword("navigation-myAccount-updatePassword"),
        NavigationMyAccountSupportPage("navigation-myAccount-supportPage"),
        NavigationMyAccountSupportPageFAQ("navigation-myAccount-supportPageFAQ"),
        NavigationMyAccountSupportPageLegal("navigation-myAccount-supportPageLegal"),
        NavigationSignIn("navigation-signIn"),
        NavigationSignUp("navigation-signUp"),
        DeviceUpdateDeleted("device-update-deleted"),
        UserRequestedPassword("user-requestedPassword"),
        UserUpdatedUsername("user-updatedUsername"),
        UserUpdatedPassword("user-updatedPassword"),
        SignOutFailed("signOut-failed");

        /**
         * Set once in the constructor and returned by toString; non-null for every listed
         * constant.
         */
        private String label;

        private SplunkEvents(String stringVal) {
            label = stringVal;
        }

        /**
         * Final so no constant body can replace the label with another string.
         */
        @Override
        public final String toString() {
            return label;
        }
    }

    /**
     * Sends only the breadcrumb's label string, e.g. DeviceList is recorded as
     * DeviceActivity-openDeviceListButton.
     */
    public void leaveBreadcrumb(SplunkBreadcrumbs crumb) {
        Mint.leaveBreadcrumb(crumb.toString());
    }

    /**
     * Breadcrumb labels for leaveBreadcrumb, built the same way as SplunkEvents: the label, not
     * the constant name, is what Mint records.
     */
    public enum SplunkBreadcrumbs {
        CallActivityOnResume("CallActivity-didOnResume"),
        DeviceActivityTappedRow("DeviceActivity-didTapRow-"),
        CallActivityHangUpButtonPressed("CallActivity-didPressHangupButton"),
        CallActivityPushToTalkPressed("CallActivity-didPressMicrophoneButton"),
        CallActivityPartnersButtonPressed("CallActivity-didPressPartnersButton"),
        CallActivityTakeSnapshotButtonPressed("CallActivity-didPressCameraButton"),
        DeviceSettingsOnResume("DeviceSettingsActivity-didOnResume"),
        DeviceSettingsDeviceName("DeviceSettingsActivity-didPressEditDeviceName"),
        DeviceSettingsDeviceInformation("DeviceSettingsActivity-didPressDeviceInfo"),
        DeviceSettingsNotifications("DeviceSettingsActivity-didPressEditNotifications"),
        DeviceSettingsEditLed("DeviceSettingsActivity-didPressEditLEDSettings"),
        DeviceSettingsEditIndoorChime("DeviceSettingsActivity-didPressEditIndoorChimeSettings"),
        DeviceSettingsEditOutdoorChime("DeviceSettingsActivity-didPressEditOutdoorChimeSettings"),
        DeviceSettingsEditMotionDetectionSettings("DeviceSettingsActivity-didPressEditMotionDetectionSettings"),
        DeviceSettingsEditImageQualitySettings("DeviceSettingsActivity-didPressEditImageQualitySettings"),
        DeviceSettingsEditSpeakerVolumeSettings("DeviceSettingsActivity-didPressEditSpeakerVolumeSettings"),
        DeviceSettingsEditNestConfigurationSettings("DeviceSettingsActivity-didPressEditNestConfigurationSettings"),
        DeviceActivityOnResume("DeviceActivity-didOnResume"),
        DeviceActivitySettingsTapped("DeviceActivity-deviceSettingsTapped"),
        DeviceNotificationOnlineOfflineStatusChanged("NotificationMessageReceiver-receivedOffline/OnlineNotification"),
        DeviceNotificationCall("NotificationMessageReceiver-receivedCallNotification"),
        DeviceList("DeviceActivity-openDeviceListButton"),
        DeviceActivityDownloadVideoButtonTappedRow("DeviceActivity-downloadVideoTappedAtIndex-"),
        DeviceActivityAddDevice("DeviceActivity-addDeviceButtonTapped"),
        DeviceActivityTappedWatchInstallationButton("DeviceActivity-openInstallationButtonTapped"),
        DeviceActivityDeleteCallActivityItem("DeviceActivity-deleteActivityItemButtonTapped");

        /**
         * Label returned by toString and passed to Mint unchanged.
         */
        private String label;

        private SplunkBreadcrumbs(String stringVal) {
            label = stringVal;
        }

        @Override
        public final String toString() {
            return label;
        }
    }

    /**
     * Starts a Mint transaction named by the type's label and returns Mint's id for it; the caller
     * must keep that string and later pass it to stopTransaction or cancelTransaction, which
     * flush.
     */
    public String startTransaction(TransactionType type) {
        return Mint.transactionStart(type.toString());
    }

    public void cancelTransaction(String transaction, String reason) {
        // The reason string is passed to Mint with the cancel, and the flush sends the result at
        // once.
        Mint.transactionCancel(transaction, reason);
        Mint.flush();
    }

    public void stopTransaction(String transaction) {
        // Closes the transaction whose id startTransaction returned, then flushes.
        Mint.transactionStop(transaction);
        Mint.flush();
    }
}
