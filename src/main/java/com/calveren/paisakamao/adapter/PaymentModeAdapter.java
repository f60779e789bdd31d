/*
 * Lists payment modes as rows that show each account name, with three shimmer placeholder rows
 * until stopShimmer is called. isShimmer decides both the row count and the view type, so the rows
 * are either all placeholders or all real items, never a mix. Unlike the other list adapters,
 * there is no end-of-list row. A tap on an item row passes that row's PaymentModeModel to the
 * listener.
 */
package com.calveren.paisakamao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calveren.paisakamao.R;
import com.calveren.paisakamao.model.PaymentModeModel;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.List;

public class PaymentModeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SHIMMER = 1;
    private static final int SHIMMER_ITEM_NUMBER = 3;

    private boolean isShimmer = true;
    final private OnClickListener listener;
    Context context;
    /**
     * Read on every count, bind and click, so after a change the caller must notify the adapter,
     * for example through the shimmer toggles.
     */
    List<PaymentModeModel> dataArrayList;

    public PaymentModeAdapter(Context context, List<PaymentModeModel> dataArrayList, OnClickListener listener) {
        this.context = context;
        this.dataArrayList = dataArrayList;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == TYPE_SHIMMER) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_shimmer_payment_mode, viewGroup, false);
            return new PaymentModeAdapter.ShimmerViewHolder(v);
        } else {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_row_payment_mode, viewGroup, false);
            return new PaymentModeAdapter.ItemViewHolder(v);
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof PaymentModeAdapter.ItemViewHolder) {
            ItemViewHolder holder = (ItemViewHolder) viewHolder;
            PaymentModeModel model = dataArrayList.get(position);
            holder.titleTv.setText(model.getAccountName());

            // The position is read at tap time so it matches the current item after list changes;
            // NO_POSITION taps, from rows being removed or waiting for layout, are ignored.
            holder.itemView.setOnClickListener(v -> {
                int adapterPosition = viewHolder.getBindingAdapterPosition();
                if (adapterPosition != RecyclerView.NO_POSITION && listener != null) {
                    listener.onClick(dataArrayList.get(adapterPosition));
                }
            });

        } else if (viewHolder instanceof PaymentModeAdapter.ShimmerViewHolder) {
            PaymentModeAdapter.ShimmerViewHolder shimmerHolder = (PaymentModeAdapter.ShimmerViewHolder) viewHolder;
            // Started on each bind and stopped in onViewRecycled, so only placeholder rows that
            // are on screen animate.
            shimmerHolder.shimmerFrameLayout.startShimmer();
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof PaymentModeAdapter.ShimmerViewHolder) {
            ((PaymentModeAdapter.ShimmerViewHolder) holder).shimmerFrameLayout.stopShimmer();
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (isShimmer) {
            return TYPE_SHIMMER;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public int getItemCount() {
        if (isShimmer) {
            // Three placeholder rows appear regardless of the data. After stopShimmer the count is
            // the list size, so an empty list shows no rows.
            return SHIMMER_ITEM_NUMBER;
        } else {
            return dataArrayList.size();
        }
    }


    public static class ShimmerViewHolder extends RecyclerView.ViewHolder {
        ShimmerFrameLayout shimmerFrameLayout;

        public ShimmerViewHolder(View view) {
            super(view);
            shimmerFrameLayout = view.findViewById(R.id.shimmerLayout);
        }
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView titleTv;

        public ItemViewHolder(View view) {
            super(view);
            titleTv = view.findViewById(R.id.titleTv);
        }
    }

    public interface OnClickListener {
        void onClick(PaymentModeModel model);
    }

    /**
     * Refreshes the list only when the flag actually changes.
     */
    public void startShimmer() {
        if (!isShimmer) {
            isShimmer = true;
            notifyDataSetChanged();
        }
    }

    // For loading end
    public void stopShimmer() {
        if (isShimmer) {
            isShimmer = false;
            notifyDataSetChanged();
        }
    }

}
