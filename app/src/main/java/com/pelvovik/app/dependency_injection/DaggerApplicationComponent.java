/*
 * Builds the app's dependency graph and hands it out on demand. The caller gets a Builder from
 * builder(), sets its four module fields, and passes it to the public constructor, which runs
 * initialize once. initialize assigns one Provider per shared dependency (most wrapped in
 * DoubleCheck, so each is created on its first get() and then reused) and one MembersInjector per
 * injectable class, built from those providers. After that, each inject overload fills the fields
 * of an object the platform created, and the three getters return the cached Session, event logger
 * and lifecycle handler.
 */
package com.pelvovik.app.dependency_injection;

import android.app.Application;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.inputmethod.InputMethodManager;

import com.pelvovik.app.application.ActivityLifecycleCallbacksHandler;
import com.pelvovik.app.controller.AccountFragment;
import com.pelvovik.app.controller.AccountFragment_MembersInjector;
import com.pelvovik.app.controller.AuthenticationActivity;
import com.pelvovik.app.controller.AuthenticationActivity_MembersInjector;
import com.pelvovik.app.controller.CallActivity;
import com.pelvovik.app.controller.CallActivity_MembersInjector;
import com.pelvovik.app.controller.ColorPickerActivity;
import com.pelvovik.app.controller.ColorPickerActivity_MembersInjector;
import com.pelvovik.app.controller.DeleteDeviceActivity;
import com.pelvovik.app.controller.DeleteDeviceActivity_MembersInjector;
import com.pelvovik.app.controller.DeveloperSettingsActivity;
import com.pelvovik.app.controller.DeveloperSettingsActivity_MembersInjector;
import com.pelvovik.app.controller.DeviceInfoActivity;
import com.pelvovik.app.controller.DeviceInfoActivity_MembersInjector;
import com.pelvovik.app.controller.DeviceSettingsActivity;
import com.pelvovik.app.controller.DeviceSettingsActivity_MembersInjector;
import com.pelvovik.app.controller.DeviceStatusActivity;
import com.pelvovik.app.controller.DeviceStatusActivity_MembersInjector;
import com.pelvovik.app.controller.DevicesActivityFragment;
import com.pelvovik.app.controller.DevicesActivityFragment_MembersInjector;
import com.pelvovik.app.controller.FiltersActivity;
import com.pelvovik.app.controller.FiltersActivity_MembersInjector;
import com.pelvovik.app.controller.ImageQualityActivity;
import com.pelvovik.app.controller.ImageQualityActivity_MembersInjector;
import com.pelvovik.app.controller.IndoorChimeActivity;
import com.pelvovik.app.controller.IndoorChimeActivity_MembersInjector;
import com.pelvovik.app.controller.LEDSettingsActivity;
import com.pelvovik.app.controller.LEDSettingsActivity_MembersInjector;
import com.pelvovik.app.controller.LogInActivity;
import com.pelvovik.app.controller.LogInActivity_MembersInjector;
import com.pelvovik.app.controller.MainActivity;
import com.pelvovik.app.controller.MainActivity_MembersInjector;
import com.pelvovik.app.controller.MotionDetectionActivity;
import com.pelvovik.app.controller.MotionDetectionActivity_MembersInjector;
import com.pelvovik.app.controller.MyDevicesFragment;
import com.pelvovik.app.controller.NotificationsActivity;
import com.pelvovik.app.controller.NotificationsActivity_MembersInjector;
import com.pelvovik.app.controller.OutdoorChimeActivity;
import com.pelvovik.app.controller.OutdoorChimeActivity_MembersInjector;
import com.pelvovik.app.controller.RenamePelvoVikActivity;
import com.pelvovik.app.controller.RenamePelvoVikActivity_MembersInjector;
import com.pelvovik.app.controller.SignUpActivity;
import com.pelvovik.app.controller.SignUpActivity_MembersInjector;
import com.pelvovik.app.controller.VideoPlayerActivity;
import com.pelvovik.app.controller.VideoPlayerActivity_MembersInjector;
import com.pelvovik.app.controller.device_setup.DeviceSetupActivity;
import com.pelvovik.app.controller.device_setup.DeviceSetupActivity_MembersInjector;
import com.pelvovik.app.controller.device_setup.DeviceSetupConfirmDeviceRegistrationFragment;
import com.pelvovik.app.controller.device_setup.DeviceSetupConfirmDeviceRegistrationFragment_MembersInjector;
import com.pelvovik.app.controller.device_setup.DeviceSetupProcessNetworkPasswordFragment;
import com.pelvovik.app.controller.device_setup.DeviceSetupProcessNetworkPasswordFragment_MembersInjector;
import com.pelvovik.app.controller.device_setup.DeviceSetupProvisionPelvoVikFragment;
import com.pelvovik.app.controller.device_setup.DeviceSetupProvisionPelvoVikFragment_MembersInjector;
import com.pelvovik.app.controller.dialogs.ChangeEmailActivity;
import com.pelvovik.app.controller.dialogs.ChangeEmailActivity_MembersInjector;
import com.pelvovik.app.controller.dialogs.ChangePasswordActivity;
import com.pelvovik.app.controller.dialogs.ChangePasswordActivity_MembersInjector;
import com.pelvovik.app.controller.partners.NestPartnerAuthorizationActivity;
import com.pelvovik.app.controller.partners.NestPartnerAuthorizationActivity_MembersInjector;
import com.pelvovik.app.controller.partners.NestPartnerDeviceConfigurationActivity;
import com.pelvovik.app.controller.partners.NestPartnerDeviceConfigurationActivity_MembersInjector;
import com.pelvovik.app.controller.partners.NestPartnerFragment;
import com.pelvovik.app.controller.partners.NestPartnerFragment_MembersInjector;
import com.pelvovik.app.controller.partners.PartnersFragment;
import com.pelvovik.app.controller.partners.PartnersFragment_MembersInjector;
import com.pelvovik.app.controller.sharing.SharingAccessFragment;
import com.pelvovik.app.controller.sharing.SharingAccessFragment_MembersInjector;
import com.pelvovik.app.controller.sharing.SharingAddUserFragment;
import com.pelvovik.app.controller.sharing.SharingAddUserFragment_MembersInjector;
import com.pelvovik.app.controller.sharing.SharingFragment;
import com.pelvovik.app.controller.sharing.SharingFragment_MembersInjector;
import com.pelvovik.app.controller.sharing.SharingInvitationFragment;
import com.pelvovik.app.controller.sharing.SharingInvitationFragment_MembersInjector;
import com.pelvovik.app.helpers.VideoDownloader;
import com.pelvovik.app.helpers.VideoDownloader_MembersInjector;
import com.pelvovik.app.model.AppDatabase;
import com.pelvovik.app.model.device.DeviceActivityDao;
import com.pelvovik.app.model.device.DeviceDao;
import com.pelvovik.app.model.device.DeviceManager;
import com.pelvovik.app.model.device.SubscriptionDao;
import com.pelvovik.app.model.device.TokenManager;
import com.pelvovik.app.model.partners.nest.NestPartnerService;
import com.pelvovik.app.model.session.Session;
import com.pelvovik.app.model.session.Session_MembersInjector;
import com.pelvovik.app.model.sharing.SharingManager;
import com.pelvovik.app.model.user.UserManager;
import com.pelvovik.app.networking.oauth.OAuthManager;
import com.pelvovik.app.notification.GcmInstanceIDListenerService;
import com.pelvovik.app.notification.GcmInstanceIDListenerService_MembersInjector;
import com.pelvovik.app.notification.GcmListenerService;
import com.pelvovik.app.notification.GcmListenerService_MembersInjector;
import com.pelvovik.app.notification.GcmRegistrationService;
import com.pelvovik.app.notification.GcmRegistrationService_MembersInjector;
import com.pelvovik.app.notification.GcmTokenProvider;
import com.pelvovik.app.notification.NotificationHelper;
import com.pelvovik.app.notification.NotificationHelper_MembersInjector;
import com.pelvovik.app.notification.NotificationReceiver;
import com.pelvovik.app.notification.NotificationReceiver_MembersInjector;
import com.pelvovik.app.service.DeleteDeviceActivityIntentService;
import com.pelvovik.app.service.DeleteDeviceActivityIntentService_MembersInjector;
import com.pelvovik.app.service.DeleteDeviceIntentService;
import com.pelvovik.app.service.DeleteDeviceIntentService_MembersInjector;
import com.pelvovik.app.service.DeviceActivityIntentService;
import com.pelvovik.app.service.DeviceActivityIntentService_MembersInjector;
import com.pelvovik.app.service.DeviceActivityVideoUrlIntentService;
import com.pelvovik.app.service.DeviceActivityVideoUrlIntentService_MembersInjector;
import com.pelvovik.app.service.DeviceIntentService;
import com.pelvovik.app.service.DeviceIntentService_MembersInjector;
import com.pelvovik.app.service.DeviceStatusService;
import com.pelvovik.app.service.DeviceStatusService_MembersInjector;
import com.pelvovik.app.service.InviteTokenIntentService;
import com.pelvovik.app.service.InviteTokenIntentService_MembersInjector;
import com.pelvovik.app.util.analytics.splunk.SplunkEventLogger;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

