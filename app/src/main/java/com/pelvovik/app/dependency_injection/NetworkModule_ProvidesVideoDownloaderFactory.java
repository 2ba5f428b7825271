/*
 * Adapts NetworkModule.provideVideoDownloader to the Factory interface. It resolves its
 * Application provider on every get(), so each call produces a new VideoDownloader.
 */
package com.pelvovik.app.dependency_injection;

import android.app.Application;

import com.pelvovik.app.helpers.VideoDownloader;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NetworkModule_ProvidesVideoDownloaderFactory implements Factory<VideoDownloader> {
  private final NetworkModule module;

  private final Provider<Application> applicationProvider;

  private NetworkModule_ProvidesVideoDownloaderFactory(
      NetworkModule module, Provider<Application> applicationProvider) {
    // Enforced only when Java assertions are enabled.
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public VideoDownloader get() {
    // If the provider method returns null, this throws NullPointerException with the message.
    return Preconditions.checkNotNull(
        NetworkModule.provideVideoDownloader(applicationProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<VideoDownloader> create(
      NetworkModule module, Provider<Application> applicationProvider) {
    return new NetworkModule_ProvidesVideoDownloaderFactory(module, applicationProvider);
  }
}
