/*
 * ButterKnife binding for CallActivity. The landscape and portrait variants of the hang-up, mic
 * and snapshot controls, plus the permission warning and partners views, are each wired to an
 * activity method. Both variants must exist in the inflated source, because every lookup is
 * required. Mic buttons take both a click listener and a touch listener, and unbind removes both.
 */
package com.pelvovik.app.controller;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvovik.app.R;

public final class CallActivity_ViewBinding implements Unbinder {
    private CallActivity target;

    private View firstHangUpButton;

    private View secondHangUpButton;

    private View firstMicButton;

    private View secondMicButton;

    private View firstSnapshotButton;

    private View secondSnapshotButton;

    private View permissionWarningView;

    private View partnersButton;

    /**
     * The lint suppression covers touch listeners set on mic views without calling performClick.
     */
    @SuppressLint("ClickableViewAccessibility")
    public CallActivity_ViewBinding(CallActivity target, View source) {
        this.target = target;

        View view;
        // Landscape and portrait hang-up buttons both route to hangUpCall$app_prodRelease, so
        // whichever layout is showing behaves the same.
        view = Utils.findRequiredView(source, R.id.landHangUpButton, "method 'hangUpCall$app_prodRelease'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.hangUpCall$app_prodRelease();
            }
        });
        firstHangUpButton = view;
        view = Utils.findRequiredView(source, R.id.portHangUpButton, "method 'hangUpCall$app_prodRelease'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.hangUpCall$app_prodRelease();
            }
        });
        secondHangUpButton = view;
        view = Utils.findRequiredView(source, R.id.landMicButton,
                "method 'requestMicPermission$app_prodRelease' and method 'pushToTalk'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.requestMicPermission$app_prodRelease();
            }
        });
        // The touch listener sees each MotionEvent before the view's own click handling. If
        // pushToTalk returns true the event is consumed, and the click listener, and so
        // requestMicPermission$app_prodRelease, does not fire for that gesture.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View p0, MotionEvent p1) {
                return target.pushToTalk(p1);
            }
        });
        firstMicButton = view;
        view = Utils.findRequiredView(source, R.id.portMicButton,
                "method 'requestMicPermission$app_prodRelease' and method 'pushToTalk'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.requestMicPermission$app_prodRelease();
            }
        });
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View p0, MotionEvent p1) {
                return target.pushToTalk(p1);
            }
        });
        secondMicButton = view;
        view = Utils.findRequiredView(source, R.id.landSnapshotButton, "method 'takeSnapshot$app_prodRelease'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.takeSnapshot$app_prodRelease();
            }
        });
        firstSnapshotButton = view;
        view = Utils.findRequiredView(source, R.id.portSnapshotButton, "method 'takeSnapshot$app_prodRelease'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.takeSnapshot$app_prodRelease();
            }
        });
        secondSnapshotButton = view;
        // Taps on the permission warning go to onPermissionWarningViewClick$app_prodRelease, a
        // handler apart from the mic permission request.
        view = Utils.findRequiredView(source, R.id.permissionWarningView, "method 'onPermissionWarningViewClick$app_prodRelease'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPermissionWarningViewClick$app_prodRelease();
            }
        });
        permissionWarningView = view;
        view = Utils.findRequiredView(source, R.id.partnersButton, "method 'onPartnersButtonClick$app_prodRelease'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPartnersButtonClick$app_prodRelease();
            }
        });
        partnersButton = view;
    }

    @Override
    public final void unbind() {
        // A second unbind throws; target is cleared first so no callback can reach the activity
        // afterwards.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target = null;

        firstHangUpButton.setOnClickListener(null);
        firstHangUpButton = null;
        secondHangUpButton.setOnClickListener(null);
        secondHangUpButton = null;
        // Mic buttons also drop their touch listener; otherwise pushToTalk could still be reached
        // after unbinding.
        firstMicButton.setOnClickListener(null);
        firstMicButton.setOnTouchListener(null);
        firstMicButton = null;
        secondMicButton.setOnClickListener(null);
        secondMicButton.setOnTouchListener(null);
        secondMicButton = null;
        firstSnapshotButton.setOnClickListener(null);
        firstSnapshotButton = null;
        secondSnapshotButton.setOnClickListener(null);
        secondSnapshotButton = null;
        permissionWarningView.setOnClickListener(null);
        permissionWarningView = null;
        partnersButton.setOnClickListener(null);
        partnersButton = null;
    }
}
