/*
 * Connects the network password fragment's layout to the fragment. The next-step and
 * password-visibility buttons get debounced click listeners, and five edit texts (IP, gateway,
 * subnet mask, DNS, SSID) share one focus handler. Five layout views are collected into the
 * fragment's advancedConfigurationViews list. The view fields exist only so unbind can detach each
 * listener, and unbind also clears the list on the fragment, so the fragment cannot use the list
 * after unbinding. Every lookup is required, so an id absent from the layout aborts the
 * constructor partway, and listeners set before that point stay attached.
 */
package com.pelvovik.app.controller.device_setup;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvovik.app.R;

public final class DeviceSetupProcessNetworkPasswordFragment_ViewBinding implements Unbinder {
  private DeviceSetupProcessNetworkPasswordFragment target;

  /**
   * There is one field per view that has a listener. The advanced-configuration layouts are not
   * held here because they carry no listener.
   */
  private View nextStepView;
  private View passwordVisibilityView;
  private View ipAddressView;
  private View gatewayView;
  private View subnetMaskView;
  private View dnsView;
  private View ssidView;

  public DeviceSetupProcessNetworkPasswordFragment_ViewBinding(
      final DeviceSetupProcessNetworkPasswordFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.nextStepButton, "method 'advanceToNextStep'");
    nextStepView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.advanceToNextStep();
      }
    });
    view = Utils.findRequiredView(source, R.id.passwordVisibilityImageButton, "method 'togglePasswordVisibility'");
    passwordVisibilityView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // castParam casts the clicked view to ImageButton, so togglePasswordVisibility receives
        // the button itself. If the view is some other type, it throws and names the method and
        // parameter.
        target.togglePasswordVisibility(Utils.castParam(p0, "doClick", 0, "togglePasswordVisibility", 0, ImageButton.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.ipAddressEditText, "method 'onFocusChanged'");
    ipAddressView = view;
    // Focus listeners pass the focus flag through unchanged: onFocusChanged receives true when the
    // field gains focus and false when it loses it.
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        // All five edit texts route to this same method, so onFocusChanged can tell them apart
        // only by the EditText it receives.
        target.onFocusChanged(Utils.<android.widget.EditText>castParam(p0, "onFocusChange", 0, "onFocusChanged", 0, EditText.class), p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.gatewayEditText, "method 'onFocusChanged'");
    gatewayView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onFocusChanged(Utils.<android.widget.EditText>castParam(p0, "onFocusChange", 0, "onFocusChanged", 0, EditText.class), p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.subnetMaskEditText, "method 'onFocusChanged'");
    subnetMaskView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onFocusChanged(Utils.<android.widget.EditText>castParam(p0, "onFocusChange", 0, "onFocusChanged", 0, EditText.class), p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.dnsEditText, "method 'onFocusChanged'");
    dnsView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onFocusChanged(Utils.<android.widget.EditText>castParam(p0, "onFocusChange", 0, "onFocusChanged", 0, EditText.class), p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.SSIDEditText, "method 'onFocusChanged'");
    ssidView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onFocusChanged(Utils.<android.widget.EditText>castParam(p0, "onFocusChange", 0, "onFocusChanged", 0, EditText.class), p1);
      }
    });
    // The list holds the layouts, not the edit texts, in the order IP, subnet mask, gateway, DNS,
    // then the static IP title. This differs from the listener order above, and any index into
    // the list follows this order.
    target.advancedConfigurationViews = Utils.listOf(
        Utils.findRequiredView(source, R.id.ipAddressLayout, "field 'advancedConfigurationViews'"), 
        Utils.findRequiredView(source, R.id.subnetMaskLayout, "field 'advancedConfigurationViews'"), 
        Utils.findRequiredView(source, R.id.gatewayLayout, "field 'advancedConfigurationViews'"), 
        Utils.findRequiredView(source, R.id.dnsLayout, "field 'advancedConfigurationViews'"), 
        Utils.findRequiredView(source, R.id.staticIpTitleTextView, "field 'advancedConfigurationViews'"));
  }

  @Override
  public void unbind() {
    // The target is copied to a local before the field is cleared, so the list can still be nulled
    // on it below.
    DeviceSetupProcessNetworkPasswordFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Unlike the listener views, which only lose their listeners, the list is cleared on the
    // fragment itself.
    target.advancedConfigurationViews = null;

    nextStepView.setOnClickListener(null);
    nextStepView = null;
    passwordVisibilityView.setOnClickListener(null);
    passwordVisibilityView = null;
    // Each edit text has its focus listener removed the same way it was set, through
    // setOnFocusChangeListener.
    ipAddressView.setOnFocusChangeListener(null);
    ipAddressView = null;
    gatewayView.setOnFocusChangeListener(null);
    gatewayView = null;
    subnetMaskView.setOnFocusChangeListener(null);
    subnetMaskView = null;
    dnsView.setOnFocusChangeListener(null);
    dnsView = null;
    ssidView.setOnFocusChangeListener(null);
    ssidView = null;
  }
}
