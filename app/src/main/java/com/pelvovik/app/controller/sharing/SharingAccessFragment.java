/*
 * Shows one sharing entry, lets the user switch its privilege between the basic and read scopes,
 * and lets them remove the sharing. newInstance puts the entry into the arguments, and onCreate
 * injects the manager and unwraps the entry. onCreateView needs both of these before it builds the
 * switch, the remove button and the label. Each server call runs on the io scheduler and reports
 * back on the main thread with a snackbar. Each call is also held in a lazily created composite
 * subscription that onPause cancels and discards.
 */
package com.pelvovik.app.controller.sharing;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelvovik.app.R;
import com.pelvovik.app.application.PelvovikApplication;
import com.pelvovik.app.model.sharing.SharingAccess;
import com.pelvovik.app.model.sharing.SharingManager;
import com.pelvovik.app.util.PrivilegeType;

import javax.inject.Inject;

import org.parceler.Parcels;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class SharingAccessFragment extends Fragment {

    /**
     * The entry travels through the fragment arguments under the key "SharingAccess", so onCreate
     * can read it back, also when the system recreates the fragment.
     */
    public static SharingAccessFragment newInstance(SharingAccess sharingAccess) {
        SharingAccessFragment f = new SharingAccessFragment();
        Bundle args = new Bundle();
        args.putParcelable("SharingAccess", Parcels.wrap(sharingAccess));
        f.setArguments(args);
        return f;
    }

    @Inject
    SharingManager sharingManager;

    SharingAccess sharingAccess;

    /**
     * Set only while the failure handler resets the switch, so the listener ignores that change
     * made from code instead of sending another update.
     */
    private boolean revertingPrivilege;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((PelvovikApplication) getActivity().getApplication()).applicationComponent.inject(this);
        // onCreateView reads sharingAccess without a check, so the fragment must be built through
        // newInstance.
        if (getArguments() != null) {
            sharingAccess = Parcels.unwrap(getArguments().getParcelable("SharingAccess"));
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sharing_access, container, false);
        final Switch sharePrivilege = (Switch) view.findViewById(R.id.sharing_privilege_switch);
        // Checked means the basic scope; any other acl, compared without regard to case, shows as
        // unchecked.
        sharePrivilege.setChecked(sharingAccess.getAcl().equalsIgnoreCase(PrivilegeType.BASIC.scope));

        sharePrivilege.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (revertingPrivilege) {
                return;
            }
            // The acl is changed on the local entry before the call, and the old value is kept so
            // the failure handler can restore it. For example, unchecking sends the read scope; on
            // error the acl goes back to basic and the switch is checked again.
            String newPrivilege = isChecked ? PrivilegeType.BASIC.scope : PrivilegeType.READ.scope;
            final String oldPrivilege = sharingAccess.getAcl();
            sharingAccess.setAcl(newPrivilege);
            getSubscriptions().add(sharingManager.updatePrivileges(sharingAccess)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            (JsonObject session) -> {
                                if (session != null) {
                                    Snackbar.make(getView(), String.format(getString(R.string.privilege_updated), String.format("%1s %2s", sharingAccess.getUser().getFirstName().trim(), sharingAccess.getUser().getLastName().trim())), Snackbar.LENGTH_SHORT).show();
                                }
                            },
                            throwable -> {
                                sharingAccess.setAcl(oldPrivilege);
                                // The flag wraps setChecked because that call fires this listener
                                // at once; without it the revert would send a second update.
                                revertingPrivilege = true;
                                sharePrivilege.setChecked(!isChecked);
                                revertingPrivilege = false;
                                Snackbar.make(getView(), String.format(getString(R.string.privilege_update_failed), String.format("%1s %2s", sharingAccess.getUser().getFirstName().trim(), sharingAccess.getUser().getLastName().trim())), Snackbar.LENGTH_SHORT).show();
                                throwable.printStackTrace();
                            }
                    ));
        });

        // Removal sends the device's unique identifier and the entry id. Only a snackbar reports
        // the outcome; the views and the entry are left as they are.
        view.findViewById(R.id.remove_sharing).setOnClickListener(v -> {
                getSubscriptions().add(sharingManager.removeSharingAccess(sharingAccess.getDevice().getUniqueIdentifier(), sharingAccess.getId())
                        .subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                (JsonObject session) -> {
                                    if (session != null) {
                                        Snackbar.make(getView(), String.format(getString(R.string.sharing_removed), String.format("%1s %2s", sharingAccess.getUser().getFirstName().trim(), sharingAccess.getUser().getLastName().trim())), Snackbar.LENGTH_SHORT).show();
                                    }
                                },
                                throwable -> {
                                    Snackbar.make(getView(), String.format(getString(R.string.sharing_remove_failed), String.format("%1s %2s", sharingAccess.getUser().getFirstName().trim(), sharingAccess.getUser().getLastName().trim())), Snackbar.LENGTH_SHORT).show();
                                    throwable.printStackTrace();
                                }
                        ));
                }
        );
        TextView sharingText = (TextView) view.findViewById(R.id.tv_currently_sharing);
        sharingText.setText(getString(R.string.currently_sharing_with, sharingAccess.getUser().getFirstName().trim(), sharingAccess.getUser().getLastName().trim()));

        return view;
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Unsubscribing cancels pending calls so their handlers do not touch views after the
        // pause. Nulling the field lets getSubscriptions build a fresh set, because an
        // unsubscribed CompositeSubscription cancels anything added to it later.
        if (subscriptions != null) {
            subscriptions.unsubscribe();
            subscriptions = null;
        }
    }


    private CompositeSubscription subscriptions;

    /**
     * Get the lazily initialized {@link CompositeSubscription}.
     *
     * @return {@link CompositeSubscription}.
     */
    final CompositeSubscription getSubscriptions() {
        if (subscriptions == null) {
            subscriptions = new CompositeSubscription();
        }
        return subscriptions;
    }

}
