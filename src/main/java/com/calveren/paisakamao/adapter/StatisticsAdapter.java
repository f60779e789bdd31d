/*
 * Feeds a RecyclerView of statistics rows, each showing a one-based rank, a contest id title, the
 * play time, the fee and the prize won. Two flags select what is shown. While isShimmer is true,
 * the adapter reports five animated placeholder rows and ignores the list. After stopShimmer
 * clears the flag, rows come from the list, and setShowEnd can append one "no more" footer after
 * the last row. Callers change these modes only through the public methods, and each change
 * redraws the whole list with notifyDataSetChanged.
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
import com.calveren.paisakamao.helper.AppConstant;
import com.calveren.paisakamao.model.StatisticsModel;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.text.MessageFormat;
import java.util.List;

public class StatisticsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    /**
     * Holds the caller's list itself, because the constructor only assigns the reference, so rows
     * the caller adds show up after one of the notify calls here.
     */
    private final List<StatisticsModel> dataArrayList;
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_END = 1;
    private static final int TYPE_SHIMMER = 2;
    private boolean showEnd = false;
    /**
     * Starts true, so a newly built adapter shows placeholders until stopShimmer is called.
     */
    private boolean isShimmer = true;
    private static final int SHIMMER_ITEM_NUMBER = 5;

    public StatisticsAdapter(Context context, List<StatisticsModel> dataArrayList) {
        this.context = context;
        this.dataArrayList = dataArrayList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_END) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_no_more, parent, false);
            return new EndViewHolder(view);
        } else if (viewType == TYPE_SHIMMER) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_shimmer_statistics, parent, false);
            return new ShimmerViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_row_statistics, parent, false);
            return new ItemViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder vh = (ItemViewHolder) holder;
            // Here position is always a valid data index, because the footer position gets
            // TYPE_END and is bound as an EndViewHolder.
            StatisticsModel data = dataArrayList.get(position);
            // The rank is one-based, so position 0 is shown as "1".
            vh.posTv.setText(String.format("%d", position + 1));
            vh.titleTv.setText(MessageFormat.format("{0} #{1}", context.getString(R.string.contest_id), data.getId()));
            vh.dateTv.setText(data.getPlayTime());
            vh.feesTv.setText(String.format("%s%s", AppConstant.Config.CURRENCY_SIGN, data.getMatchFee()));
            // Only a win value of 1 shows the won prize. Any other value shows the currency sign
            // followed by 0.
            if (data.getWin() == 1) {
                vh.prizeTv.setText(String.format("%s%s", AppConstant.Config.CURRENCY_SIGN, data.getWonPrize()));
            } else {
                vh.prizeTv.setText(String.format("%s0", AppConstant.Config.CURRENCY_SIGN));
            }
        } else if (holder instanceof ShimmerViewHolder) {
            ShimmerViewHolder shimmerHolder = (ShimmerViewHolder) holder;
            // Placeholders start animating when bound, and onViewRecycled stops them.
            shimmerHolder.shimmerFrameLayout.startShimmer();
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Stops the animation when a placeholder view goes back to the pool, so hidden
        // placeholders do not keep animating.
        if (holder instanceof ShimmerViewHolder) {
            ShimmerViewHolder shimmerHolder = (ShimmerViewHolder) holder;
            shimmerHolder.shimmerFrameLayout.stopShimmer();
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (isShimmer) {
            return TYPE_SHIMMER;
        } else {
            // Example: with 3 items and showEnd set, positions 0 to 2 are items and position 3,
            // which equals the size, is the footer.
            return showEnd && position == dataArrayList.size() ? TYPE_END : TYPE_ITEM;
        }
    }

    @Override
    public int getItemCount() {
        // Placeholder mode always reports five rows, however many items the list holds. Otherwise
        // the footer adds one to the list size.
        return isShimmer ? SHIMMER_ITEM_NUMBER : (showEnd ? dataArrayList.size() + 1 : dataArrayList.size());
    }


    public void setShowEnd(boolean isVisible) {
        this.showEnd = isVisible;
        // Redraws even when the flag did not change, unlike the two shimmer methods below.
        notifyDataSetChanged();
    }

    public void startShimmer() {
        // The guard skips the redraw when placeholder mode is already on. stopShimmer below works
        // the same way in reverse.
        if (!isShimmer) {
            isShimmer = true;
            notifyDataSetChanged();
        }
    }

    public void stopShimmer() {
        if (isShimmer) {
            isShimmer = false;
            notifyDataSetChanged();
        }
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView posTv, titleTv, dateTv, feesTv, prizeTv;

        public ItemViewHolder(View view) {
            super(view);
            posTv = view.findViewById(R.id.posTv);
            titleTv = view.findViewById(R.id.titleTv);
            dateTv = view.findViewById(R.id.dateTv);
            feesTv = view.findViewById(R.id.feesTv);
            prizeTv = view.findViewById(R.id.prizeTv);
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
