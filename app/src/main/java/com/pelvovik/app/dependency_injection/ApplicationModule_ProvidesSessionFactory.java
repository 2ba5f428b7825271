/*
 * Returns the one Session that ApplicationModule built from the application and its OAuthManager,
 * so every get yields that same instance.
 */
package com.pelvovik.app.dependency_injection;

import com.pelvovik.app.model.session.Session;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationModule_ProvidesSessionFactory implements Factory {
    private final ApplicationModule module;

    @Override
    public final Object get() {
        // The field is assigned with new in the module constructor, so this check only upholds the
        // non-null Factory contract.
        Session session = module.session;
        return Preconditions.checkNotNull(session, "Cannot return null from a non-@Nullable @Provides method");
    }

    private ApplicationModule_ProvidesSessionFactory(ApplicationModule module) {
        assert module != null;
        this.module = module;
    }

    public static Factory<Session> create(ApplicationModule module) {
        return new ApplicationModule_ProvidesSessionFactory(module);
    }
}
