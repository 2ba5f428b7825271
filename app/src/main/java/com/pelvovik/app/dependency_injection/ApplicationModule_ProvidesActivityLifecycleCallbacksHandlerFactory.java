/*
 * Supplies ActivityLifecycleCallbacksHandler objects through a Factory. Each get calls the
 * module's static provider, which constructs a new handler, then rejects null; create is the only
 * way to build the factory.
 */
package com.pelvovik.app.dependency_injection;

import com.pelvovik.app.application.ActivityLifecycleCallbacksHandler;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationModule_ProvidesActivityLifecycleCallbacksHandlerFactory implements Factory {
    private final ApplicationModule module;

    @Override
    public final Object get() {
        // The static provider reads no module state, so two get calls give two distinct handlers.
        ActivityLifecycleCallbacksHandler handler = ApplicationModule.provideActivityLifecycleCallbacksHandler();
        // A constructor call never yields null, so this check passes for the shown provider.
        return Preconditions.checkNotNull(handler, "Cannot return null from a non-@Nullable @Provides method");
    }

    private ApplicationModule_ProvidesActivityLifecycleCallbacksHandlerFactory(ApplicationModule module) {
        assert module != null;
        this.module = module;
    }

    public static Factory<ActivityLifecycleCallbacksHandler> create(ApplicationModule module) {
        return new ApplicationModule_ProvidesActivityLifecycleCallbacksHandlerFactory(module);
    }
}