/**
 * Holds the whole graph as providers and injectors. Every field below is written only inside
 * initialize, so after construction the component is read-only. Creating a provider or injector
 * does not build the underlying object; objects come into being only when get() or injectMembers
 * runs.
 */
public final class DaggerApplicationComponent implements ApplicationComponent {
  /**
   * Provider which provides the application provided to this component.
   */
  private Provider<Application> application;
  /**
   * One of only four providers not wrapped in DoubleCheck, along with localBroadcastManager,
   * notificationManager and inputMethodManager. Each get() on these calls the module factory again
   * instead of returning a cached instance.
   */
  private Provider<DownloadManager> downloadManager;
  /**
   * Assigned last in initialize because it needs both downloadManager and localBroadcastManager.
   * It fills fields of a VideoDownloader passed to inject, which is a separate job from the
   * videoDownloader provider further down that creates one.
   */
  private MembersInjector<VideoDownloader> videoDownloaderInjector;
  /**
   * Supplies the shared NotificationHelper handed to other injectors such as the GCM listener,
   * Session and CallActivity. It is distinct from notificationHelperInjector, which instead fills
   * the fields of a NotificationHelper given to inject(NotificationHelper).
   */
  private Provider<NotificationHelper> notificationHelperProvider;
  /**
   * Cached DAO obtained from the cached appDatabase. It is shared by many injectors, so every
   * injected class reads the same DAO instance.
   */
  private Provider<DeviceDao> deviceDao;
  private Provider<SubscriptionDao> subscriptionDao;
  private Provider<SplunkEventLogger> splunkEventLogger;
  private MembersInjector<GcmListenerService> gcmListenerServiceInjector;
  private Provider<LocalBroadcastManager> localBroadcastManager;
  private MembersInjector<GcmRegistrationService> gcmRegistrationServiceInjector;
  private Provider<OAuthManager> oauthManager;
  private Provider<DeviceManager> deviceManager;
  /**
   * Single cached Session. The same instance is injected into the activities and services here and
   * returned by getSession().
   */
  private Provider<Session> session;
  private MembersInjector<NotificationReceiver> notificationReceiverInjector;
  private Provider<NotificationManager> notificationManager;
  private MembersInjector<NotificationHelper> notificationHelperInjector;
  private Provider<GcmTokenProvider> gcmTokenProvider;
  private MembersInjector<GcmInstanceIDListenerService> gcmInstanceIDListenerServiceInjector;
  private MembersInjector<DeviceStatusService> deviceStatusServiceInjector;
  private Provider<UserManager> userManager;
  private Provider<TokenManager> tokenManager;
  private Provider<NestPartnerService> nestPartnerService;
  private Provider<ActivityLifecycleCallbacksHandler> activityLifecycleCallbacksHandler;
  /**
   * Declared late but assigned early in initialize, because deviceDao, subscriptionDao and
   * deviceActivityDao are each derived from it.
   */
  private Provider<AppDatabase> appDatabase;
  private MembersInjector<Session> sessionInjector;
  private MembersInjector<LogInActivity> logInActivityInjector;
  private MembersInjector<SignUpActivity> signUpActivityInjector;
  private MembersInjector<CallActivity> callActivityInjector;
  private MembersInjector<VideoPlayerActivity> videoPlayerActivityInjector;
  /**
   * Unscoped, so each injection of a device-setup screen asks the module afresh for the input
   * method service.
   */
  private Provider<InputMethodManager> inputMethodManager;
  private MembersInjector<DeviceSetupActivity> deviceSetupActivityInjector;
  private MembersInjector<DeviceSetupProvisionPelvoVikFragment> deviceSetupProvisionPelvoVikFragmentInjector;
  private MembersInjector<DeviceSetupProcessNetworkPasswordFragment> deviceSetupProcessNetworkPasswordFragmentInjector;
  private MembersInjector<DeviceSetupConfirmDeviceRegistrationFragment> deviceSetupConfirmDeviceRegistrationFragmentInjector;
  private MembersInjector<ChangeEmailActivity> changeEmailActivityInjector;
  private MembersInjector<ChangePasswordActivity> changePasswordActivityInjector;
  private MembersInjector<NestPartnerAuthorizationActivity> nestPartnerAuthorizationActivityInjector;
  private Provider<SharingManager> sharingManager;
  private MembersInjector<DeviceSettingsActivity> deviceSettingsActivityInjector;
  private MembersInjector<DeveloperSettingsActivity> developerSettingsActivityInjector;
  private MembersInjector<SharingFragment> sharingFragmentInjector;
  private MembersInjector<SharingAddUserFragment> sharingAddUserFragmentInjector;
  private MembersInjector<PartnersFragment> partnersFragmentInjector;
  private MembersInjector<SharingAccessFragment> sharingAccessFragmentInjector;
  private MembersInjector<SharingInvitationFragment> sharingInvitationFragmentInjector;
  private MembersInjector<AuthenticationActivity> authenticationActivityInjector;
  private MembersInjector<ColorPickerActivity> colorPickerActivityInjector;
  private MembersInjector<DeviceInfoActivity> deviceInfoActivityInjector;
  private MembersInjector<ImageQualityActivity> imageQualityActivityInjector;
  private MembersInjector<IndoorChimeActivity> indoorChimeActivityInjector;
  private MembersInjector<LEDSettingsActivity> ledSettingsActivityInjector;
  private MembersInjector<MotionDetectionActivity> motionDetectionActivityInjector;
  private MembersInjector<NotificationsActivity> notificationsActivityInjector;
  private MembersInjector<OutdoorChimeActivity> outdoorChimeActivityInjector;
  private MembersInjector<NestPartnerDeviceConfigurationActivity> nestPartnerDeviceConfigurationActivityInjector;
  private MembersInjector<NestPartnerFragment> nestPartnerFragmentInjector;
  private MembersInjector<RenamePelvoVikActivity> renamePelvoVikActivityInjector;
  private MembersInjector<DeviceStatusActivity> deviceStatusActivityInjector;
  /**
   * Derived from appDatabase like the other DAOs. It is assigned just before the injectors that
   * need it: DevicesActivityFragment and the device-activity intent services.
   */
  private Provider<DeviceActivityDao> deviceActivityDao;
  /**
   * Cached provider that creates the VideoDownloader given to DevicesActivityFragment.
   * videoDownloaderInjector is what fills that object's own fields.
   */
  private Provider<VideoDownloader> videoDownloader;
  private MembersInjector<DevicesActivityFragment> devicesActivityFragmentInjector;
  private MembersInjector<DeleteDeviceActivity> deleteDeviceActivityInjector;
  private MembersInjector<DeviceIntentService> deviceIntentServiceInjector;
  private MembersInjector<DeviceActivityIntentService> deviceActivityIntentServiceInjector;
  private MembersInjector<DeleteDeviceActivityIntentService> deleteDeviceActivityIntentServiceInjector;
  private MembersInjector<DeviceActivityVideoUrlIntentService> deviceActivityVideoUrlIntentServiceInjector;
  private MembersInjector<InviteTokenIntentService> inviteTokenIntentServiceInjector;
  private MembersInjector<DeleteDeviceIntentService> deleteDeviceIntentServiceInjector;
  private MembersInjector<MainActivity> mainActivityInjector;
  private MembersInjector<AccountFragment> accountFragmentInjector;
  private MembersInjector<FiltersActivity> filtersActivityInjector;

