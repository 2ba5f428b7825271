/*
 * Attaches click listeners to five views of a SpeakerVolumeActivity layout: the toolbar's left
 * button, three volume row layouts and a support button. Each calls its own handler on the
 * activity. No activity fields are set. unbind removes the five listeners and may run only once;
 * target is cleared first so a repeat call throws.
 */
package com.pelvovik.app.controller;

import android.view.View;

import com.pelvovik.app.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Binds the back button, the three volume rows and the support button to their handlers.
 */
public final class SpeakerVolumeActivity_ViewBinding implements Unbinder {
  private SpeakerVolumeActivity target;

  private View leftToolbarButton;

  /**
   * Each row has its own listener and handler; the medium row calls
   * toggleSpeakerVolumeMid$app_prodRelease.
   */
  private View speakerVolumeHighLayout;

  private View speakerVolumeMediumLayout;

  private View speakerVolumeLowLayout;

  private View needSupportButton;

  public SpeakerVolumeActivity_ViewBinding(final SpeakerVolumeActivity target, View source) {
    this.target = target;

    View view;
    // Throws at bind time when the id is missing and names the handler, rather than failing
    // silently on a tap.
    view = Utils.findRequiredView(source, R.id.left_toolbar_image_button, "method 'onLeftToolbarButtonClicked$app_prodRelease'");
    leftToolbarButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLeftToolbarButtonClicked$app_prodRelease();
      }
    });
    view = Utils.findRequiredView(source, R.id.speakerVolumeHighLayout, "method 'toggleSpeakerVolumeHigh$app_prodRelease'");
    speakerVolumeHighLayout = view;
    // The debouncing listeners ignore taps that follow one another too quickly. A fast double tap
    // on a row therefore reaches its toggle handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toggleSpeakerVolumeHigh$app_prodRelease();
      }
    });
    view = Utils.findRequiredView(source, R.id.speakerVolumeMediumLayout, "method 'toggleSpeakerVolumeMid$app_prodRelease'");
    speakerVolumeMediumLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toggleSpeakerVolumeMid$app_prodRelease();
      }
    });
    view = Utils.findRequiredView(source, R.id.speakerVolumeLowLayout, "method 'toggleSpeakerVolumeLow$app_prodRelease'");
    speakerVolumeLowLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toggleSpeakerVolumeLow$app_prodRelease();
      }
    });
    view = Utils.findRequiredView(source, R.id.needSupportButton, "method 'onNeedSupportButtonClick$app_prodRelease'");
    needSupportButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNeedSupportButtonClick$app_prodRelease();
      }
    });
  }

  @Override
  public void unbind() {
    SpeakerVolumeActivity target = this.target;
    // A second unbind finds target null and throws before touching any view.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Each view gets setOnClickListener(null) before its field is nulled; reversing those two
    // steps would lose the reference needed to detach the listener.
    leftToolbarButton.setOnClickListener(null);
    leftToolbarButton = null;
    speakerVolumeHighLayout.setOnClickListener(null);
    speakerVolumeHighLayout = null;
    speakerVolumeMediumLayout.setOnClickListener(null);
    speakerVolumeMediumLayout = null;
    speakerVolumeLowLayout.setOnClickListener(null);
    speakerVolumeLowLayout = null;
    needSupportButton.setOnClickListener(null);
    needSupportButton = null;
  }
}
