/*
 * Connects a PermissionsActivity to its layout. The constructor looks up the three grant buttons,
 * stores them in the activity's button fields, and attaches a click listener to each that calls
 * the matching request method; unbind later undoes both. The constructor needs the inflated layout
 * in source. unbind may run only once, because a second call finds target null and throws.
 */
package com.pelvovik.app.controller;

import android.view.View;
import android.widget.Button;

import com.pelvovik.app.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Binds the three grant buttons as fields and to their request handlers.
 */
public final class PermissionsActivity_ViewBinding implements Unbinder {
  /**
   * Cleared at the start of unbind; a null value here is how a repeated unbind is detected.
   */
  private PermissionsActivity target;

  /**
   * Kept apart from the activity's field so unbind can still detach the listener after it has
   * nulled that field.
   */
  private View locationButton;

  private View microphoneButton;

  private View storageButton;

  public PermissionsActivity_ViewBinding(final PermissionsActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws when source lacks the id and names the field in the message; the
    // typed form also fails when the view is not a Button.
    target.locationPermissionButton = Utils.findRequiredViewAsType(source, R.id.button_grant_location, "field 'locationPermissionButton'", Button.class);
    target.microphonePermissionButton = Utils.findRequiredViewAsType(source, R.id.button_grant_microphone, "field 'microphonePermissionButton'", Button.class);
    target.storagePermissionButton = Utils.findRequiredViewAsType(source, R.id.button_grant_storage, "field 'storagePermissionButton'", Button.class);
    // The same three ids are looked up again for the click handlers, so each button is both an
    // activity field and a listener host.
    view = Utils.findRequiredView(source, R.id.button_grant_location, "method 'onRequestLocation$app_prodRelease'");
    locationButton = view;
    // The debouncing listener ignores clicks that follow one another too quickly, so a fast double
    // tap reaches the request method once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRequestLocation$app_prodRelease();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_grant_microphone, "method 'onRequestMicrophone$app_prodRelease'");
    microphoneButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRequestMicrophone$app_prodRelease();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_grant_storage, "method 'onRequestStorage$app_prodRelease'");
    storageButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRequestStorage$app_prodRelease();
      }
    });
  }

  @Override
  public void unbind() {
    PermissionsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before anything else so that a second unbind fails fast instead of calling methods
    // on views already set to null.
    this.target = null;

    target.locationPermissionButton = null;
    target.microphonePermissionButton = null;
    target.storagePermissionButton = null;

    // Removing each listener drops its captured reference to target, along with the button
    // reference held here.
    locationButton.setOnClickListener(null);
    locationButton = null;
    microphoneButton.setOnClickListener(null);
    microphoneButton = null;
    storageButton.setOnClickListener(null);
    storageButton = null;
  }
}