  /**
   * Entry point for callers outside this class. The byte argument is never read; it only gives a
   * signature distinct from the private constructor, which this one calls to do the real work.
   */
  public DaggerApplicationComponent(Builder builder, byte ignored) {
    this(builder);
  }

  /**
   * The assert only runs when JVM assertions are enabled. Otherwise a null builder surfaces as a
   * NullPointerException on the first builder.xxxModule read in initialize.
   */
  private DaggerApplicationComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  /**
   * Returns an empty Builder whose module fields are all null until the caller sets them. The
   * (byte) 0 only selects the package-private constructor.
   */
  public static Builder builder() {
    return new Builder((byte) 0);
  }

  /**
   * The unchecked suppression covers the generic Provider and MembersInjector assignments below.
   * The order of statements is a rule: each factory's create call stores the provider references
   * it receives at that moment, so a provider field still null at that point would be captured as
   * null.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    // Assigned first because almost every module factory below takes the application provider.
    // DoubleCheck makes every consumer share one Application instance.
    this.application =
        DoubleCheck.provider(
            ApplicationModule_ProvidesApplicationFactory.create(builder.applicationModule));
    // The module is read from the builder here, at construction time. Changing
    // builder.androidModule after the component exists has no effect on this provider.
    this.downloadManager =
        AndroidModule_ProvidesDownloadManagerFactory.create(
            builder.androidModule, application);
    // Created before gcmListenerServiceInjector, sessionInjector, CallActivity and the intent
    // services, all of which receive this provider.
    this.notificationHelperProvider =
        DoubleCheck.provider(
            NetworkModule_ProvidesNotificationHelperFactory.create(
                builder.networkModule, application));
    // The database is cached so every DAO built from it below shares one database instance. It
    // must precede deviceDao and subscriptionDao, which pass this field to their factories.
    this.appDatabase =
        DoubleCheck.provider(
            PersistenceModule_ProvidesAppDatabaseFactory.create(
                builder.persistenceModule, application));
    // The DAO factory receives the appDatabase provider rather than a database. The database is
    // therefore opened only when a DAO is first requested, for example when a GcmListenerService
    // is injected.
    this.deviceDao =
        DoubleCheck.provider(
            PersistenceModule_ProvidesDeviceDaoFactory.create(
                builder.persistenceModule, appDatabase));
    this.subscriptionDao =
        DoubleCheck.provider(
            PersistenceModule_ProvidesSubscriptionDaoFactory.create(
                builder.persistenceModule, appDatabase));
    // This logger factory takes only the module, not the application provider. The cached instance
    // is shared by the GCM listener, notification receiver, account and login screens, and
    // returned by getSplunkEventLogger().
    this.splunkEventLogger =
        DoubleCheck.provider(
            NetworkModule_ProvidesSplunkEventLoggerFactory.create(builder.networkModule));
    // At injection time this injector calls get() on each of the four providers. Injecting the
    // first GcmListenerService can therefore create the helper, the database with both DAOs, and
    // the logger.
    this.gcmListenerServiceInjector =
        GcmListenerService_MembersInjector.create(
            notificationHelperProvider, deviceDao, subscriptionDao, splunkEventLogger);
    // Unscoped. Injectors receive this provider, and each injection asks the module for the
    // broadcast manager again.
    this.localBroadcastManager =
        AndroidModule_ProvidesLocalBroadcastManagerFactory.create(
            builder.androidModule, application);
    this.gcmRegistrationServiceInjector =
        GcmRegistrationService_MembersInjector.create(localBroadcastManager);
    // Must come before deviceManager, tokenManager, nestPartnerService and sharingManager, whose
    // factories all take this provider. Because it is cached, all four share one OAuthManager.
    this.oauthManager =
        DoubleCheck.provider(ApplicationModule_ProvidesOauthManagerFactory.create(builder.applicationModule));
    this.deviceManager =
        DoubleCheck.provider(
            NetworkModule_ProvidesDeviceManagerFactory.create(
                builder.networkModule, application, oauthManager));
    // Created from the application module alone. Session's own dependencies are filled separately,
    // through sessionInjector and inject(Session).
    this.session = DoubleCheck.provider(ApplicationModule_ProvidesSessionFactory.create(builder.applicationModule));
    // The receiver is given deviceManager and session, both assigned just above, plus the logger
    // created earlier.
    this.notificationReceiverInjector =
        NotificationReceiver_MembersInjector.create(deviceManager, session, splunkEventLogger);
    this.notificationManager =
        AndroidModule_ProvidesNotificationManagerFactory.create(
            builder.androidModule, application);
    // Uses only the unscoped notificationManager. Each inject(NotificationHelper) call therefore
    // fetches the system notification service from the module.
    this.notificationHelperInjector =
        NotificationHelper_MembersInjector.create(notificationManager);
    // Cached token provider. It is shared by the instance-ID listener, Session, the login screen
    // and the sign-up screen.
    this.gcmTokenProvider =
        DoubleCheck.provider(
            NetworkModule_ProvidesTokenProviderFactory.create(builder.networkModule, application));
    this.gcmInstanceIDListenerServiceInjector =
        GcmInstanceIDListenerService_MembersInjector.create(gcmTokenProvider);
    // Depends on session and deviceManager, so both must already be assigned here.
    this.deviceStatusServiceInjector =
        DeviceStatusService_MembersInjector.create(session, deviceManager);
    // Receives the session provider as well as the application provider. Because session is
    // cached, the UserManager is built with the same Session every other consumer sees.
    this.userManager =
        DoubleCheck.provider(
            NetworkModule_ProvidesUserManagerFactory.create(
                builder.networkModule, application, session));
    this.tokenManager =
        DoubleCheck.provider(
            NetworkModule_ProvidesTokenManagerFactory.create(
                builder.networkModule, application, oauthManager));
    this.nestPartnerService =
        DoubleCheck.provider(
            NetworkModule_ProvidesNestPartnerServiceFactory.create(
                builder.networkModule, application, oauthManager));
    // Cached so that Session, CallActivity and getActivityLifecycleCallbacksHandler() all share
    // one handler.
    this.activityLifecycleCallbacksHandler =
        DoubleCheck.provider(
            ApplicationModule_ProvidesActivityLifecycleCallbacksHandlerFactory.create(
                builder.applicationModule));
    // Needs seven providers, so it sits after all of them are assigned. Calling inject(Session)
    // pulls userManager, whose factory was itself given the session provider.
    this.sessionInjector =
        Session_MembersInjector.create(
            userManager,
            notificationHelperProvider,
            tokenManager,
            gcmTokenProvider,
            nestPartnerService,
            activityLifecycleCallbacksHandler,
            deviceDao);
    this.logInActivityInjector =
        LogInActivity_MembersInjector.create(
            splunkEventLogger, userManager, session, gcmTokenProvider);
    this.signUpActivityInjector =
        SignUpActivity_MembersInjector.create(splunkEventLogger, userManager, gcmTokenProvider);
    // CallActivity gets six dependencies, the widest set of any activity here. It includes the
    // lifecycle handler and notification helper in addition to the device and session objects.
    this.callActivityInjector =
        CallActivity_MembersInjector.create(
            splunkEventLogger,
            session,
            deviceManager,
            notificationHelperProvider,
            deviceDao,
            activityLifecycleCallbacksHandler);
    this.videoPlayerActivityInjector =
        VideoPlayerActivity_MembersInjector.create(notificationHelperProvider, splunkEventLogger);
    // Shared by the device-setup activity and two of its fragments. Being unscoped, it is looked
    // up again for each injection.
    this.inputMethodManager =
        AndroidModule_ProvidesInputMethodManagerFactory.create(
            builder.androidModule, application);
    this.deviceSetupActivityInjector =
        DeviceSetupActivity_MembersInjector.create(inputMethodManager);
    this.deviceSetupProvisionPelvoVikFragmentInjector =
        DeviceSetupProvisionPelvoVikFragment_MembersInjector.create(inputMethodManager);
    this.deviceSetupProcessNetworkPasswordFragmentInjector =
        DeviceSetupProcessNetworkPasswordFragment_MembersInjector.create(
            inputMethodManager, session);
    // The confirmation step of device setup needs only deviceManager, unlike the other setup
    // screens, which get the input method manager.
    this.deviceSetupConfirmDeviceRegistrationFragmentInjector =
        DeviceSetupConfirmDeviceRegistrationFragment_MembersInjector.create(deviceManager);
    this.changeEmailActivityInjector =
        ChangeEmailActivity_MembersInjector.create(splunkEventLogger, userManager);
    this.changePasswordActivityInjector =
        ChangePasswordActivity_MembersInjector.create(splunkEventLogger, userManager);
    this.nestPartnerAuthorizationActivityInjector =
        NestPartnerAuthorizationActivity_MembersInjector.create(nestPartnerService);
    // Placed after the Nest authorization injector but before deviceSettingsActivityInjector and
    // the sharing fragment injectors, all of which take this provider.
    this.sharingManager =
        DoubleCheck.provider(
            NetworkModule_ProvidesSharingManagerFactory.create(
                builder.networkModule, application, oauthManager));
    // Combines both partner and sharing services with device, session and DAO providers. Every one
    // of them must be assigned above this point.
    this.deviceSettingsActivityInjector =
        DeviceSettingsActivity_MembersInjector.create(
            splunkEventLogger,
            deviceManager,
            sharingManager,
            session,
            nestPartnerService,
            deviceDao);
    this.developerSettingsActivityInjector =
        DeveloperSettingsActivity_MembersInjector.create(session);
    this.sharingFragmentInjector = SharingFragment_MembersInjector.create(sharingManager);
    this.sharingAddUserFragmentInjector =
        SharingAddUserFragment_MembersInjector.create(sharingManager);
    this.partnersFragmentInjector = PartnersFragment_MembersInjector.create(nestPartnerService);
    this.sharingAccessFragmentInjector =
        SharingAccessFragment_MembersInjector.create(sharingManager);
    this.sharingInvitationFragmentInjector =
        SharingInvitationFragment_MembersInjector.create(sharingManager);
    this.authenticationActivityInjector =
        AuthenticationActivity_MembersInjector.create(splunkEventLogger);
    // The device setting screens from here to renamePelvoVikActivityInjector share the single
    // cached deviceManager. Most of them also take session.
    this.colorPickerActivityInjector = ColorPickerActivity_MembersInjector.create(deviceManager);
    this.deviceInfoActivityInjector = DeviceInfoActivity_MembersInjector.create(deviceManager);
    this.imageQualityActivityInjector =
        ImageQualityActivity_MembersInjector.create(deviceManager);
    this.indoorChimeActivityInjector =
        IndoorChimeActivity_MembersInjector.create(deviceManager, session);
    this.ledSettingsActivityInjector =
        LEDSettingsActivity_MembersInjector.create(splunkEventLogger, deviceManager, session);
    this.motionDetectionActivityInjector =
        MotionDetectionActivity_MembersInjector.create(deviceManager, session);
    this.notificationsActivityInjector =
        NotificationsActivity_MembersInjector.create(deviceManager, session);
    this.outdoorChimeActivityInjector =
        OutdoorChimeActivity_MembersInjector.create(deviceManager, session);
    this.nestPartnerDeviceConfigurationActivityInjector =
        NestPartnerDeviceConfigurationActivity_MembersInjector.create(session);
    this.nestPartnerFragmentInjector =
        NestPartnerFragment_MembersInjector.create(nestPartnerService);
    this.renamePelvoVikActivityInjector =
        RenamePelvoVikActivity_MembersInjector.create(deviceManager, session);
    this.deviceStatusActivityInjector =
        DeviceStatusActivity_MembersInjector.create(deviceDao);
    // Created late, but still after appDatabase and before the four injectors below that take it.
    this.deviceActivityDao =
        DoubleCheck.provider(
            PersistenceModule_ProvidesDeviceActivityDaoFactory.create(
                builder.persistenceModule, appDatabase));
    this.videoDownloader =
        DoubleCheck.provider(
            NetworkModule_ProvidesVideoDownloaderFactory.create(builder.networkModule, application));
    // Mixes cached providers (three DAOs, videoDownloader) with the unscoped
    // localBroadcastManager.
    this.devicesActivityFragmentInjector =
        DevicesActivityFragment_MembersInjector.create(
            deviceDao, subscriptionDao, deviceActivityDao,
            videoDownloader, localBroadcastManager);
    this.deleteDeviceActivityInjector =
        DeleteDeviceActivity_MembersInjector.create(subscriptionDao);
    // Receives appDatabase together with DAOs derived from it. Because appDatabase is cached, the
    // service's database and DAOs refer to the same underlying store.
    this.deviceIntentServiceInjector =
        DeviceIntentService_MembersInjector.create(
                deviceManager, notificationHelperProvider, appDatabase,
                        deviceDao, subscriptionDao, localBroadcastManager);
    this.deviceActivityIntentServiceInjector =
        DeviceActivityIntentService_MembersInjector.create(
            deviceManager, appDatabase, deviceDao, deviceActivityDao, session);
    this.deleteDeviceActivityIntentServiceInjector =
        DeleteDeviceActivityIntentService_MembersInjector.create(
                deviceManager, deviceDao, deviceActivityDao);
    this.deviceActivityVideoUrlIntentServiceInjector =
        DeviceActivityVideoUrlIntentService_MembersInjector.create(
            deviceManager, appDatabase, deviceActivityDao, session, localBroadcastManager);
    this.inviteTokenIntentServiceInjector =
        InviteTokenIntentService_MembersInjector.create(tokenManager);
    this.deleteDeviceIntentServiceInjector =
        DeleteDeviceIntentService_MembersInjector.create(
            notificationHelperProvider, sharingManager, deviceDao);
    this.mainActivityInjector = MainActivity_MembersInjector.create(session);
    this.accountFragmentInjector =
        AccountFragment_MembersInjector.create(session, splunkEventLogger, deviceDao, localBroadcastManager);
    // Last of the Android-service consumers. Both of its inputs were assigned much earlier, so
    // this statement's position in initialize does not matter.
    this.videoDownloaderInjector = VideoDownloader_MembersInjector.create(
            downloadManager,
            localBroadcastManager
    );
    this.filtersActivityInjector =
        FiltersActivity_MembersInjector.create(deviceDao);
  }

  /**
   * Fills the fields of a VideoDownloader that was created elsewhere, such as through the
   * videoDownloader provider. Repeated calls on the same object fetch the providers again.
   */
  @Override
  public void inject(VideoDownloader videoDownloader) { videoDownloaderInjector.injectMembers(videoDownloader);}

