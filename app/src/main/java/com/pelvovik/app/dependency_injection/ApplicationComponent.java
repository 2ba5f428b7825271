/*
 * Declares the application-wide injection surface: one inject overload per consumer type, covering
 * activities, fragments, services, helpers and the session, plus three getters for shared
 * instances. The compiler picks an overload from the argument's static type, so every parameter
 * type here must stay distinct. The Session behind getSession comes from ApplicationModule, which
 * builds it once in its constructor together with the OAuthManager it uses. The session,
 * application and OAuth factories each return a module field, while the lifecycle handler factory
 * builds a new object on each get.
 */
package com.pelvovik.app.dependency_injection;

import com.pelvovik.app.application.ActivityLifecycleCallbacksHandler;
import com.pelvovik.app.controller.AccountFragment;
import com.pelvovik.app.controller.AuthenticationActivity;
import com.pelvovik.app.controller.CallActivity;
import com.pelvovik.app.controller.ColorPickerActivity;
import com.pelvovik.app.controller.DeleteDeviceActivity;
import com.pelvovik.app.controller.DeveloperSettingsActivity;
import com.pelvovik.app.controller.DeviceInfoActivity;
import com.pelvovik.app.controller.DeviceSettingsActivity;
import com.pelvovik.app.controller.DeviceStatusActivity;
import com.pelvovik.app.controller.DevicesActivityFragment;
import com.pelvovik.app.controller.FiltersActivity;
import com.pelvovik.app.controller.ImageQualityActivity;
import com.pelvovik.app.controller.IndoorChimeActivity;
import com.pelvovik.app.controller.LEDSettingsActivity;
import com.pelvovik.app.controller.LogInActivity;
import com.pelvovik.app.controller.MainActivity;
import com.pelvovik.app.controller.MotionDetectionActivity;
import com.pelvovik.app.controller.MyDevicesFragment;
import com.pelvovik.app.controller.NotificationsActivity;
import com.pelvovik.app.controller.OutdoorChimeActivity;
import com.pelvovik.app.controller.RenamePelvoVikActivity;
import com.pelvovik.app.controller.SignUpActivity;
import com.pelvovik.app.controller.VideoPlayerActivity;
import com.pelvovik.app.controller.device_setup.DeviceSetupActivity;
import com.pelvovik.app.controller.device_setup.DeviceSetupConfirmDeviceRegistrationFragment;
import com.pelvovik.app.controller.device_setup.DeviceSetupProcessNetworkPasswordFragment;
import com.pelvovik.app.controller.device_setup.DeviceSetupProvisionPelvoVikFragment;
import com.pelvovik.app.controller.dialogs.ChangeEmailActivity;
import com.pelvovik.app.controller.dialogs.ChangePasswordActivity;
import com.pelvovik.app.controller.partners.NestPartnerAuthorizationActivity;
import com.pelvovik.app.controller.partners.NestPartnerDeviceConfigurationActivity;
import com.pelvovik.app.controller.partners.NestPartnerFragment;
import com.pelvovik.app.controller.partners.PartnersFragment;
import com.pelvovik.app.controller.sharing.SharingAccessFragment;
import com.pelvovik.app.controller.sharing.SharingAddUserFragment;
import com.pelvovik.app.controller.sharing.SharingFragment;
import com.pelvovik.app.controller.sharing.SharingInvitationFragment;
import com.pelvovik.app.helpers.VideoDownloader;
import com.pelvovik.app.model.session.Session;
import com.pelvovik.app.notification.GcmInstanceIDListenerService;
import com.pelvovik.app.notification.GcmListenerService;
import com.pelvovik.app.notification.GcmRegistrationService;
import com.pelvovik.app.notification.NotificationHelper;
import com.pelvovik.app.notification.NotificationReceiver;
import com.pelvovik.app.service.DeleteDeviceActivityIntentService;
import com.pelvovik.app.service.DeleteDeviceIntentService;
import com.pelvovik.app.service.DeviceActivityIntentService;
import com.pelvovik.app.service.DeviceActivityVideoUrlIntentService;
import com.pelvovik.app.service.DeviceIntentService;
import com.pelvovik.app.service.DeviceStatusService;
import com.pelvovik.app.service.InviteTokenIntentService;
import com.pelvovik.app.util.analytics.splunk.SplunkEventLogger;

/**
 * Exposes the application-wide instances and injects them into their consumers.
 */
public interface ApplicationComponent {

    //region component injection code

    void inject(AccountFragment accountFragment);

    /**
     * The overload is chosen from the argument's compile-time type, so a subclass of a listed
     * class binds to its parent's overload unless it gets one of its own.
     */
    void inject(AuthenticationActivity authenticationActivity);

