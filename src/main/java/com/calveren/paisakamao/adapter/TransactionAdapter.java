/*
 * Lists transactions in a RecyclerView, each row showing a remark, the creation date, a signed and
 * colored amount, and a payment status with a matching icon. The adapter starts in placeholder
 * mode: getItemCount reports five rows and every position uses the animated shimmer layout,
 * whatever the list holds. When the caller invokes stopShimmer, rows come from the list, and
 * setShowEnd can add one trailing "no more" footer. Each mode switch calls notifyDataSetChanged,
 * so the RecyclerView rebuilds every row from the new flags.
 */
package com.calveren.paisakamao.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.calveren.paisakamao.R;
import com.calveren.paisakamao.helper.AppConstant;
import com.calveren.paisakamao.model.TransactionModel;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.List;

public class TransactionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    /**
     * Keeps the caller's list by reference, not a copy, so the caller fills it and then triggers
     * one of the notify methods here.
     */
    private final List<TransactionModel> dataArrayList;
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_END = 1;
    private static final int TYPE_SHIMMER = 2;
    private boolean showEnd = false;
    /**
     * True on creation, so placeholders show until the first stopShimmer call.
     */
    private boolean isShimmer = true;
    private static final int SHIMMER_ITEM_NUMBER = 5;

    public TransactionAdapter(Context context, List<TransactionModel> arrayList) {
        this.context = context;
        this.dataArrayList = arrayList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each of the three view types inflates its own layout. Every other type value, in
        // practice TYPE_ITEM, gets a data row.
        if (viewType == TYPE_END) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_no_more, parent, false);
            return new EndViewHolder(view);
        } else if (viewType == TYPE_SHIMMER) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_shimmer_transaction, parent, false);
            return new ShimmerViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_row_transactions, parent, false);
            return new ItemViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder vh = (ItemViewHolder) holder;
            // Safe indexing, because only positions below the list size are typed TYPE_ITEM, and
            // the footer at position size is an EndViewHolder.
            TransactionModel data = dataArrayList.get(position);
            vh.remarkTv.setText(data.getRemark());
            vh.timeTv.setText(data.getDate_created());
            // Type 1 is shown as an incoming amount. Example: type 1 with amount 50 reads "+ ",
            // then the currency sign, then 50, in the success color. Any other type gets "- " and
            // the error color.
            if (data.getType() == 1) {
                vh.amountTv.setText(String.format("+ %s%s", AppConstant.Config.CURRENCY_SIGN, data.getAmount()));
                vh.amountTv.setTextColor(ContextCompat.getColor(context, R.color.colorSuccess));
            } else {
                vh.amountTv.setText(String.format("- %s%s", AppConstant.Config.CURRENCY_SIGN, data.getAmount()));
                // Both branches set a color because holders are reused, and a row first bound as
                // type 1 would otherwise keep its success color when rebound to another type.
                vh.amountTv.setTextColor(ContextCompat.getColor(context, R.color.colorError));
            }
            // Status 1 is completed, 2 is rejected, and any other value, including 0, is shown as
            // pending. Each branch sets both text and icon so a reused row does not keep the
            // previous status.
            if (data.getStatus() == 1) {
                vh.statusTv.setText(context.getString(R.string.payment_completed));
                vh.statusIv.setImageResource(R.drawable.ic_accept);
            } else if (data.getStatus() == 2) {
                vh.statusTv.setText(context.getString(R.string.payment_rejected));
                vh.statusIv.setImageResource(R.drawable.ic_reject);
            } else {
                vh.statusTv.setText(context.getString(R.string.payment_pending));
                vh.statusIv.setImageResource(R.drawable.ic_pending);
            }

        } else if (holder instanceof ShimmerViewHolder) {
            ShimmerViewHolder shimmerHolder = (ShimmerViewHolder) holder;
            // Animation runs only while the placeholder is bound, and onViewRecycled stops it.
            shimmerHolder.shimmerFrameLayout.startShimmer();
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof ShimmerViewHolder) {
            ShimmerViewHolder shimmerHolder = (ShimmerViewHolder) holder;
            // Stops the animation once the view is recycled, so pooled placeholder views are idle.
            shimmerHolder.shimmerFrameLayout.stopShimmer();
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (isShimmer) {
            return TYPE_SHIMMER;
        } else {
            // Example: 4 items with showEnd gives positions 0 to 3 as items and position 4 as the
            // footer. Without showEnd, position 4 does not exist.
            return showEnd && position == dataArrayList.size() ? TYPE_END : TYPE_ITEM;
        }
    }

    @Override
    public int getItemCount() {
        // Must agree with getItemViewType: five in placeholder mode, otherwise the list size plus
        // one when the footer is shown.
        return isShimmer ? SHIMMER_ITEM_NUMBER : (showEnd ? dataArrayList.size() + 1 : dataArrayList.size());
    }


    @SuppressLint("NotifyDataSetChanged")
    public void setShowEnd(boolean isVisible) {
        this.showEnd = isVisible;
        // Redraws even if the flag was already set to this value.
        notifyDataSetChanged();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void startShimmer() {
        // Redraws only when the mode actually changes, so repeated calls cost nothing.
        if (!isShimmer) {
            isShimmer = true;
            notifyDataSetChanged();
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public void stopShimmer() {
        // Clearing the flag switches counting and typing over to the real list on the next redraw.
        if (isShimmer) {
            isShimmer = false;
            notifyDataSetChanged();
        }
    }

    /**
     * Resolves its child views once at creation, so binding only sets text, color and images.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView statusTv, remarkTv, timeTv, amountTv;
        ImageView statusIv;

        public ItemViewHolder(View view) {
            super(view);
            statusTv = view.findViewById(R.id.statusTv);
            remarkTv = view.findViewById(R.id.remarkTv);
            timeTv = view.findViewById(R.id.timeTv);
            statusIv = view.findViewById(R.id.statusIv);
            amountTv = view.findViewById(R.id.amountTv);
        }
    }

    public static class ShimmerViewHolder extends RecyclerView.ViewHolder {
        ShimmerFrameLayout shimmerFrameLayout;

        public ShimmerViewHolder(View view) {
            super(view);
            shimmerFrameLayout = view.findViewById(R.id.shimmerLayout);
        }
    }

    public static class EndViewHolder extends RecyclerView.ViewHolder {
        public EndViewHolder(View view) {
            super(view);
        }
    }
}
