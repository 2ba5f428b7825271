/*
 * Supplies the InputMethodManager through a Factory. Each get fetches the Application from the
 * provider and does a fresh lookup through AndroidModule before the null check, and instances come
 * only from create.
 */
package com.pelvovik.app.dependency_injection;

import android.app.Application;
import android.view.inputmethod.InputMethodManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings("unused")
public final class AndroidModule_ProvidesInputMethodManagerFactory implements Factory {
    private final AndroidModule module;
    private final Provider<Application> applicationProvider;

    @Override
    public final Object get() {
        // The provider is asked on every get, so the lookup always uses whatever Application it
        // currently supplies.
        InputMethodManager inputMethodManager = AndroidModule.getInputMethodManager(applicationProvider.get());
        // A null service from getSystemService becomes a NullPointerException with this message,
        // so consumers never receive null.
        return Preconditions.checkNotNull(inputMethodManager, "Cannot return null from a non-@Nullable @Provides method");
    }

    private AndroidModule_ProvidesInputMethodManagerFactory(AndroidModule module, Provider<Application> applicationProvider) {
        // Asserts are checked only with assertions enabled, so otherwise a null argument is stored
        // and fails later in get.
        assert module != null;
        this.module = module;
        assert applicationProvider != null;
        this.applicationProvider = applicationProvider;
    }

    public static Factory<InputMethodManager> create(AndroidModule module, Provider<Application> applicationProvider) {
        return new AndroidModule_ProvidesInputMethodManagerFactory(module, applicationProvider);
    }
}
