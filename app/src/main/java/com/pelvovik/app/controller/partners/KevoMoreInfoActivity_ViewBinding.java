/*
 * Connects KevoMoreInfoActivity to its layout. The constructor finds the toolbar by id into
 * mToolbar and makes the right toolbar button call finishActivity through a debouncing listener.
 * unbind clears the field and listener, and throws if called a second time.
 */
package com.pelvovik.app.controller.partners;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvovik.app.R;

public class KevoMoreInfoActivity_ViewBinding implements Unbinder {
  private KevoMoreInfoActivity target;

  private View rightIconView;

  public KevoMoreInfoActivity_ViewBinding(final KevoMoreInfoActivity target, View source) {
    this.target = target;

    View view;
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.app_toolbar, "field 'mToolbar'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.button_right_icon, "method 'finishActivity'");
    rightIconView = view;
    // The debouncing listener drops rapid repeat taps, so one burst of taps triggers a single
    // finish.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.finishActivity();
      }
    });
  }

  @Override
  public void unbind() {
    KevoMoreInfoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;

    rightIconView.setOnClickListener(null);
    rightIconView = null;
  }
}
