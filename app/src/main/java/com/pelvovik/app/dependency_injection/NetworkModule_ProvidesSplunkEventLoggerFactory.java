/*
 * Adapts NetworkModule.provideSplunkEventLogger to the Factory interface. It has no dependencies,
 * and each get() returns a new logger.
 */
package com.pelvovik.app.dependency_injection;

import com.pelvovik.app.util.analytics.splunk.SplunkEventLogger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NetworkModule_ProvidesSplunkEventLoggerFactory implements Factory<SplunkEventLogger> {
  private final NetworkModule module;

  private NetworkModule_ProvidesSplunkEventLoggerFactory(NetworkModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public SplunkEventLogger get() {
    // Throws NullPointerException with this message if the provider method returns null.
    return Preconditions.checkNotNull(
        NetworkModule.provideSplunkEventLogger(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SplunkEventLogger> create(NetworkModule module) {
    return new NetworkModule_ProvidesSplunkEventLoggerFactory(module);
  }
}
