/*
 * Supplies the system DownloadManager through a Factory. Each get asks the provider for the
 * Application, has AndroidModule look the service up, and rejects a null result. The private
 * constructor makes create the only way to build one.
 */
package com.pelvovik.app.dependency_injection;

import android.app.Application;
import android.app.DownloadManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings("unused")
public final class AndroidModule_ProvidesDownloadManagerFactory implements Factory {
    private final AndroidModule module;
    private final Provider<Application> applicationProvider;

    @Override
    public final Object get() {
        DownloadManager downloadManager = AndroidModule.getDownloadManager(applicationProvider.get());
        // getSystemService returns null for a service it does not know, and checkNotNull turns
        // that into a NullPointerException here instead of passing null on.
        return Preconditions.checkNotNull(downloadManager, "Cannot return null from a non-@Nullable @Provides method");
    }

    private AndroidModule_ProvidesDownloadManagerFactory(AndroidModule module, Provider<Application> applicationProvider) {
        // These asserts run only when assertions are enabled; without them a null provider is
        // stored and fails on the first get.
        assert module != null;
        this.module = module;
        assert applicationProvider != null;
        this.applicationProvider = applicationProvider;
    }

    public static Factory<DownloadManager> create(AndroidModule module, Provider<Application> applicationProvider) {
        return new AndroidModule_ProvidesDownloadManagerFactory(module, applicationProvider);
    }
}
