/*
 * Shows the partners available on this device in a list and forwards a tapped partner to the
 * OnPartnerSelectedListener, if one is set. The list is built once per view creation. The Nest
 * entry appears when the injected service reports an authenticated account, and the Kevo entry
 * when isKevoInstalled finds its package.
 */
package com.pelvovik.app.controller.partners;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvovik.app.R;
import com.pelvovik.app.adapters.PartnersAdapter;
import com.pelvovik.app.application.PelvovikApplication;
import com.pelvovik.app.model.partners.nest.NestPartnerService;
import com.pelvovik.app.views.SkyLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class PartnersFragment extends Fragment {
	@BindView(R.id.partners_recycler_view) RecyclerView mPartnersRecyclerView;

	@Inject NestPartnerService partnerService;

	/**
	 * Read at tap time, so setListener may be called before or after the view exists; while it is
	 * null, taps are dropped.
	 */
	OnPartnerSelectedListener listener;

	public void setListener(OnPartnerSelectedListener listener) {
		this.listener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		((PelvovikApplication) getActivity().getApplication()).applicationComponent.inject(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.view_interactive_links, container, false);
		ButterKnife.bind(this, view);

		SkyLinearLayoutManager layoutManager = new SkyLinearLayoutManager(getContext());

		// Determine which partners are available and installed.
		List<PartnersAdapter.Partner> partnerList = new ArrayList<>();

		// Include Nest if the Nest account is authenticated.
		if (partnerService != null && partnerService.isAuthenticated()) {
			partnerList.add(PartnersAdapter.Partner.Nest);
		}

		// Include Kevo if it is installed on this device.
		if (isKevoInstalled(getActivity())) {
			partnerList.add(PartnersAdapter.Partner.Kevo);
		}

		// With no partners, the adapter and layout manager are never attached and the list stays
		// empty.
		if (partnerList.size() > 0) {
			PartnersAdapter partnersAdapter = new PartnersAdapter(getActivity(), partnerList, new PartnersAdapter.OnPartnerSelectedListener() {
				@Override
				public void onPartnerSelected(PartnersAdapter.Partner partner) {
					if (listener != null) listener.onPartnerSelected(partner);
				}
			});
			mPartnersRecyclerView.setHasFixedSize(true);
			mPartnersRecyclerView.setAdapter(partnersAdapter);
			mPartnersRecyclerView.setLayoutManager(layoutManager);
		}

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * getPackageInfo throws NameNotFoundException when the package is absent, which becomes false.
	 * A null context, as from a detached fragment's getActivity, also gives false.
	 */
	private static boolean isKevoInstalled(Context context) {
		boolean installed;
		if (context != null) {
			PackageManager pm = context.getPackageManager();
			try {
				pm.getPackageInfo("com.unikey.kevo", PackageManager.GET_ACTIVITIES);
				installed = true;
			} catch (PackageManager.NameNotFoundException e) {
				installed = false;
			}
		} else {
			installed = false;
		}
		return installed;
	}

	public interface OnPartnerSelectedListener {
		void onPartnerSelected(PartnersAdapter.Partner partner);
	}
}
