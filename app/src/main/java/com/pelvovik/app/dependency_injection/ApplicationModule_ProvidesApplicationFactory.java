/*
 * Hands out, typed as Application, the application stored in an ApplicationModule. Each get reads
 * the module's final field, so every call returns the same instance.
 */
package com.pelvovik.app.dependency_injection;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Provides the PelvovikApplication as its Application supertype.
 */
@SuppressWarnings("unused")
public final class ApplicationModule_ProvidesApplicationFactory implements Factory {
    private final ApplicationModule module;

    @Override
    public final Object get() {
        Application application = module.application;
        // If the module was built with a null application, every get throws NullPointerException
        // here instead of returning null.
        return Preconditions.checkNotNull(application, "Cannot return null from a non-@Nullable @Provides method");
    }

    private ApplicationModule_ProvidesApplicationFactory(ApplicationModule module) {
        assert module != null;
        this.module = module;
    }

    public static Factory<Application> create(ApplicationModule module) {
        return new ApplicationModule_ProvidesApplicationFactory(module);
    }
}
