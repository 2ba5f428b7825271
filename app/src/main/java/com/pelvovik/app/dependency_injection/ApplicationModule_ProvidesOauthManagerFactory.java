/*
 * Exposes the OAuthManager that ApplicationModule creates in its constructor; get returns that one
 * field, so every caller shares a single manager.
 */
package com.pelvovik.app.dependency_injection;

import com.pelvovik.app.networking.oauth.OAuthManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationModule_ProvidesOauthManagerFactory implements Factory {
    private final ApplicationModule module;

    @Override
    public final Object get() {
        OAuthManager oauthManager = module.oauthManager;
        // The module fills this field from a constructor call, which never yields null, so the
        // check passes for any module built by its constructor.
        return Preconditions.checkNotNull(oauthManager, "Cannot return null from a non-@Nullable @Provides method");
    }

    private ApplicationModule_ProvidesOauthManagerFactory(ApplicationModule module) {
        assert module != null;
        this.module = module;
    }

    public static Factory<OAuthManager> create(ApplicationModule module) {
        return new ApplicationModule_ProvidesOauthManagerFactory(module);
    }
}
