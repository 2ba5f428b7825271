/*
 * Supplies the LocalBroadcastManager through a Factory. Each get fetches the Application, asks
 * AndroidModule for the broadcast manager, and checks the result for null; instances come only
 * from create.
 */
package com.pelvovik.app.dependency_injection;

import android.app.Application;
import android.support.v4.content.LocalBroadcastManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings("unused")
public final class AndroidModule_ProvidesLocalBroadcastManagerFactory implements Factory {
    private final AndroidModule module;
    private final Provider<Application> applicationProvider;

    @Override
    public final Object get() {
        // getInstance keeps one manager per process, so repeated get calls return the same object
        // even though the lookup runs each time.
        LocalBroadcastManager localBroadcastManager = AndroidModule.getLocalBroadcastManager(applicationProvider.get());
        // The null check keeps the same contract as the other providers: a non-null value or a
        // NullPointerException.
        return Preconditions.checkNotNull(localBroadcastManager, "Cannot return null from a non-@Nullable @Provides method");
    }

    private AndroidModule_ProvidesLocalBroadcastManagerFactory(AndroidModule module, Provider<Application> applicationProvider) {
        // Without assertions enabled, a null module or provider passes these lines and is stored
        // as given.
        assert module != null;
        this.module = module;
        assert applicationProvider != null;
        this.applicationProvider = applicationProvider;
    }

    public static Factory<LocalBroadcastManager> create(AndroidModule module, Provider<Application> applicationProvider) {
        return new AndroidModule_ProvidesLocalBroadcastManagerFactory(module, applicationProvider);
    }
}
