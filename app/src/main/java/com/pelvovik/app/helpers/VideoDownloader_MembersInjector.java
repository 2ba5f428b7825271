/*
 * Sets the DownloadManager and LocalBroadcastManager fields of a VideoDownloader from two
 * providers held since create. Each injectMembers call asks both providers anew, so whether a
 * target receives shared or fresh instances depends on how those providers are bound.
 */
package com.pelvovik.app.helpers;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings("unchecked")
public final class VideoDownloader_MembersInjector
    implements MembersInjector<com.pelvovik.app.helpers.VideoDownloader> {
  private final Provider<android.app.DownloadManager> downloadManagerProvider;

  private final Provider<android.support.v4.content.LocalBroadcastManager>
      localBroadcastManagerProvider;

  private VideoDownloader_MembersInjector(
      Provider<android.app.DownloadManager> downloadManagerProvider,
      Provider<android.support.v4.content.LocalBroadcastManager> localBroadcastManagerProvider) {
    // Checked only when assertions are enabled; otherwise a null provider surfaces later as a
    // NullPointerException in injectMembers.
    assert downloadManagerProvider != null;
    this.downloadManagerProvider = downloadManagerProvider;
    assert localBroadcastManagerProvider != null;
    this.localBroadcastManagerProvider = localBroadcastManagerProvider;
  }

  public static MembersInjector<com.pelvovik.app.helpers.VideoDownloader> create(
      Provider<android.app.DownloadManager> downloadManagerProvider,
      Provider<android.support.v4.content.LocalBroadcastManager> localBroadcastManagerProvider) {
    return new VideoDownloader_MembersInjector(downloadManagerProvider, localBroadcastManagerProvider);
  }

  @Override
  public void injectMembers(com.pelvovik.app.helpers.VideoDownloader instance) {
    // A null target fails at once with an explicit message rather than partway through the
    // assignments.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.downloadManager = downloadManagerProvider.get();
    instance.localBroadcastManager = localBroadcastManagerProvider.get();
  }
}
