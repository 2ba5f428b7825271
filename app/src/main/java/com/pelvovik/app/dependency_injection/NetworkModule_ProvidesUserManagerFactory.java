/*
 * Adapts NetworkModule.provideUserManager to the Factory interface. get() resolves the Application
 * and Session providers given to create() and passes them to the static method. Every get() call
 * builds a new UserManager around whichever Session the provider returns at that time.
 */
package com.pelvovik.app.dependency_injection;

import android.app.Application;

import com.pelvovik.app.model.session.Session;
import com.pelvovik.app.model.user.UserManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NetworkModule_ProvidesUserManagerFactory implements Factory<UserManager> {
  private final NetworkModule module;

  private final Provider<Application> applicationProvider;

  private final Provider<Session> sessionProvider;

  private NetworkModule_ProvidesUserManagerFactory(
      NetworkModule module,
      Provider<Application> applicationProvider,
      Provider<Session> sessionProvider) {
    // These asserts run only when assertions are enabled. A null provider otherwise leads to a
    // NullPointerException on the first get().
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
    assert sessionProvider != null;
    this.sessionProvider = sessionProvider;
  }

  @Override
  public UserManager get() {
    // The Application is resolved before the Session, following Java's left-to-right argument
    // order. checkNotNull rejects a null result with NullPointerException.
    return Preconditions.checkNotNull(
        NetworkModule.provideUserManager(applicationProvider.get(), sessionProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<UserManager> create(
      NetworkModule module,
      Provider<Application> applicationProvider,
      Provider<Session> sessionProvider) {
    return new NetworkModule_ProvidesUserManagerFactory(
        module, applicationProvider, sessionProvider);
  }
}