  @Override
  public void inject(GcmListenerService gcmListenerService) {
    gcmListenerServiceInjector.injectMembers(gcmListenerService);
  }

  @Override
  public void inject(GcmRegistrationService gcmRegistrationService) {
    gcmRegistrationServiceInjector.injectMembers(gcmRegistrationService);
  }

  @Override
  public void inject(NotificationReceiver notificationReceiver) {
    notificationReceiverInjector.injectMembers(notificationReceiver);
  }

  @Override
  public void inject(NotificationHelper notificationHelper) {
    notificationHelperInjector.injectMembers(notificationHelper);
  }

  @Override
  public void inject(GcmInstanceIDListenerService gcmInstanceIDListenerService) {
    gcmInstanceIDListenerServiceInjector.injectMembers(gcmInstanceIDListenerService);
  }

  @Override
  public void inject(DeviceStatusService service) {
    deviceStatusServiceInjector.injectMembers(service);
  }

  @Override
  public void inject(Session session) {
    sessionInjector.injectMembers(session);
  }

  @Override
  public void inject(LogInActivity logInActivity) {
    logInActivityInjector.injectMembers(logInActivity);
  }

  @Override
  public void inject(SignUpActivity signUpActivity) {
    signUpActivityInjector.injectMembers(signUpActivity);
  }

