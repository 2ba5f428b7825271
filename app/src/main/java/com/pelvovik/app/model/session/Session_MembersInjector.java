/*
 * Sets each of Session's seven dependency fields from its own javax.inject Provider. The
 * constructor or the static create factory stores the providers. injectMembers then calls get() on
 * each in declaration order and assigns the results to the matching package-visible fields of a
 * Session. The static inject methods set one field each from a given provider, for filling a
 * single dependency without the full pass.
 */
package com.pelvovik.app.model.session;

import com.pelvovik.app.application.ActivityLifecycleCallbacksHandler;
import com.pelvovik.app.model.device.DeviceDao;
import com.pelvovik.app.model.device.TokenManager;
import com.pelvovik.app.model.partners.nest.NestPartnerService;
import com.pelvovik.app.model.user.UserManager;
import com.pelvovik.app.notification.GcmTokenProvider;
import com.pelvovik.app.notification.NotificationHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class Session_MembersInjector implements MembersInjector<Session> {
  /**
   * Kept for the injector's whole life and asked again on every injectMembers call, so whether
   * Sessions share an instance depends on the provider.
   */
  private final Provider<UserManager> mUserManagerProvider;
  private final Provider<NotificationHelper> mNotificationHelperProvider;
  private final Provider<TokenManager> mTokenManagerProvider;
  private final Provider<GcmTokenProvider> mTokenProvider;
  private final Provider<NestPartnerService> mNestPartnerServiceProvider;
  private final Provider<ActivityLifecycleCallbacksHandler> mActivityLifecycleCallbacksHandlerProvider;
  private final Provider<DeviceDao> mDeviceDaoProvider;

  public Session_MembersInjector(
      Provider<UserManager> mUserManagerProvider,
      Provider<NotificationHelper> mNotificationHelperProvider,
      Provider<TokenManager> mTokenManagerProvider,
      Provider<GcmTokenProvider> mTokenProvider,
      Provider<NestPartnerService> mNestPartnerServiceProvider,
      Provider<ActivityLifecycleCallbacksHandler> mActivityLifecycleCallbacksHandlerProvider,
      Provider<DeviceDao> mDeviceDaoProvider) {  
    // The asserts check only when the JVM runs with assertions enabled; otherwise a null provider
    // is stored and fails with a NullPointerException at the first injectMembers call.
    assert mUserManagerProvider != null;
    this.mUserManagerProvider = mUserManagerProvider;
    assert mNotificationHelperProvider != null;
    this.mNotificationHelperProvider = mNotificationHelperProvider;
    assert mTokenManagerProvider != null;
    this.mTokenManagerProvider = mTokenManagerProvider;
    assert mTokenProvider != null;
    this.mTokenProvider = mTokenProvider;
    assert mNestPartnerServiceProvider != null;
    this.mNestPartnerServiceProvider = mNestPartnerServiceProvider;
    assert mActivityLifecycleCallbacksHandlerProvider != null;
    this.mActivityLifecycleCallbacksHandlerProvider = mActivityLifecycleCallbacksHandlerProvider;
    assert mDeviceDaoProvider != null;
    this.mDeviceDaoProvider = mDeviceDaoProvider;
  }

  /**
   * Same as the constructor, returned as the MembersInjector interface.
   */
  public static MembersInjector<Session> create(Provider<UserManager> mUserManagerProvider, Provider<NotificationHelper> mNotificationHelperProvider, Provider<TokenManager> mTokenManagerProvider, Provider<GcmTokenProvider> mTokenProvider, Provider<NestPartnerService> mNestPartnerServiceProvider, Provider<ActivityLifecycleCallbacksHandler> mActivityLifecycleCallbacksHandlerProvider, Provider<DeviceDao> mDeviceDaoProvider) {  
      return new Session_MembersInjector(mUserManagerProvider, mNotificationHelperProvider, mTokenManagerProvider, mTokenProvider, mNestPartnerServiceProvider, mActivityLifecycleCallbacksHandlerProvider, mDeviceDaoProvider);
  }

  @Override
  public final void injectMembers(Session instance) {
    // Rejects a null Session before any provider is asked, so no get() call runs for nothing.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // If one provider's get() throws, the fields after it keep their earlier values.
    instance.mUserManager = mUserManagerProvider.get();
    instance.mNotificationHelper = mNotificationHelperProvider.get();
    instance.mTokenManager = mTokenManagerProvider.get();
    instance.mTokenProvider = mTokenProvider.get();
    instance.mNestPartnerService = mNestPartnerServiceProvider.get();
    instance.mActivityLifecycleCallbacksHandler = mActivityLifecycleCallbacksHandlerProvider.get();
    instance.mDeviceDao = mDeviceDaoProvider.get();
  }

  /**
   * Unlike injectMembers, these do no null check on the instance, so a null Session fails with a
   * NullPointerException at the field access; each calls its provider once.
   */
  public static void injectMUserManager(Session instance, Provider<UserManager> mUserManagerProvider) {
    instance.mUserManager = mUserManagerProvider.get();
  }

  public static void injectMNotificationHelper(Session instance, Provider<NotificationHelper> mNotificationHelperProvider) {
    instance.mNotificationHelper = mNotificationHelperProvider.get();
  }

  public static void injectMTokenManager(Session instance, Provider<TokenManager> mTokenManagerProvider) {
    instance.mTokenManager = mTokenManagerProvider.get();
  }

  public static void injectMTokenProvider(Session instance, Provider<GcmTokenProvider> mTokenProvider) {
    instance.mTokenProvider = mTokenProvider.get();
  }

  public static void injectMNestPartnerService(Session instance, Provider<NestPartnerService> mNestPartnerServiceProvider) {
    instance.mNestPartnerService = mNestPartnerServiceProvider.get();
  }

  public static void injectMActivityLifecycleCallbacksHandler(Session instance, Provider<ActivityLifecycleCallbacksHandler> mActivityLifecycleCallbacksHandlerProvider) {
    instance.mActivityLifecycleCallbacksHandler = mActivityLifecycleCallbacksHandlerProvider.get();
  }

  public static void injectMDeviceDao(Session instance, Provider<DeviceDao> mDeviceDaoProvider) {
    instance.mDeviceDao = mDeviceDaoProvider.get();
  }
}