    /**
     * An untyped null literal passed to inject is ambiguous across these overloads and will not
     * compile; a null held in a typed variable selects that type's overload.
     */
    void inject(CallActivity callActivity);

    void inject(ColorPickerActivity colorPickerActivity);

    void inject(DeleteDeviceActivity deleteDeviceActivity);

    void inject(DeveloperSettingsActivity developerSettingsActivity);

    void inject(DeviceInfoActivity deviceInfoActivity);

    void inject(DeviceSettingsActivity deviceSettingsActivity);

    void inject(DeviceStatusActivity deviceStatusActivity);

    void inject(DevicesActivityFragment devicesActivityFragment);

    void inject(FiltersActivity filtersActivity);

    void inject(ImageQualityActivity imageQualityActivity);

    void inject(IndoorChimeActivity indoorChimeActivity);

    void inject(LEDSettingsActivity ledSettingsActivity);

    void inject(LogInActivity logInActivity);

    void inject(MainActivity mainActivity);

    void inject(MotionDetectionActivity motionDetectionActivity);

    void inject(MyDevicesFragment myDevicesFragment);

    void inject(NotificationsActivity notificationsActivity);

    void inject(OutdoorChimeActivity outdoorChimeActivity);

    void inject(RenamePelvoVikActivity renamePelvoVikActivity);

    void inject(SignUpActivity signUpActivity);

    /**
     * A new consumer class has no overload until one with its exact type, or a listed supertype,
     * is added here; otherwise calls to inject with it fail to compile.
     */
    void inject(VideoPlayerActivity videoPlayerActivity);

    // PelvoVik provisioning
    void inject(DeviceSetupActivity deviceSetupActivity);

    void inject(DeviceSetupConfirmDeviceRegistrationFragment deviceSetupConfirmDeviceRegistrationFragment);

    void inject(DeviceSetupProcessNetworkPasswordFragment deviceSetupProcessNetworkPasswordFragment);

    void inject(DeviceSetupProvisionPelvoVikFragment deviceSetupProvisionPelvoVikFragment);

    /**
     * These two dialog-package activities take overloads of their own, just like the activities in
     * the main controller package.
     */
    void inject(ChangeEmailActivity changeEmailActivity);

    void inject(ChangePasswordActivity changePasswordActivity);

    // Partner
    void inject(NestPartnerAuthorizationActivity nestPartnerAuthorizationActivity);

    void inject(NestPartnerDeviceConfigurationActivity nestPartnerDeviceConfigurationActivity);

    void inject(NestPartnerFragment nestPartnerFragment);

    void inject(PartnersFragment partnersFragment);

    // Sharing
    void inject(SharingAccessFragment sharingAccessFragment);

    void inject(SharingAddUserFragment sharingAddUserFragment);

    void inject(SharingFragment sharingFragment);

    void inject(SharingInvitationFragment sharingInvitationFragment);

    // Miscellaneous
    void inject(VideoDownloader videoDownloader);

    /**
     * ApplicationModule creates one Session in its constructor from the application and its
     * OAuthManager, and the session factory returns that same field on every get.
     */
    void inject(Session session);


    // GcmInstanceIDListenerService
    void inject(GcmInstanceIDListenerService gcmInstanceIDListenerService);

    // GcmListenerService
    void inject(GcmListenerService gcmListenerService);

    void inject(GcmRegistrationService gcmRegistrationService);

    /**
     * NotificationHelper and VideoDownloader are plain helpers, not framework components, yet they
     * take overloads of their own just like the activities and services.
     */
    void inject(NotificationHelper notificationHelper);

    void inject(NotificationReceiver notificationReceiver);

    // IntentServices
    void inject(DeleteDeviceActivityIntentService deleteDeviceActivityIntentService);

    void inject(DeleteDeviceIntentService deleteDeviceIntentService);

    void inject(DeviceActivityIntentService deviceActivityIntentService);

    void inject(DeviceActivityVideoUrlIntentService deviceActivityVideoUrlIntentService);

    void inject(DeviceIntentService deviceIntentService);

    void inject(DeviceStatusService deviceStatusService);

    /**
     * Every IntentService consumer has its own overload, so each one resolves to exactly one
     * method by its own type.
     */
    void inject(InviteTokenIntentService inviteTokenIntentService);

    //endregion

    //region application provision

    Session getSession();
    /**
     * Together with the other two getters, this exposes a shared instance by type without taking a
     * consumer object.
     */
    SplunkEventLogger getSplunkEventLogger();
    /**
     * The factory for this type calls a static method that constructs a new handler on every get,
     * so whether repeated calls share one handler depends on how that factory is held.
     */
    ActivityLifecycleCallbacksHandler getActivityLifecycleCallbacksHandler();

    //endregion

}
