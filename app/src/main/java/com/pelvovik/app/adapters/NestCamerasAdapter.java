/*
 * Lists the linked Nest cameras with a status per row: an offline label, a not-streaming warning,
 * or neither. Rows come from the public nestCams list, which the owner fills and notifies about.
 * updateCamera swaps one camera in place by id. A tap passes both the camera and its view holder
 * to the listener, so the caller can work on that row's views.
 */
package com.pelvovik.app.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvovik.app.R;
import com.pelvovik.app.model.partners.nest.NestCam;
import com.pelvovik.app.views.holders.NestCamViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The Nest cameras of the linked account. The owner fills nestCams and notifies; an offline
 * camera shows the offline label, an online camera that is not streaming shows the warning icon.
 */
public class NestCamerasAdapter extends RecyclerView.Adapter<NestCamViewHolder> {

    public interface OnCameraSelectedListener {
        void onCameraSelected(NestCam cam, NestCamViewHolder holder);
    }

    /**
     * Public and mutable: whoever changes it must call a notify method, or the RecyclerView keeps
     * showing stale rows.
     */
    public List<NestCam> nestCams = new ArrayList<>();

    private final Context context;
    private final OnCameraSelectedListener listener;

    public NestCamerasAdapter(Context context, OnCameraSelectedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Replaces the camera with the same id and redraws its row.
     */
    public void updateCamera(NestCam cam) {
        // Linear search by id. A camera whose id is not in the list is dropped, not added, and
        // nothing is redrawn.
        for (int i = 0; i < nestCams.size(); i++) {
            if (nestCams.get(i).getId().equals(cam.getId())) {
                nestCams.set(i, cam);
                notifyItemChanged(i);
                return;
            }
        }
    }

    @Override
    public NestCamViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NestCamViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_nest_camera, parent, false));
    }

    @Override
    public void onBindViewHolder(final NestCamViewHolder holder, int position) {
        final NestCam cam = nestCams.get(position);
        holder.mCameraNameTextView.setText(cam.getName());
        // Status cases: offline shows the label and never the warning; online and streaming shows
        // neither; online but not streaming shows only the warning.
        holder.mOfflineTextView.setText(R.string.offline);
        holder.mOfflineTextView.setVisibility(cam.isOnline() ? View.GONE : View.VISIBLE);
        holder.mWarningImageView.setVisibility(cam.isOnline() && !cam.isStreaming() ? View.VISIBLE : View.GONE);
        holder.mRootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCameraSelected(cam, holder);
            }
        });
    }

    @Override
    public int getItemCount() {
        return nestCams.size();
    }
}
