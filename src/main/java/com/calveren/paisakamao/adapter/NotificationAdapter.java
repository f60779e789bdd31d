/*
 * Fills a RecyclerView with notification rows, showing shimmer placeholder rows until the caller
 * turns them off. Two flags drive every list query. While isShimmer is set, getItemCount reports
 * five rows and getItemViewType marks each one as shimmer. Otherwise there is one row per
 * notification, plus a single end-of-list row after the last one when showEnd is set.
 * onCreateViewHolder inflates the layout for each type, and onBindViewHolder fills it, loading the
 * icon with Glide and passing row taps to the listener; isShimmer starts true, so no notification
 * shows until stopShimmer is called.
 */
package com.calveren.paisakamao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.calveren.paisakamao.R;
import com.calveren.paisakamao.model.NotificationModel;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type ids: getItemViewType returns them, and onCreateViewHolder maps each one to its own
     * layout and holder class.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_END = 1;
    private static final int TYPE_SHIMMER = 2;
    private static final int SHIMMER_ITEM_NUMBER = 5;

    private boolean showEnd = false;
    private boolean isShimmer = true;
    final private OnClickListener listener;
    private final Context context;
    /**
     * Read on every count, bind and click, so after the caller changes this list it must notify
     * the adapter, for example through stopShimmer or setShowEnd.
     */
    private final List<NotificationModel> dataArrayList;

    public NotificationAdapter(Context context, List<NotificationModel> dataArrayList, OnClickListener listener) {
        this.context = context;
        this.dataArrayList = dataArrayList;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == TYPE_END) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_no_more, viewGroup, false);
            return new NotificationAdapter.EndViewHolder(v);
        } else if (viewType == TYPE_SHIMMER) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_shimmer_notification, viewGroup, false);
            return new NotificationAdapter.ShimmerViewHolder(v);
        } else {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_row_notification, viewGroup, false);
            return new NotificationAdapter.ItemViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof NotificationAdapter.ItemViewHolder) {
            ItemViewHolder holder = (ItemViewHolder) viewHolder;

            NotificationModel model = dataArrayList.get(position);

            if (model.getImage() != null) {
                // Both the disk cache and the memory cache are skipped, so every bind fetches the
                // image again; app_icon shows while loading and when the load fails.
                Glide.with(context)
                        .load(model.getImage())
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.app_icon)
                                .error(R.drawable.app_icon))
                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                        .apply(RequestOptions.skipMemoryCacheOf(true))
                        .into(holder.iconTv);
            } else {
                // A recycled row drops the previous notification's load and image.
                Glide.with(context).clear(holder.iconTv);
                holder.iconTv.setImageResource(R.drawable.app_icon);
            }

            holder.titleTV.setText(model.getTitle());
            holder.timeTv.setText(model.getDateCreated());

            // The position is read at tap time, not taken from the bind, so a tap maps to the
            // row's current item after inserts or removals. NO_POSITION means the row is being
            // removed or is waiting for layout, and the tap is ignored.
            holder.itemView.setOnClickListener(v -> {
                int adapterPosition = viewHolder.getBindingAdapterPosition();
                if (adapterPosition != RecyclerView.NO_POSITION && listener != null) {
                    listener.onClick(dataArrayList.get(adapterPosition));
                }
            });

        } else if (viewHolder instanceof NotificationAdapter.ShimmerViewHolder) {
            NotificationAdapter.ShimmerViewHolder shimmerHolder = (NotificationAdapter.ShimmerViewHolder) viewHolder;
            // Started on each bind and stopped in onViewRecycled, so only placeholder rows that
            // are on screen animate.
            shimmerHolder.shimmerFrameLayout.startShimmer();
        }

    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);

        if (holder instanceof NotificationAdapter.ShimmerViewHolder) {
            ((NotificationAdapter.ShimmerViewHolder) holder).shimmerFrameLayout.stopShimmer();
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (isShimmer) {
            return TYPE_SHIMMER;
        } else if (showEnd && position == dataArrayList.size()) {
            return TYPE_END;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public int getItemCount() {
        if (isShimmer) {
            // A fixed placeholder count that does not depend on how many notifications the list
            // holds.
            return SHIMMER_ITEM_NUMBER;
        } else if (showEnd) {
            return dataArrayList.size() + 1;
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

    public static class EndViewHolder extends RecyclerView.ViewHolder {
        public EndViewHolder(View view) {
            super(view);
        }
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView iconTv;
        TextView titleTV;
        TextView timeTv;

        public ItemViewHolder(View view) {
            super(view);

            iconTv = view.findViewById(R.id.iconTv);
            titleTV = view.findViewById(R.id.titleTV);
            timeTv = view.findViewById(R.id.timeTv);
        }
    }


    public interface OnClickListener {
        void onClick(NotificationModel model);
    }

    /**
     * Triggers a full refresh on every call, even when the flag does not change, unlike the
     * shimmer toggles.
     */
    public void setShowEnd(boolean showEnd) {
        this.showEnd = showEnd;
        notifyDataSetChanged();
    }

    /**
     * Refreshes only when the flag actually changes, so repeated calls do no extra work.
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
