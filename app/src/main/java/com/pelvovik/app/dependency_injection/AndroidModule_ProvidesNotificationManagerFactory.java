/*
 * Supplies the NotificationManager through a Factory. Each get pulls the Application from the
 * provider, looks the service up through AndroidModule and refuses null; the private constructor
 * leaves create as the only entry point.
 */
package com.pelvovik.app.dependency_injection;

import android.app.Application;
import android.app.NotificationManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings("unused")
public final class AndroidModule_ProvidesNotificationManagerFactory implements Factory {
    private final AndroidModule module;
    private final Provider<Application> applicationProvider;

    @Override
    public final Object get() {
        // The lookup is repeated on every call, and nothing is cached in this factory.
        NotificationManager notificationManager = AndroidModule.getNotificationManager(applicationProvider.get());
        // A null result from getSystemService is turned into a NullPointerException here rather
        // than handed to a consumer.
        return Preconditions.checkNotNull(notificationManager, "Cannot return null from a non-@Nullable @Provides method");
    }

    private AndroidModule_ProvidesNotificationManagerFactory(AndroidModule module, Provider<Application> applicationProvider) {
        // These asserts run only with assertions enabled; otherwise a null provider surfaces as a
        // NullPointerException on the first get.
        assert module != null;
        this.module = module;
        assert applicationProvider != null;
        this.applicationProvider = applicationProvider;
    }

    public static Factory<NotificationManager> create(AndroidModule module, Provider<Application> applicationProvider) {
        return new AndroidModule_ProvidesNotificationManagerFactory(module, applicationProvider);
    }
}