  @Override
  public void inject(CallActivity callActivity) {
    callActivityInjector.injectMembers(callActivity);
  }

  @Override
  public void inject(VideoPlayerActivity videoPlayerActivity) {
    videoPlayerActivityInjector.injectMembers(videoPlayerActivity);
  }

  @Override
  public void inject(DeviceSetupActivity deviceSetupActivity) {
    deviceSetupActivityInjector.injectMembers(deviceSetupActivity);
  }

  @Override
  public void inject(
      DeviceSetupProvisionPelvoVikFragment deviceSetupProvisionPelvoVikFragment) {
    deviceSetupProvisionPelvoVikFragmentInjector.injectMembers(deviceSetupProvisionPelvoVikFragment);
  }

  @Override
  public void inject(
      DeviceSetupProcessNetworkPasswordFragment deviceSetupProcessNetworkPasswordFragment) {
    deviceSetupProcessNetworkPasswordFragmentInjector.injectMembers(deviceSetupProcessNetworkPasswordFragment);
  }

  @Override
  public void inject(
      DeviceSetupConfirmDeviceRegistrationFragment deviceSetupConfirmDeviceRegistrationFragment) {
    deviceSetupConfirmDeviceRegistrationFragmentInjector.injectMembers(deviceSetupConfirmDeviceRegistrationFragment);
  }

