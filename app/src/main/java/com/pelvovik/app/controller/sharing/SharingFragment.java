/*
 * Shows two lists for one subscription: the people it is shared with, minus owner entries, and the
 * pending invitations. Row clicks, the add-person click and the end of a refresh go to the host,
 * which must implement SharingListener. onCreate reads the subscription id and onCreateView builds
 * both lists over empty adapters. Each onResume then starts one background load per list, and its
 * result arrives on the main thread to replace the adapter data or show an empty-list message. All
 * loads share one CompositeSubscription that onPause unsubscribes and drops, so loads still
 * running at pause deliver nothing to the views.
 */
package com.pelvovik.app.controller.sharing;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvovik.app.R;
import com.pelvovik.app.adapters.InvitationsAdapter;
import com.pelvovik.app.adapters.SharingAccessesAdapter;
import com.pelvovik.app.application.PelvovikApplication;
import com.pelvovik.app.model.sharing.Invitation;
import com.pelvovik.app.model.sharing.SharingAccess;
import com.pelvovik.app.model.sharing.SharingManager;
import com.pelvovik.app.util.PrivilegeType;
import com.pelvovik.app.util.SkyLog;
import com.pelvovik.app.views.listeners.InvitationClickListener;
import com.pelvovik.app.views.listeners.SharingAccessClickListener;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.observables.ConnectableObservable;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class SharingFragment extends Fragment {
  /**
   * Callbacks to the host context; onAttach rejects any host that does not implement them.
   */
  public interface SharingListener {
    void onInvitationClicked(Invitation invitation);
    void onSharingAccessClicked(SharingAccess sharingAccess);
    void onAddPersonClicked();
    void onDataLoaded();
  }

  /**
   * Stays null when the fragment has no arguments, and is passed as is to every SharingManager
   * call.
   */
  private String subscriptionId;
  private SharingListener listener;
  /**
   * Created lazily by getSubscriptions and set back to null in onPause, because an unsubscribed
   * CompositeSubscription at once unsubscribes anything added to it later.
   */
  private CompositeSubscription subscriptions;

  /**
   * Start as empty lists in onCreateView and are replaced, not filled, by each non-empty load
   * result.
   */
  List<SharingAccess> sharingAccesses;
  List<Invitation> invitations;

  @BindView(R.id.pb_currently_sharing) ProgressBar mCurrentlySharingProgressBar;
  @BindView(R.id.pb_invited) ProgressBar mInvitedProgressBar;
  /**
   * These bound fields point at the same RecyclerViews that onCreateView also looks up by id into
   * local variables.
   */
  @BindView(R.id.rv_sharing_current) RecyclerView mCurrentlySharingRecyclerView;
  @BindView(R.id.rv_sharing_invited) RecyclerView mInvitedRecyclerView;
  SharingAccessesAdapter sharingAccessesAdapter;
  InvitationsAdapter invitationsAdapter;
  View noSharingView;
  View noInvitedView;
  @Inject SharingManager sharingManager;

  /**
   * Stores the id under the SubscriptionId key that onCreate reads back; fragment arguments are
   * kept when the system recreates the fragment.
   */
  public static SharingFragment newInstance(String subscriptionId) {

    SharingFragment fragment = new SharingFragment();

    Bundle args = new Bundle();
    args.putString("SubscriptionId", subscriptionId);
    fragment.setArguments(args);

    return fragment;
  }

  /** Called when a fragment is first attached to its context.  */
  @Override public final void onAttach(Context context) {
    super.onAttach(context);
    // Makes the host's type a precondition, so later listener calls need no type check.
    if (context instanceof SharingListener) {
      this.listener = (SharingListener) context;
    } else {
      throw new ClassCastException("Instance of SharingListener required.");
    }
  }

  // injects dependencies and reads the subscription id from the arguments
  @Override public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ((PelvovikApplication) getActivity().getApplication())
        .applicationComponent
        .inject(this);

    Bundle bundle = getArguments();
    if (bundle != null) {
      subscriptionId = bundle.getString("SubscriptionId");
    }
  }

  // loads the shared accesses and the pending invitations
  @Override public final void onResume() {
    super.onResume();
    // onCreateView has already run, so the progress bars, adapters and empty-list views these
    // loads touch exist. A new load starts on every resume because onPause dropped the previous
    // ones.
    getSharingAccesses();

    getInvitations();
  }

  // drops all running subscriptions
  @Override public final void onPause() {
    super.onPause();
    // subscriptions is null when nothing was started since the last pause.
    if (subscriptions != null) {
      subscriptions.unsubscribe();
      subscriptions = null;
    }
  }

  /**
   * Returns the live composite, creating a new one after onPause has cleared it.
   */
  private CompositeSubscription getSubscriptions() {
    if (subscriptions == null) {
      subscriptions = new CompositeSubscription();
    }

    return subscriptions;
  }

  @Override public final void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
    super.onCreateOptionsMenu(menu, menuInflater);
  }

  // builds the view with the two lists and the add person button
  @Override public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View view = inflater.inflate(R.layout.fragment_sharing_list, null);

    // Fills the four @BindView fields that the load callbacks below read.
    ButterKnife.bind(this, view);

    // New empty lists on each view creation, handed to the adapters below before any load has run.
    sharingAccesses = new ArrayList<>();
    invitations = new ArrayList<>();
    View addPerson = view.findViewById(R.id.sharing_add_person);

    // Same ids as mCurrentlySharingRecyclerView and mInvitedRecyclerView, so both names reach the
    // same views.
    RecyclerView currentlySharing = (RecyclerView) view.findViewById(R.id.rv_sharing_current);
    RecyclerView invited = (RecyclerView) view.findViewById(R.id.rv_sharing_invited);
    noSharingView = view.findViewById(R.id.no_sharing_msg);
    noInvitedView = view.findViewById(R.id.no_invited_msg);

    // vertical divider between list rows
    DividerItemDecoration itemDecoration =
        new DividerItemDecoration(getContext(), 1);

    Drawable divider = ContextCompat.getDrawable(getActivity(),
        R.drawable.list_item_divider);
    // Fails at view creation instead of handing a null drawable to the decoration.
    if (divider == null) {
      throw new IllegalArgumentException("Drawable cannot be null.");
    }
    itemDecoration.setDrawable(divider);

    sharingAccessesAdapter = new SharingAccessesAdapter(getActivity(), sharingAccesses);
    // Row clicks reach the host through the listener captured in onAttach.
    sharingAccessesAdapter.clickListener = new SharingAccessClickListener(listener);
    // One decoration instance serves both lists.
    currentlySharing.addItemDecoration(itemDecoration);
    currentlySharing.setLayoutManager(new LinearLayoutManager(getContext()));
    // Tells RecyclerView that its own size does not depend on adapter contents, so item changes
    // need not relayout the list view itself.
    currentlySharing.setHasFixedSize(true);
    currentlySharing.setAdapter(sharingAccessesAdapter);

    invitationsAdapter = new InvitationsAdapter(getActivity(), invitations);
    invitationsAdapter.clickListener = new InvitationClickListener(listener);
    invited.addItemDecoration(itemDecoration);
    invited.setLayoutManager(new LinearLayoutManager(getContext()));
    invited.setHasFixedSize(true);
    invited.setAdapter(invitationsAdapter);

    addPerson.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        listener.onAddPersonClicked();
      }
    });

    return view;
  }

  /**
   * Runs on the main thread with the owner-free list. An empty list only swaps the RecyclerView
   * for no_sharing_msg and leaves the adapter's earlier items in place.
   */
  private Action1<List<SharingAccess>> accessesLoadedAction = new Action1<List<SharingAccess>>() {
    @Override public void call(List<SharingAccess> newAccesses) {

      mCurrentlySharingProgressBar.setVisibility(View.GONE);
      if (newAccesses.size() > 0) {
        sharingAccesses = newAccesses;
        sharingAccessesAdapter.setAccesses(sharingAccesses);
        noSharingView.setVisibility(View.GONE);
        mCurrentlySharingRecyclerView.setVisibility(View.VISIBLE);
      } else {
        mCurrentlySharingRecyclerView.setVisibility(View.GONE);
        noSharingView.setVisibility(View.VISIBLE);
      }
    }
  };

  /**
   * Same handling as accessesLoadedAction, except that a null list is also treated as empty.
   */
  private Action1<List<Invitation>> invitationsLoadedAction = new Action1<List<Invitation>>() {
    @Override public void call(List<Invitation> newInvitations) {

      mInvitedProgressBar.setVisibility(View.GONE);
      if (newInvitations != null && newInvitations.size() > 0) {
        invitations = newInvitations;
        invitationsAdapter.setInvitations(invitations);
        noInvitedView.setVisibility(View.GONE);
        mInvitedRecyclerView.setVisibility(View.VISIBLE);
      } else {
        mInvitedRecyclerView.setVisibility(View.GONE);
        noInvitedView.setVisibility(View.VISIBLE);
      }
    }
  };

  // loads the accesses of everyone except the owner
  private void getSharingAccesses() {

    String subId = subscriptionId;

    // Stays visible until the result or the error callback hides it.
    mCurrentlySharingProgressBar.setVisibility(View.VISIBLE);

    //get accesses
    getSubscriptions().add(
        sharingManager.getSharingAccesses(subId)
            .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap(new Func1<List<SharingAccess>, Observable<SharingAccess>>() {
              // Splits the list into single accesses so the filter can test each one; because of
              // the observeOn above, this and the filter run on the main thread.
              @Override public Observable<SharingAccess> call(List<SharingAccess> sharingAccesses) {
                return Observable.from(sharingAccesses);
              }
            })
            .filter(new Func1<SharingAccess, Boolean>() {
              // Drops owner entries. Example: if three accesses load and one has an acl equal to
              // PrivilegeType.OWNER.scope, toList gathers the other two once the source completes,
              // and accessesLoadedAction receives a list of two.
              @Override public Boolean call(SharingAccess access) {
                return !access.getAcl().equals(PrivilegeType.OWNER.scope);
              }
            })
            .toList()
            .subscribe(accessesLoadedAction, new Action1<Throwable>() {
              // On error only the progress bar is hidden and the exception logged; the list and
              // its empty message keep their previous visibility.
              @Override public void call(Throwable throwable) {
                mCurrentlySharingProgressBar.setVisibility(View.GONE);
                SkyLog.logException(throwable.getMessage(), throwable);
              }
            })
    );
  }

  // loads the pending invitations
  private void getInvitations() {

    String subId = subscriptionId;

    mInvitedProgressBar.setVisibility(View.VISIBLE);

    //get invitations
    getSubscriptions().add(
        sharingManager.getInvitations(subId)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(invitationsLoadedAction, new Action1<Throwable>() {
              @Override public void call(Throwable throwable) {
                mInvitedProgressBar.setVisibility(View.GONE);
                SkyLog.logException(throwable.getMessage(), throwable);
              }
            })
    );
  }

  // reloads both lists and tells the listener once both have arrived
  public void refresh() {
    //get accesses
    ConnectableObservable<List<SharingAccess>> publishedAccesses =
        sharingManager.getSharingAccesses(subscriptionId)
          .subscribeOn(Schedulers.io())
          .unsubscribeOn(Schedulers.io()).publish();

    // Each request was made a ConnectableObservable with publish, so this subscriber and the zip
    // below share one request per list instead of starting one each. Nothing runs until connect at
    // the end.
    getSubscriptions().add(
        publishedAccesses
          .observeOn(AndroidSchedulers.mainThread())
          .flatMap(new Func1<List<SharingAccess>, Observable<SharingAccess>>() {
            @Override public Observable<SharingAccess> call(List<SharingAccess> sharingAccesses) {
              return Observable.from(sharingAccesses);
            }
          })
          .filter(new Func1<SharingAccess, Boolean>() {
            @Override public Boolean call(SharingAccess access) {
              return !access.getAcl().equals(PrivilegeType.OWNER.scope);
            }
          })
          .toList()
          .subscribe(new Action1<List<SharingAccess>>() {
            @Override public void call(List<SharingAccess> accesses) {
              // Unlike the onResume path, refresh touches no progress bar and also calls
              // notifyDataSetChanged after setAccesses.
              if (!accesses.isEmpty()) {
                sharingAccesses = accesses;
                sharingAccessesAdapter.setAccesses(sharingAccesses);
                sharingAccessesAdapter.notifyDataSetChanged();
                noSharingView.setVisibility(View.GONE);
                mCurrentlySharingRecyclerView.setVisibility(View.VISIBLE);
              } else {
                mCurrentlySharingRecyclerView.setVisibility(View.GONE);
                noSharingView.setVisibility(View.VISIBLE);
              }
            }
          }, new Action1<Throwable>() {
            // Errors are only logged, and the views stay as they were.
            @Override public void call(Throwable throwable) {
              SkyLog.logException(throwable.getMessage(), throwable);
            }
          })
    );

    //get invitations
    ConnectableObservable<List<Invitation>> publishedInvitations =
        sharingManager.getInvitations(subscriptionId)
        .subscribeOn(Schedulers.io())
        .unsubscribeOn(Schedulers.io()).publish();

    getSubscriptions().add(
        publishedInvitations
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<List<Invitation>>() {
              @Override public void call(List<Invitation> invitationsArray) {
                // An empty invitation list shows no_invited_msg and keeps the adapter's earlier
                // items.
                if (!invitationsArray.isEmpty()) {
                  invitations = invitationsArray;
                  invitationsAdapter.setInvitations(invitations);
                  invitationsAdapter.notifyDataSetChanged();
                  noInvitedView.setVisibility(View.GONE);
                  mInvitedRecyclerView.setVisibility(View.VISIBLE);
                } else {
                  mInvitedRecyclerView.setVisibility(View.GONE);
                  noInvitedView.setVisibility(View.VISIBLE);
                }
              }
            }, new Action1<Throwable>() {
              @Override public void call(Throwable throwable) {
                SkyLog.logException(throwable.getMessage(), throwable);
              }
            })
    );

    // zip pairs the first emission of each published stream, so with one list per request it fires
    // once, after both lists arrive. Its null result carries no data and only marks that both are
    // done.
    getSubscriptions().add(
        Observable.zip(publishedAccesses, publishedInvitations, new Func2<List<SharingAccess>,
            List<Invitation>, Object>() {
          @Override public final Object call(List<SharingAccess> accesses,
              List<Invitation> invitationsArray) {
            return null;
          }
        })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<Object>() {
              @Override public void call(Object aVoid) {
                listener.onDataLoaded();
              }
            }, new Action1<Throwable>() {
              // If either request fails, zip fails too, and onDataLoaded is still called, so the
              // host hears back on success and on failure.
              @Override public void call(Throwable throwable) {
                SkyLog.logException(throwable.getMessage(), throwable);
                listener.onDataLoaded();
              }
            })
    );

    // connect starts the requests, so it must come after all three subscribers have attached or an
    // early emission could be missed. The connection subscriptions go into the composite so
    // onPause also cancels the requests.
    getSubscriptions().add(publishedAccesses.connect());
    getSubscriptions().add(publishedInvitations.connect());
  }
}
