/*
 * Connects an ImageQualityActivity's back button, four video-profile buttons and support button to
 * its handlers through debounced listeners. Each button is held in a field so that unbind can
 * remove its listener. This class keeps no selection state; the activity's toggle methods decide
 * what each tap does to the chosen profile.
 */
package com.pelvovik.app.controller;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvovik.app.R;

public final class ImageQualityActivity_ViewBinding implements Unbinder {
  private ImageQualityActivity target;

  private View leftToolbarButton;

  private View videoProfile1080pButton;

  private View videoProfile720pBetterButton;

  private View videoProfile720pGoodButton;

  private View videoProfile480pButton;

  private View needSupportButton;

  public ImageQualityActivity_ViewBinding(final ImageQualityActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.left_toolbar_image_button, "method 'onLeftToolbarButtonClicked$app_prodRelease'");
    leftToolbarButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLeftToolbarButtonClicked$app_prodRelease();
      }
    });
    // Each of the four profile buttons calls its own toggle method. A tap on one button does not
    // run the handlers of the other three.
    view = Utils.findRequiredView(source, R.id.videoProfile1080pButton, "method 'toggleVideoProfile1080p$app_prodRelease'");
    videoProfile1080pButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toggleVideoProfile1080p$app_prodRelease();
      }
    });
    // The 720p "Better" and "Good" buttons have separate ids and separate handlers, so a layout
    // must declare both.
    view = Utils.findRequiredView(source, R.id.videoProfile720pBetterButton, "method 'toggleVideoProfile720pBetter$app_prodRelease'");
    videoProfile720pBetterButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toggleVideoProfile720pBetter$app_prodRelease();
      }
    });
    view = Utils.findRequiredView(source, R.id.videoProfile720pGoodButton, "method 'toggleVideoProfile720pGood$app_prodRelease'");
    videoProfile720pGoodButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toggleVideoProfile720pGood$app_prodRelease();
      }
    });
    view = Utils.findRequiredView(source, R.id.videoProfile480pButton, "method 'toggleVideoProfile480p$app_prodRelease'");
    videoProfile480pButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toggleVideoProfile480p$app_prodRelease();
      }
    });
    // Unlike DeviceInfoActivity's binding, which uses need_support_button, this screen looks up
    // the support button by the camel-case id needSupportButton.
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
    ImageQualityActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // The listeners captured the constructor's target, so clearing this field does not stop them.
    // Each one is removed explicitly below.
    this.target = null;
    // Listeners are removed in the order they were added. Every button field is nulled so the view
    // tree can be released after unbind.
    leftToolbarButton.setOnClickListener(null);
    leftToolbarButton = null;
    videoProfile1080pButton.setOnClickListener(null);
    videoProfile1080pButton = null;
    videoProfile720pBetterButton.setOnClickListener(null);
    videoProfile720pBetterButton = null;
    videoProfile720pGoodButton.setOnClickListener(null);
    videoProfile720pGoodButton = null;
    videoProfile480pButton.setOnClickListener(null);
    videoProfile480pButton = null;
    needSupportButton.setOnClickListener(null);
    needSupportButton = null;
  }
}