  @Override
  public void inject(ChangeEmailActivity changeEmailActivity) {
    changeEmailActivityInjector.injectMembers(changeEmailActivity);
  }

  @Override
  public void inject(ChangePasswordActivity changePasswordActivity) {
    changePasswordActivityInjector.injectMembers(changePasswordActivity);
  }

  @Override
  public void inject(
      NestPartnerAuthorizationActivity nestPartnerAuthorizationActivity) {
    nestPartnerAuthorizationActivityInjector.injectMembers(nestPartnerAuthorizationActivity);
  }

  @Override
  public void inject(DeviceSettingsActivity deviceSettingsActivity) {
    deviceSettingsActivityInjector.injectMembers(deviceSettingsActivity);
  }

  @Override
  public void inject(DeveloperSettingsActivity developerSettingsActivity) {
    developerSettingsActivityInjector.injectMembers(developerSettingsActivity);
  }

  @Override
  public void inject(SharingFragment sharingFragment) {
    sharingFragmentInjector.injectMembers(sharingFragment);
  }

  @Override
  public void inject(SharingAddUserFragment sharingAddUserFragment) {
    sharingAddUserFragmentInjector.injectMembers(sharingAddUserFragment);
  }

  @Override
  public void inject(PartnersFragment partnersFragment) {
    partnersFragmentInjector.injectMembers(partnersFragment);
  }

