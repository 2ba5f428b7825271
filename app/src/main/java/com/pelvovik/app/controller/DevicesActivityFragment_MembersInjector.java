/*
 * Gives a DevicesActivityFragment five dependencies: three data-access objects, a video downloader
 * and a LocalBroadcastManager. Each has its own provider, all supplied through create.
 * injectMembers reads each provider once per call and assigns the result to the fragment field of
 * the same role, in declaration order.
 */
package com.pelvovik.app.controller;

import android.support.v4.content.LocalBroadcastManager;

import com.pelvovik.app.helpers.VideoDownloader;
import com.pelvovik.app.model.device.DeviceActivityDao;
import com.pelvovik.app.model.device.DeviceDao;
import com.pelvovik.app.model.device.SubscriptionDao;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DevicesActivityFragment_MembersInjector implements MembersInjector<DevicesActivityFragment> {
  private final Provider<DeviceDao> deviceDaoProvider;

  private final Provider<SubscriptionDao> subscriptionDaoProvider;

  private final Provider<DeviceActivityDao> deviceActivityDaoProvider;

  private final Provider<VideoDownloader> videoDownloaderProvider;

  private final Provider<LocalBroadcastManager> localBroadcastManagerProvider;

  /**
   * The five parameters are positional and must come in the same order that create passes them.
   */
  private DevicesActivityFragment_MembersInjector(
      Provider<DeviceDao> deviceDaoProvider,
      Provider<SubscriptionDao> subscriptionDaoProvider,
      Provider<DeviceActivityDao> deviceActivityDaoProvider,
      Provider<VideoDownloader> videoDownloaderProvider,
      Provider<LocalBroadcastManager> localBroadcastManagerProvider) {
    assert deviceDaoProvider != null;
    this.deviceDaoProvider = deviceDaoProvider;
    assert subscriptionDaoProvider != null;
    this.subscriptionDaoProvider = subscriptionDaoProvider;
    assert deviceActivityDaoProvider != null;
    this.deviceActivityDaoProvider = deviceActivityDaoProvider;
    assert videoDownloaderProvider != null;
    this.videoDownloaderProvider = videoDownloaderProvider;
    assert localBroadcastManagerProvider != null;
    this.localBroadcastManagerProvider = localBroadcastManagerProvider;
  }

  @Override
  public void injectMembers(DevicesActivityFragment instance) {
    // A null fragment is rejected before any provider is asked for a value, so no dependency is
    // created for nothing.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // If a later provider throws, the fields assigned before it stay set and the remaining fields
    // stay as they were.
    instance.deviceDao = deviceDaoProvider.get();
    instance.subscriptionDao = subscriptionDaoProvider.get();
    instance.deviceActivityDao = deviceActivityDaoProvider.get();
    instance.videoDownloader = videoDownloaderProvider.get();
    instance.localBroadcastManager = localBroadcastManagerProvider.get();
  }

  /**
   * This is the single public way to build the injector. Each provider must be non-null, although
   * that is checked only when assertions are enabled.
   */
  public static MembersInjector<DevicesActivityFragment> create(
      Provider<DeviceDao> deviceDaoProvider,
      Provider<SubscriptionDao> subscriptionDaoProvider,
      Provider<DeviceActivityDao> deviceActivityDaoProvider,
      Provider<VideoDownloader> videoDownloaderProvider,
      Provider<LocalBroadcastManager> localBroadcastManagerProvider) {
    return new DevicesActivityFragment_MembersInjector(
        deviceDaoProvider,
        subscriptionDaoProvider,
        deviceActivityDaoProvider,
        videoDownloaderProvider,
        localBroadcastManagerProvider);
  }
}
