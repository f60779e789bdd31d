/*
 * Shows leaderboard entries in a RecyclerView, with placeholder rows while data loads and no
 * closing row. A single isShimmer flag decides both the row count and the row type; it starts
 * true, so five placeholders appear until stopShimmer is called. Tapping a data row passes its
 * entry to the OnClickListener.
 */
package com.calveren.paisakamao.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calveren.paisakamao.R;
import com.calveren.paisakamao.model.LeaderboardModel;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.text.MessageFormat;
import java.util.List;

@SuppressLint("NotifyDataSetChanged")
public class LeaderboardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int SHIMMER_ITEM_NUMBER = 5;
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SHIMMER = 1;
    /**
     * True at construction, so placeholders show first.
     */
    private boolean isShimmer = true;
    public Context context;
    /**
     * Held by reference; the owner's changes appear after a notify call.
     */
    private final List<LeaderboardModel.Leaderboard> dataArrayList;
    private final OnClickListener listener;

    public LeaderboardAdapter(Context context, List<LeaderboardModel.Leaderboard> dataArrays, OnClickListener listener) {
        this.context = context;
        this.dataArrayList = dataArrays;
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any type other than placeholder inflates a data row.
        if (viewType == TYPE_SHIMMER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shimmer_leaderboard, parent, false);
            return new ShimmerViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_leaderboard, parent, false);
            return new ItemViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            final ItemViewHolder vh = (ItemViewHolder) holder;
            LeaderboardModel.Leaderboard model = dataArrayList.get(position);
            // %d formats with the default locale, so the digits follow the device locale.
            vh.posTv.setText(String.format("%d", model.getRank()));
            vh.nameTv.setText(model.getFull_name());
            // The view named wonTv receives the total played count.
            vh.wonTv.setText(String.valueOf(model.getTot_played()));
            // If the rate is numeric, MessageFormat applies locale number formatting, so 12.5 may
            // appear as 12.5% or 12,5% and 1234 as 1,234%.
            vh.prizeTv.setText(MessageFormat.format("{0}%", model.getWin_rate()));
            // The position is read at click time; NO_POSITION guards rows being removed or not yet
            // laid out.
            vh.itemView.setOnClickListener(v -> {
                int pos = holder.getBindingAdapterPosition();
                if (pos != RecyclerView.NO_POSITION && listener != null) {
                    listener.onClick(dataArrayList.get(pos));
                }
            });
        } else if (holder instanceof ShimmerViewHolder) {
            ShimmerViewHolder shimmerHolder = (ShimmerViewHolder) holder;
            // Restarted on each bind because onViewRecycled stops it.
            shimmerHolder.shimmerFrameLayout.startShimmer();
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Stops the animation of placeholder rows returning to the pool.
        if (holder instanceof ShimmerViewHolder) {
            ((ShimmerViewHolder) holder).shimmerFrameLayout.stopShimmer();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // No end type here: outside placeholder mode every position is a data row.
        return isShimmer ? TYPE_SHIMMER : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // Five placeholders while loading, otherwise one row per entry, so an empty list shows
        // nothing.
        return isShimmer ? SHIMMER_ITEM_NUMBER : dataArrayList.size();
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView posTv, nameTv, wonTv, prizeTv;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.posTv = itemView.findViewById(R.id.posTv);
            this.nameTv = itemView.findViewById(R.id.nameTv);
            this.wonTv = itemView.findViewById(R.id.wonTv);
            this.prizeTv = itemView.findViewById(R.id.prizeTv);

        }
    }

    public static class ShimmerViewHolder extends RecyclerView.ViewHolder {
        ShimmerFrameLayout shimmerFrameLayout;

        public ShimmerViewHolder(View itemView) {
            super(itemView);
            this.shimmerFrameLayout = itemView.findViewById(R.id.shimmerLayout);
        }
    }

    public interface OnClickListener {
        void onClick(LeaderboardModel.Leaderboard model);
    }

    /**
     * Notifies only when the mode actually changes.
     */
    public void startShimmer() {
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
}