  @Override
  public void inject(SharingAccessFragment sharingAccessFragment) {
    sharingAccessFragmentInjector.injectMembers(sharingAccessFragment);
  }

  @Override
  public void inject(SharingInvitationFragment sharingInvitationFragment) {
    sharingInvitationFragmentInjector.injectMembers(sharingInvitationFragment);
  }

  @Override
  public void inject(AuthenticationActivity authenticationActivity) {
    authenticationActivityInjector.injectMembers(authenticationActivity);
  }

  @Override
  public void inject(ColorPickerActivity colorPickerActivity) {
    colorPickerActivityInjector.injectMembers(colorPickerActivity);
  }

  @Override
  public void inject(DeviceInfoActivity deviceInfoActivity) {
    deviceInfoActivityInjector.injectMembers(deviceInfoActivity);
  }

  @Override
  public void inject(ImageQualityActivity imageQualityActivity) {
    imageQualityActivityInjector.injectMembers(imageQualityActivity);
  }

  @Override
  public void inject(IndoorChimeActivity indoorChimeActivity) {
    indoorChimeActivityInjector.injectMembers(indoorChimeActivity);
  }

  @Override
  public void inject(LEDSettingsActivity ledSettingsActivity) {
    ledSettingsActivityInjector.injectMembers(ledSettingsActivity);
  }

