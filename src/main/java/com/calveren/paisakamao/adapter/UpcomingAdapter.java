/*
 * Shows upcoming contests in a RecyclerView in one of three modes set by two flags: five shimmer
 * placeholder rows while isShimmer is true, then the contest rows, plus one trailing "no more" row
 * when showEnd is set. getItemCount and getItemViewType read the same flags, so the row count and
 * row types stay in step. The adapter starts in shimmer mode, so stopShimmer must be called before
 * any contest appears. A tap on a row's entry button passes that row's contest to the listener.
 * The list reference is stored, not copied, so changes to it show after the next notify call.
 */
package com.calveren.paisakamao.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;

import com.calveren.paisakamao.R;
import com.calveren.paisakamao.helper.AppConstant;
import com.calveren.paisakamao.model.ContestUpcomingModel;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.List;

public class UpcomingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    private final List<ContestUpcomingModel> dataArrayList;
    private final OnClickListener listener;
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_END = 1;
    private static final int TYPE_SHIMMER = 2;

    /**
     * When true, getItemCount adds one position past the data for the end row.
     */
    private boolean showEnd = false;
    /**
     * Starts true, so a new adapter shows five shimmer rows whatever the list holds until
     * stopShimmer is called.
     */
    private boolean isShimmer = true;

    private static final int SHIMMER_ITEM_NUMBER = 5;

    public interface OnClickListener {
        void onClick(ContestUpcomingModel contest);
    }

    public UpcomingAdapter(Context context, List<ContestUpcomingModel> dataArrayList, OnClickListener listener) {
        this.context = context;
        this.dataArrayList = dataArrayList;
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_END) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_no_more, parent, false);
            return new EndViewHolder(view);
        }else if (viewType == TYPE_SHIMMER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shimmer_contest_upcoming,
                    parent, false);
            return new ShimmerViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_contest_upcoming, parent, false);
            return new ItemViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {

        // Only item holders bind data; end holders have nothing to fill, and shimmer holders only
        // start their animation.
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder vh = (ItemViewHolder) holder;

            // Position equals the data index here, because the single extra position is always
            // typed as the end row and never reaches this branch.
            ContestUpcomingModel model = dataArrayList.get(position);

            vh.contestIdTv.setText("#" + model.getId());
            vh.prizeTv.setText(String.format("%s%s", AppConstant.Config.CURRENCY_SIGN, model.getPrize()));

            vh.entryBt.setText(String.format("%s%s", AppConstant.Config.CURRENCY_SIGN, model.getMatch_fee()));

            // A recycled holder still holds the previous contest's dots, so without clearing them
            // each bind would add to the old ones.
            vh.dotContainer.removeAllViews();

            List<Integer> lastWonColors = model.getLast_won_colors();

            if (lastWonColors != null && lastWonColors.size() != 0) {
                for (int color : lastWonColors) {
                    ImageView dot = new ImageView(context);

                    int size = (int) (10 * context.getResources().getDisplayMetrics().density); // 10dp converted to pixels
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                    params.setMargins(4, 0, 4, 0); // small gap between dots
                    dot.setLayoutParams(params);

                    // Code 1 gives a red dot and 2 a green one; any other code still adds a dot
                    // but hides it with GONE so it takes no space. For example [1, 2, 7] shows red
                    // then green.
                    if (color == 1) {
                        dot.setImageResource(R.drawable.ic_round_red);
                    } else if (color == 2) {
                        dot.setImageResource(R.drawable.ic_round_green);
                    }else {
                        dot.setVisibility(View.GONE);
                    }

                    vh.dotContainer.addView(dot);
                }
            }

            // The position is read at click time rather than captured from the bind, since the row
            // may have moved since; NO_POSITION means it is being removed.
            vh.entryBt.setOnClickListener((v -> {
                int pos = holder.getBindingAdapterPosition();
                if (pos != RecyclerView.NO_POSITION && listener != null) {
                    listener.onClick(dataArrayList.get(pos));
                }
            }));

        } else if (holder instanceof ShimmerViewHolder) {
            ShimmerViewHolder shimmerHolder = (ShimmerViewHolder) holder;
            // Each bind starts the animation, and onViewRecycled stops it when the row leaves the
            // screen.
            shimmerHolder.shimmerFrameLayout.startShimmer();
        }

    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof ShimmerViewHolder) {
            ShimmerViewHolder shimmerHolder = (ShimmerViewHolder) holder;
            shimmerHolder.shimmerFrameLayout.stopShimmer();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // While shimmering, every one of the five positions is a placeholder.
        if (isShimmer) {
            return TYPE_SHIMMER;
        } else {
            // Example: with 3 contests and showEnd true, getItemCount is 4 and position 3 is the
            // end row.
            return (showEnd && (position == dataArrayList.size())) ? TYPE_END : TYPE_ITEM;
        }
    }

    @Override
    public int getItemCount() {
        if (isShimmer) {
            return SHIMMER_ITEM_NUMBER;
        } else {
            return showEnd ? dataArrayList.size() + 1 : dataArrayList.size();
        }
    }


    public void setShowEnd(boolean showEnd) {
        this.showEnd = showEnd;
        // A full refresh is used because the count changes by one and the last position changes
        // type.
        notifyDataSetChanged();
    }

    public void startShimmer() {
        // The guard skips a redundant full refresh when the mode is already active.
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

        TextView contestIdTv, prizeTv, winnersTv;
        AppCompatButton entryBt;
        LinearLayout dotContainer;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);

            contestIdTv = itemView.findViewById(R.id.contestIdTv);
            prizeTv = itemView.findViewById(R.id.prizeTv);
            winnersTv = itemView.findViewById(R.id.winnersTv);
            entryBt = itemView.findViewById(R.id.entryBt);

            dotContainer = itemView.findViewById(R.id.dotContainer);
        }
    }

    public static class ShimmerViewHolder extends RecyclerView.ViewHolder {
        ShimmerFrameLayout shimmerFrameLayout;
        public ShimmerViewHolder(@NonNull View itemView) {
            super(itemView);
            shimmerFrameLayout = itemView.findViewById(R.id.shimmerLayout);
        }
    }

    public static class EndViewHolder extends RecyclerView.ViewHolder {
        public EndViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
