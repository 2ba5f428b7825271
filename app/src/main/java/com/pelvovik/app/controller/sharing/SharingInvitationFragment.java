/*
 * Shows one pending invitation and lets the user resend or cancel it for a given subscription.
 * newInstance packs the invitation and subscription id into arguments, and onCreate injects
 * SharingManager and unpacks them. onCreateView wires two buttons; each click starts a background
 * request and reports its outcome in a Snackbar on the main thread. A confirmed cancel also
 * triggers the activity's back navigation. Requests share one CompositeSubscription that onPause
 * unsubscribes and drops, so a request still running at pause shows no Snackbar.
 */
package com.pelvovik.app.controller.sharing;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelvovik.app.R;
import com.pelvovik.app.application.PelvovikApplication;
import com.pelvovik.app.model.sharing.Invitation;
import com.pelvovik.app.model.sharing.SharingManager;

import javax.inject.Inject;

import org.parceler.Parcels;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class SharingInvitationFragment extends Fragment {

  /**
   * Null if the fragment has no arguments, yet onCreateView reads its email, so the fragment is
   * meant to be built through newInstance.
   */
  Invitation invitation;
  private String subscriptionId;
  private CompositeSubscription subscriptions;

  @Inject SharingManager sharingManager;

  /**
   * The invitation is wrapped with Parceler so it fits in the Bundle; onCreate unwraps it under
   * the same key.
   */
  public static SharingInvitationFragment newInstance(Invitation invitation,
      String subscriptionId) {

    SharingInvitationFragment fragment = new SharingInvitationFragment();

    Bundle arguments = new Bundle();
    arguments.putParcelable("SharingInvitation",
        Parcels.wrap(invitation));
    arguments.putString("SubscriptionId", subscriptionId);

    fragment.setArguments(arguments);

    return fragment;
  }

  // injects dependencies and reads the invitation and subscription id from the arguments
  @Override public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ((PelvovikApplication) getActivity().getApplication())
            .applicationComponent
            .inject(this);

    Bundle bundle = getArguments();
    if (bundle != null) {
      invitation = Parcels.unwrap(bundle.getParcelable(
          "SharingInvitation"));
      subscriptionId = bundle.getString("SubscriptionId");
    }
  }

  // builds the view with the resend and cancel actions
  @Override public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View view = inflater.inflate(R.layout.fragment_invitation, container, false);
    TextView inviteText = (TextView) view.findViewById(R.id.invited_user_text);
    // The label is the invitation's email, a space, then the account_invitation text.
    inviteText.setText(String.format("%1s %2s",
        invitation.getEmail(), getResources().getString(R.string.account_invitation)));

    view.findViewById(R.id.resend_invitation).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Each click adds a new request, so repeated taps send repeated resends.
        getSubscriptions().add(
                sharingManager.resendInvitation(subscriptionId, invitation)
                        .subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<JsonObject>() {
                          @Override
                          public void onCompleted() {

                          }

                          @Override
                          public void onError(Throwable e) {
                            // Shows the failure with the email formatted into the message;
                            // printStackTrace writes the trace to standard error.
                            Snackbar.make(getView(), String.format(getString(R.string.snackbar_invitation_resent_fail), invitation.getEmail()), Snackbar.LENGTH_SHORT).show();
                            e.printStackTrace();
                          }

                          @Override
                          public void onNext(JsonObject jsonObject) {
                            // Success is shown only for a non-null JSON reply; a null reply passes
                            // silently.
                            if (jsonObject != null) {
                              Snackbar.make(getView(), String.format(getString(R.string.snackbar_invitation_resent), invitation.getEmail()), Snackbar.LENGTH_SHORT).show();
                            }
                          }
                        })
        );
      }
    });

    view.findViewById(R.id.cancel_invitation).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        getSubscriptions().add(
                sharingManager.cancelInvitation(subscriptionId, invitation)
                        .subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<JsonObject>() {
                          @Override
                          public void onCompleted() {

                          }

                          @Override
                          public void onError(Throwable e) {
                            Snackbar.make(getView(), String.format(getString(R.string.snackbar_invitation_canceled_fail), invitation.getEmail()), Snackbar.LENGTH_SHORT).show();
                            e.printStackTrace();
                          }

                          @Override
                          public void onNext(JsonObject jsonObject) {
                            if (jsonObject != null) {
                              Snackbar.make(getView(), String.format(getString(R.string.snackbar_invitation_canceled), invitation.getEmail()), Snackbar.LENGTH_SHORT).show();
                              // After a confirmed cancel the screen is left through the activity's
                              // back handling.
                              getActivity().onBackPressed();
                            }
                          }
                        })
        );
      }
    });

    return view;
  }

  // drops all running subscriptions
  @Override public final void onPause() {
    super.onPause();
    if (subscriptions != null) {
      subscriptions.unsubscribe();
      subscriptions = null;
    }
  }

  /**
   * Creates a fresh composite after onPause, since an unsubscribed one would at once cancel
   * anything added to it.
   */
  private CompositeSubscription getSubscriptions() {
    if (subscriptions == null) {
      subscriptions = new CompositeSubscription();
    }

    return subscriptions;
  }
}
