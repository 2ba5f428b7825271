/*
 * Dagger members injector that supplies NotificationHelper.notificationManager from a provider;
 * create wraps the provider and injectMembers assigns a new get result on each call.
 */
package com.pelvovik.app.notification;

import android.app.NotificationManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NotificationHelper_MembersInjector implements MembersInjector {
  private final Provider<NotificationManager> notificationManagerProvider;

  @Override
  public final void injectMembers(Object instance) {
    // The cast comes before the null check, so a wrong type fails with ClassCastException rather
    // than NullPointerException.
    final NotificationHelper notificationHelper = (NotificationHelper) instance;
    if (notificationHelper == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    } else {
      notificationHelper.notificationManager = notificationManagerProvider.get();
    }
  }

  private NotificationHelper_MembersInjector(Provider<NotificationManager> notificationManager) {
    // Only enforced when assertions are enabled.
    assert notificationManager != null;
    notificationManagerProvider = notificationManager;
  }

  public static MembersInjector<NotificationHelper> create(Provider<NotificationManager> notificationManager) {
    return new NotificationHelper_MembersInjector(notificationManager);
  }
}