  @Override
  public void inject(MotionDetectionActivity motionDetectionActivity) {
    motionDetectionActivityInjector.injectMembers(motionDetectionActivity);
  }

  @Override
  public void inject(NotificationsActivity notificationsActivity) {
    notificationsActivityInjector.injectMembers(notificationsActivity);
  }

  @Override
  public void inject(OutdoorChimeActivity outdoorChimeActivity) {
    outdoorChimeActivityInjector.injectMembers(outdoorChimeActivity);
  }

  @Override
  public void inject(
      NestPartnerDeviceConfigurationActivity nestPartnerDeviceConfigurationActivity) {
    nestPartnerDeviceConfigurationActivityInjector.injectMembers(nestPartnerDeviceConfigurationActivity);
  }

  @Override
  public void inject(NestPartnerFragment nestPartnerFragment) {
    nestPartnerFragmentInjector.injectMembers(nestPartnerFragment);
  }

  @Override
  public void inject(RenamePelvoVikActivity renamePelvoVikActivity) {
    renamePelvoVikActivityInjector.injectMembers(renamePelvoVikActivity);
  }

  @Override
  public void inject(DeviceStatusActivity deviceStatusActivity) {
    deviceStatusActivityInjector.injectMembers(deviceStatusActivity);
  }

  @Override
  public void inject(MyDevicesFragment myDevicesFragment) {
    MembersInjectors.noOp().injectMembers(myDevicesFragment);
  }

  @Override
  public void inject(DevicesActivityFragment devicesActivityFragment) {
    devicesActivityFragmentInjector.injectMembers(devicesActivityFragment);
  }

  @Override
  public void inject(DeleteDeviceActivity deleteDeviceActivity) {
    deleteDeviceActivityInjector.injectMembers(deleteDeviceActivity);
  }

  @Override
  public void inject(DeviceIntentService deviceIntentService) {
    deviceIntentServiceInjector.injectMembers(deviceIntentService);
  }

  @Override
  public void inject(DeviceActivityIntentService deviceActivityIntentService) {
    deviceActivityIntentServiceInjector.injectMembers(deviceActivityIntentService);
  }

  @Override
  public void inject(
      DeleteDeviceActivityIntentService deleteDeviceActivityIntentService) {
    deleteDeviceActivityIntentServiceInjector.injectMembers(deleteDeviceActivityIntentService);
  }

  @Override
  public void inject(
      DeviceActivityVideoUrlIntentService deviceActivityVideoUrlIntentService) {
    deviceActivityVideoUrlIntentServiceInjector.injectMembers(deviceActivityVideoUrlIntentService);
  }

  @Override
  public void inject(InviteTokenIntentService inviteTokenIntentService) {
    inviteTokenIntentServiceInjector.injectMembers(inviteTokenIntentService);
  }

  @Override
  public void inject(DeleteDeviceIntentService deleteDeviceIntentService) {
    deleteDeviceIntentServiceInjector.injectMembers(deleteDeviceIntentService);
  }

  @Override
  public void inject(MainActivity mainActivity) {
    mainActivityInjector.injectMembers(mainActivity);
  }

  @Override
  public void inject(AccountFragment accountFragment) {
    accountFragmentInjector.injectMembers(accountFragment);
  }

  @Override
  public void inject(FiltersActivity filtersActivity) {
    filtersActivityInjector.injectMembers(filtersActivity);
  }

  @Override
  public Session getSession() {
    return session.get();
  }

  @Override
  public SplunkEventLogger getSplunkEventLogger() { return splunkEventLogger.get();}

  @Override
  public ActivityLifecycleCallbacksHandler getActivityLifecycleCallbacksHandler() {
    return activityLifecycleCallbacksHandler.get();
  }

  /**
   * A plain holder for the four modules. Its fields are public and there are no setters, so the
   * caller assigns them directly before handing the Builder to the component constructor.
   */
  public static final class Builder {
    /**
     * Read by many factories in initialize. If this is still null at construction time, those
     * factories receive null.
     */
    public NetworkModule networkModule;
    public PersistenceModule persistenceModule;
    public AndroidModule androidModule;
    public ApplicationModule applicationModule;

    /**
     * Package-private route to the private no-arg constructor, used by builder(). The byte value
     * is ignored.
     */
    Builder(byte ignored) {
      this();
    }

    /**
     * Leaves all four module fields null.
     */
    private Builder() {}
  }
}
