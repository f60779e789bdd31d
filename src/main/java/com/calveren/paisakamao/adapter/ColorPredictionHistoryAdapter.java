/*
 * Feeds a RecyclerView with a history of colour-prediction rounds, using three row kinds:
 * placeholder shimmer rows, one row per ContestModel, and an optional trailing end marker. The
 * isShimmer flag starts true. While it is set, getItemCount reports five placeholders and
 * getItemViewType reports shimmer for every position; stopShimmer clears it. After that the count
 * is the list size, plus one when showEnd is set. Each state change calls notifyDataSetChanged so
 * every row is rebuilt from the current flags. The list is kept by reference, so edits the caller
 * makes to it appear only once the adapter is notified.
 */
package com.calveren.paisakamao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.calveren.paisakamao.R;
import com.calveren.paisakamao.helper.AppConstant;
import com.calveren.paisakamao.model.ContestModel;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.List;

public class ColorPredictionHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    /**
     * When true and not shimmering, an end row is appended at index equal to the list size; for
     * example, 3 contests give 4 rows, and the last one is the end marker.
     */
    private boolean showEnd = false;

    private final List<ContestModel> dataArrayList;
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_END = 1;
    private static final int TYPE_SHIMMER = 2;
    /**
     * Starts true so placeholders show before any data has been loaded.
     */
    private boolean isShimmer = true;
    private static final int SHIMMER_ITEM_NUMBER = 5;

    public ColorPredictionHistoryAdapter(Context context, List<ContestModel> dataArrayList) {
        this.context = context;
        this.dataArrayList = dataArrayList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType; any value other than end or shimmer inflates a
        // contest row.
        if (viewType == TYPE_END) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_no_more, parent, false);
            return new EndViewHolder(itemView);
        } else if (viewType == TYPE_SHIMMER) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shimmer_prediction_history, parent, false);
            return new ShimmerViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_prediction_history, parent, false);
            return new ItemViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        //populating data with our values using well define viewholder
        if (holder instanceof ItemViewHolder) {
            final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            // Item rows only occur at positions below the list size, because the end row sits at
            // index size, so this get stays in range.
            final ContestModel dataItem = dataArrayList.get(position);
            try {
                // The heading is the round label string, then " #", then the contest id.
                itemViewHolder.contestIdTv.setText(context.getString(R.string.round_color) + " #" + dataItem.getId());
                itemViewHolder.dateTv.setText(dataItem.getStartTime());
                itemViewHolder.winnerNameTv.setText(dataItem.getWinnerName());
                // 1 maps to red and 2 to green; any other value leaves the image as the recycled
                // holder last had it.
                if (dataItem.getWonColor() == 1) {
                    itemViewHolder.winnerColorIv.setImageResource(R.drawable.ic_round_red);
                } else if (dataItem.getWonColor() == 2) {
                    itemViewHolder.winnerColorIv.setImageResource(R.drawable.ic_round_green);
                }
                //check for wining and losing
                if ((dataItem.getIsJoined() == 1) && (dataItem.getWin() == 1)) {
                    itemViewHolder.predictedColorLyt.setVisibility(View.VISIBLE);
                    itemViewHolder.statusLyt.setVisibility(View.VISIBLE);

                    if (dataItem.getWonColor() == 1) {
                        itemViewHolder.predictedColorIv.setImageResource(R.drawable.ic_round_red);
                    } else if (dataItem.getWonColor() == 2) {
                        itemViewHolder.predictedColorIv.setImageResource(R.drawable.ic_round_green);
                    }
                    itemViewHolder.statusTv.setText(context.getString(R.string.won_colon) + " ");
                    itemViewHolder.statusTv.setTextColor(ContextCompat.getColor(context, R.color.colorGreen));
                    itemViewHolder.resultTv.setText(String.format("%s%s", AppConstant.Config.CURRENCY_SIGN, dataItem.getPrize()));
                    itemViewHolder.resultTv.setTextColor(ContextCompat.getColor(context, R.color.colorGreen));
                } else if ((dataItem.getIsJoined() == 1) && dataItem.getWin() == 0) {
                    itemViewHolder.predictedColorLyt.setVisibility(View.VISIBLE);
                    itemViewHolder.statusLyt.setVisibility(View.VISIBLE);

                    if (dataItem.getWonColor() == 1) {
                        itemViewHolder.predictedColorIv.setImageResource(R.drawable.ic_round_green);
                    } else if (dataItem.getWonColor() == 2) {
                        itemViewHolder.predictedColorIv.setImageResource(R.drawable.ic_round_red);
                    }

                    itemViewHolder.statusTv.setText(context.getString(R.string.loss_colon) + " ");
                    itemViewHolder.statusTv.setTextColor(ContextCompat.getColor(context, R.color.colorRed));
                    itemViewHolder.resultTv.setText(String.format("%s%s", AppConstant.Config.CURRENCY_SIGN, dataItem.getMatchFee()));
                    itemViewHolder.resultTv.setTextColor(ContextCompat.getColor(context, R.color.colorRed));
                } else {
                    itemViewHolder.predictedColorLyt.setVisibility(View.GONE);
                    itemViewHolder.statusLyt.setVisibility(View.GONE);
                }

            } catch (NullPointerException e) {
                // A null anywhere in the binding stops filling this row at that call; the
                // exception is printed and the list carries on.
                e.printStackTrace();
            }
        } else if (holder instanceof ShimmerViewHolder) {
            ShimmerViewHolder shimmerViewHolder = (ShimmerViewHolder) holder;
            // The animation is started on every bind and stopped in onViewRecycled, so it runs
            // only while the placeholder is attached to a holder in use.
            shimmerViewHolder.shimmerFrameLayout.startShimmer();
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Only shimmer holders carry an animation to stop; item and end holders need nothing here.
        if (holder instanceof ShimmerViewHolder) {
            ((ShimmerViewHolder) holder).shimmerFrameLayout.stopShimmer();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every position is a placeholder while loading, consistent with the fixed count below.
        if (isShimmer) {
            return TYPE_SHIMMER; // Return SHIMMER view type for all positions during shimmer
        } else {
            // For example, with 3 contests and showEnd set, position 3 is the end row and
            // positions 0 to 2 are items.
            return (showEnd && position == dataArrayList.size()) ? TYPE_END : TYPE_ITEM;
        }
    }

    @Override
    public int getItemCount() {
        // Must agree with getItemViewType: both read isShimmer, so the count and the row types
        // switch together.
        if (isShimmer) {
            return SHIMMER_ITEM_NUMBER; // Number of shimmer items to show during shimmer
        } else {
            return showEnd ? dataArrayList.size() + 1 : dataArrayList.size(); // Normal item count
        }
    }

    /**
     * Notifies even when the value is unchanged, so every call rebinds the whole list.
     */
    public void setShowEnd(boolean showEnd) {
        this.showEnd = showEnd;
        notifyDataSetChanged();
    }

    /**
     * Looks up each child view once per inflation so binding does not search the layout again.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView contestIdTv;
        TextView prizeTv;
        TextView winnersTv;
        TextView dateTv;
        TextView winnerNameTv;
        ImageView winnerColorIv;

        RelativeLayout predictedColorLyt;
        TextView predictedColorTv;
        ImageView predictedColorIv;

        RelativeLayout statusLyt;
        TextView statusTv;
        TextView resultTv;

        public ItemViewHolder(View itemView) {
            super(itemView);

            contestIdTv = itemView.findViewById(R.id.contestIdTv);
            prizeTv = itemView.findViewById(R.id.prizeTv);
            winnersTv = itemView.findViewById(R.id.winnersTv);
            dateTv = itemView.findViewById(R.id.dateTv);
            winnerNameTv = itemView.findViewById(R.id.winnerNameTv);
            winnerColorIv = itemView.findViewById(R.id.winnerColorIv);

            predictedColorLyt = itemView.findViewById(R.id.predictedColorLyt);
            predictedColorTv = itemView.findViewById(R.id.predictedColorTv);
            predictedColorIv = itemView.findViewById(R.id.predictedColorIv);

            statusLyt = itemView.findViewById(R.id.statusLyt);
            statusTv = itemView.findViewById(R.id.statusTv);
            resultTv = itemView.findViewById(R.id.resultTv);


        }
    }

    public static class EndViewHolder extends RecyclerView.ViewHolder {
        public EndViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class ShimmerViewHolder extends RecyclerView.ViewHolder {
        /**
         * Resolved from the shimmer placeholder layout; bind starts it and recycle stops it.
         */
        ShimmerFrameLayout shimmerFrameLayout;

        public ShimmerViewHolder(View itemView) {
            super(itemView);
            shimmerFrameLayout = itemView.findViewById(R.id.shimmerLayout);
        }
    }

    /**
     * Returns the list to five placeholders and hides loaded rows; does nothing if it is already
     * shimmering.
     */
    public void startShimmer() {
        if (!isShimmer) {
            isShimmer = true;
            notifyDataSetChanged();
        }
    }

    /**
     * Call once data is in the list: the count and the row types switch to the real contests.
     * Repeated calls do nothing.
     */
    public void stopShimmer() {
        if (isShimmer) {
            isShimmer = false;
            notifyDataSetChanged();
        }
    }
}
