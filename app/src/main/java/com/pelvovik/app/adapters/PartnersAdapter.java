/*
 * Shows a list of partner integrations, drawing each row with the icon and name that belong to its
 * Partner value. The list is stored as passed and there is no setter, so rows only change if the
 * owner mutates that list and the adapter is notified. A tap reports the Partner value, not a
 * position, so the listener does not depend on row order.
 */
package com.pelvovik.app.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvovik.app.R;
import com.pelvovik.app.views.holders.PartnerViewHolder;

import java.util.List;

/**
 * One row per linked partner, in list order; a tap reports the row's partner to the listener.
 */
public class PartnersAdapter extends RecyclerView.Adapter<PartnerViewHolder> {

    /**
     * The integrations a row can stand for; the order here has no effect on row order, which comes
     * from the list.
     */
    public enum Partner {
        Nest, Kevo
    }

    public interface OnPartnerSelectedListener {
        void onPartnerSelected(Partner partner);
    }

    private final Context context;
    private final List<Partner> partners;
    private final OnPartnerSelectedListener listener;

    public PartnersAdapter(Context context, List<Partner> partners, OnPartnerSelectedListener listener) {
        this.context = context;
        this.partners = partners;
        this.listener = listener;
    }

    @Override
    public PartnerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PartnerViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_partner, parent, false));
    }

    @Override
    public void onBindViewHolder(PartnerViewHolder holder, int position) {
        final Partner partner = partners.get(position);
        if (partner == Partner.Nest) {
            holder.mPartnerImageView.setImageResource(R.drawable.ic_account_nest_icon);
            holder.mPartnerNameTextView.setText(R.string.settings_account_nest_thermostat);
        } else {
            // Every value other than Nest lands in this branch, so any further Partner value would
            // be drawn with the Kevo icon and name.
            holder.mPartnerImageView.setImageResource(R.drawable.ic_account_kevo);
            holder.mPartnerNameTextView.setText(R.string.kevo_title);
        }
        holder.mRootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPartnerSelected(partner);
            }
        });
    }

    @Override
    public int getItemCount() {
        return partners.size();
    }
}
