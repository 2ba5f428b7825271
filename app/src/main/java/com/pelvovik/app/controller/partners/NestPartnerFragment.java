/*
 * Lists the cameras returned by NestPartnerService in a single horizontal row and lets the user
 * toggle each camera's streaming. onCreate injects the service, onCreateView binds views and
 * builds the adapter, and onResume fetches the camera list every time the fragment resumes.
 * onPause cancels pending Rx requests by dropping the shared CompositeSubscription, which
 * getSubscriptions recreates on demand. Rx results arrive on the main thread so observers can
 * touch views, while a toggle that fails with a 307 is resent through NetworkManager's Volley
 * queue outside that subscription set.
 */
package com.pelvovik.app.controller.partners;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelvovik.app.R;
import com.pelvovik.app.adapters.NestCamerasAdapter;
import com.pelvovik.app.application.PelvovikApplication;
import com.pelvovik.app.model.partners.nest.NestCam;
import com.pelvovik.app.model.partners.nest.NestPartnerService;
import com.pelvovik.app.networking.NetworkManager;
import com.pelvovik.app.util.SkyLog;
import com.pelvovik.app.views.ActivityIndicator;
import com.pelvovik.app.views.holders.NestCamViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import retrofit2.adapter.rxjava.HttpException;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class NestPartnerFragment extends Fragment {
	@BindView(R.id.no_nest_cams_text_view) TextView mNoNestCamsTextView;
	@BindView(R.id.cameras_recycler_view) RecyclerView mCamerasRecyclerView;
	@BindView(R.id.activity_indicator) ActivityIndicator mActivityIndicator;

	@Inject NestPartnerService partnerService;

	/**
	 * Shared by the tap handler and onResume: onResume replaces its nestCams list, and toggles
	 * update single cameras in it.
	 */
	NestCamerasAdapter camerasAdapter;
	private StaggeredGridLayoutManager layoutManager;

	private CompositeSubscription subscriptions;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Injection must happen here, before onCreateView and onResume read partnerService.
		super.onCreate(savedInstanceState);

		((PelvovikApplication) getActivity().getApplication()).applicationComponent.inject(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.view_nest_cameras, container, false);
		ButterKnife.bind(this, view);

		// Init the grid layout manager for the recycler view.
		layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
		layoutManager.invalidateSpanAssignments();

		// Initialize the cameras adapter; selecting a camera toggles its streaming state.
		camerasAdapter = new NestCamerasAdapter(getActivity(), new NestCamerasAdapter.OnCameraSelectedListener() {
			@Override
			public void onCameraSelected(final NestCam cam, final NestCamViewHolder holder) {
				// Taps are ignored, with no indicator shown, when the account is not authenticated
				// or the camera is offline.
				if (partnerService.isAuthenticated() && cam.isOnline()) {
					final String id = cam.getId();
					// The state is captured before the request so completion can flip it: for
					// example, a camera streaming true sends false and is set to false on success.
					final boolean streaming = cam.isStreaming();
					getSubscriptions().add(partnerService
						.updateCameraStreaming(partnerService.getAccessToken(), id, !streaming)
						.subscribeOn(Schedulers.io())
						.unsubscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(new Observer() {
							// Only completion matters here; emitted values are ignored.
							@Override
							public void onNext(Object withRedirectUrl) {}

							@Override
							public void onCompleted() {
								// Success!
								holder.hideActivityIndicator();
								cam.setStreaming(!streaming);
								camerasAdapter.updateCamera(cam);
							}

							@Override
							public void onError(Throwable error) {
								// A 307 redirect is retried against the redirect location.
								final HttpException httpException;
								if (error instanceof HttpException) {
									httpException = (HttpException) error;
								} else {
									httpException = null;
								}
								// Any error other than a 307 only hides the cell's indicator and
								// leaves the camera state unchanged.
								if (httpException != null && httpException.code() == 307) {
									final String redirectUrl = httpException.response().headers().get("Location");
									// Auth and online state are checked again because they may
									// have changed while the first request was in flight.
									if (partnerService.isAuthenticated() && cam.isOnline()) {
										NetworkManager manager = NetworkManager.getInstance(getActivity());
										manager.requestListener = new NetworkManager.OnRequestListener() {
											@Override
											public void onSuccess(JsonElement response) {
												JsonObject pathnames = response.getAsJsonObject();
												// The new state comes from the server's is_streaming
												// field instead of being inferred locally.
												boolean updatedStreamingValue = pathnames.get("is_streaming").getAsBoolean();
												holder.hideActivityIndicator();
												cam.setStreaming(updatedStreamingValue);
												camerasAdapter.updateCamera(cam);
											}

											@Override
											public void onFailure() {
												holder.hideActivityIndicator();
											}
										};
										JsonObject params = new JsonObject();
										// cam has not been updated yet, so this still sends the
										// opposite of the captured state.
										params.addProperty("is_streaming", Boolean.valueOf(!cam.isStreaming()));
										Request request = new NetworkManager.JsonStringRequest(redirectUrl, params.toString(), manager, manager);
										// A 10000 ms timeout with zero retries and a backoff
										// multiplier of 1.0 means exactly one attempt.
										request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0F));
										request.setShouldCache(false);
										// This Volley request is not in subscriptions, so onPause
										// does not cancel it.
										NetworkManager.requestQueue.add(request);
									} else {
										holder.hideActivityIndicator();
									}
								} else {
									holder.hideActivityIndicator();
								}
							}
						}));
					// The cell's indicator is shown after subscribing, and each completion and
					// error branch above hides it again.
					holder.mActivityIndicator.setVisibility(View.VISIBLE);
					holder.mActivityIndicator.startAnimation();
				}
			}
		});
		mCamerasRecyclerView.setHasFixedSize(true);
		mCamerasRecyclerView.setAdapter(camerasAdapter);
		mCamerasRecyclerView.setLayoutManager(layoutManager);

		// Start the activity indicator by default.
		mActivityIndicator.setForegroundColor(Color.BLACK);
		// The fragment-level indicator spins from view creation, and onResume decides when to stop
		// it.
		mActivityIndicator.startAnimation();

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		if (partnerService.isAuthenticated()) {
			getSubscriptions().add(partnerService
				.getCameraList(partnerService.getAccessToken())
				.subscribeOn(Schedulers.io())
				.unsubscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer() {
					@Override
					public void onNext(Object result) {
						// Cameras sit under devices.cameras, keyed by camera ID, and structures
						// are keyed by structure ID.
						JsonObject response = (JsonObject) result;

						List<NestCam> cams = new ArrayList<>();
						Gson gson = new Gson();

						JsonObject camerasData = response.getAsJsonObject("devices").getAsJsonObject("cameras");
						JsonObject structs = response.getAsJsonObject("structures");
						// If either section is absent, the list stays empty and the no-cameras
						// text is shown.
						if (camerasData != null && structs != null) {
							for (Map.Entry<String, JsonElement> camEntry : camerasData.entrySet()) {
								JsonObject camData = camerasData.getAsJsonObject(camEntry.getKey());
								NestCam cam = gson.fromJson(camData, NestCam.class);
								// Each camera's structure is looked up by its structure identifier
								// to get a display name, and the map key becomes its ID. For
								// example, a cameras object with two keys yields two NestCam
								// entries, each named after its structure's name field.
								JsonObject nest = structs.getAsJsonObject(cam.getStructureIdentifier());
								cam.setStructureName(nest.get("name").getAsString());
								cam.setId(camEntry.getKey());
								cams.add(cam);
							}
						}

						// With no cameras, the adapter's previous list is kept but the recycler
						// view is hidden.
						if (cams.size() > 0) {
							camerasAdapter.nestCams.clear();
							camerasAdapter.nestCams.addAll(cams);
							// Notify the adapter's observers that the data changed.
							camerasAdapter.notifyDataSetChanged();
							mCamerasRecyclerView.setVisibility(View.VISIBLE);
							mNoNestCamsTextView.setVisibility(View.INVISIBLE);
						} else {
							mCamerasRecyclerView.setVisibility(View.INVISIBLE);
							mNoNestCamsTextView.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onCompleted() {
						// Success! Stop the activity indicator.
						mActivityIndicator.stopAnimation();
						mActivityIndicator.setVisibility(View.GONE);
					}

					@Override
					public void onError(Throwable error) {
						// Errors are only logged, so the previous list and view visibilities
						// remain as they were.
						mActivityIndicator.stopAnimation();
						mActivityIndicator.setVisibility(View.GONE);
						SkyLog.logException("Nest partners request failed: ", error);
					}
				}));

			// Start the activity indicator until the request completes.
			mActivityIndicator.startAnimation();
			mActivityIndicator.setVisibility(View.VISIBLE);
		} else {
			// Without authentication no request is made and the no-cameras text shows at once.
			mActivityIndicator.stopAnimation();
			mActivityIndicator.setVisibility(View.GONE);
			mNoNestCamsTextView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// Dispose of pending requests.
		if (subscriptions != null) {
			subscriptions.unsubscribe();
			// An unsubscribed CompositeSubscription immediately unsubscribes anything added later.
			// It is therefore discarded here, and getSubscriptions builds a fresh one on the next
			// resume or tap.
			subscriptions = null;
		}
	}

	/**
	 * Lazily creates the set that every Rx request in this fragment joins.
	 */
	CompositeSubscription getSubscriptions() {
		if (subscriptions == null) {
			subscriptions = new CompositeSubscription();
		}

		return subscriptions;
	}

}
