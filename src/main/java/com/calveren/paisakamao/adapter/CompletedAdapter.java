/*
 * Feeds a RecyclerView with completed contests (ContestCompletedModel), using three row kinds:
 * shimmer placeholders, one row per contest, and an optional trailing end marker. isShimmer begins
 * true, so five placeholders show until stopShimmer clears it. After that the count is the list
 * size, plus one end row when showEnd is set. startShimmer, stopShimmer and setShowEnd each flip a
 * flag and call notifyDataSetChanged, and the count and the row types both read those same flags.
 * The list is held by reference, so the caller's edits appear only once the adapter is notified.
 */
package com.calveren.paisakamao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.calveren.paisakamao.R;
import com.calveren.paisakamao.helper.AppConstant;
import com.calveren.paisakamao.model.ContestCompletedModel;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.text.MessageFormat;
import java.util.List;

public class CompletedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private final Context context;
    /**
     * When true and not shimmering, one extra row is added at index equal to the list size; for
     * example, 4 contests give 5 rows.
     */
    private boolean showEnd = false;

    private final List<ContestCompletedModel> dataArrayList;
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_END = 1;
    private static final int TYPE_SHIMMER = 2;
    /**
     * True from construction so placeholders appear before the first load.
     */
    private boolean isShimmer = true;
    private static final int SHIMMER_ITEM_NUMBER = 5;

    public CompletedAdapter(Context context, List<ContestCompletedModel> dataArrayList) {
        this.context = context;
        this.dataArrayList = dataArrayList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any type other than end or shimmer falls through to the contest row layout.
        if (viewType == TYPE_END) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_no_more, parent, false);
            return new EndViewHolder(itemView);
        } else if (viewType == TYPE_SHIMMER) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shimmer_contest_completed, parent, false);
            return new ShimmerViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_contest_completed, parent, false);
            return new ItemViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        //populating data with our values using well define viewholder
        if (holder instanceof CompletedAdapter.ItemViewHolder) {
            final CompletedAdapter.ItemViewHolder itemViewHolder = (CompletedAdapter.ItemViewHolder) holder;
            // Reached only for positions below the list size, because the end row is at index
            // size.
            final ContestCompletedModel dataItem = dataArrayList.get(position);
            // MessageFormat fills {0} with the id, giving "#" followed by the id; the prize line
            // below joins the currency sign and the prize the same way.
            itemViewHolder.contestIdTv.setText(MessageFormat.format("#{0}", dataItem.getId()));
            itemViewHolder.dateTv.setText(dataItem.getPlay_time());
            itemViewHolder.winnerNameTv.setText(dataItem.getWinner_name());
            itemViewHolder.prizeTv.setText(MessageFormat.format("{0}{1}", AppConstant.Config.CURRENCY_SIGN, dataItem.getPrize()));

            // 1 maps to red and 2 to green; other values leave the previous image on a recycled
            // holder.
            if (dataItem.getWon_color() == 1) {
                itemViewHolder.winnerColorIv.setImageResource(R.drawable.ic_round_red);
            } else if (dataItem.getWon_color() == 2) {
                itemViewHolder.winnerColorIv.setImageResource(R.drawable.ic_round_green);
            }
            //check for wining and losing
            if ((dataItem.getIs_joined() == 1) && (dataItem.getWin() == 1)) {
                itemViewHolder.predictedColorLyt.setVisibility(View.VISIBLE);
                itemViewHolder.statusLyt.setVisibility(View.VISIBLE);

                if (dataItem.getWon_color() == 1) {
                    itemViewHolder.predictedColorIv.setImageResource(R.drawable.ic_round_red);
                } else if (dataItem.getWon_color() == 2) {
                    itemViewHolder.predictedColorIv.setImageResource(R.drawable.ic_round_green);
                }
                itemViewHolder.statusTv.setText(context.getString(R.string.won_colon));
                itemViewHolder.statusTv.setTextColor(ContextCompat.getColor(context, R.color.colorGreen));
                itemViewHolder.resultTv.setText(String.format("%s%s", AppConstant.Config.CURRENCY_SIGN, dataItem.getPrize()));
                itemViewHolder.resultTv.setTextColor(ContextCompat.getColor(context, R.color.colorGreen));
            } else if ((dataItem.getIs_joined() == 1) && dataItem.getWin() == 0) {
                itemViewHolder.predictedColorLyt.setVisibility(View.VISIBLE);
                itemViewHolder.statusLyt.setVisibility(View.VISIBLE);

                if (dataItem.getWon_color() == 1) {
                    itemViewHolder.predictedColorIv.setImageResource(R.drawable.ic_round_green);
                } else if (dataItem.getWon_color() == 2) {
                    itemViewHolder.predictedColorIv.setImageResource(R.drawable.ic_round_red);
                }

                itemViewHolder.statusTv.setText(context.getString(R.string.loss_colon));
                itemViewHolder.statusTv.setTextColor(ContextCompat.getColor(context, R.color.colorRed));
                itemViewHolder.resultTv.setText(String.format("%s%s", AppConstant.Config.CURRENCY_SIGN, dataItem.getMatch_fee()));
                itemViewHolder.resultTv.setTextColor(ContextCompat.getColor(context, R.color.colorRed));
            } else {
                itemViewHolder.predictedColorLyt.setVisibility(View.GONE);
                itemViewHolder.statusLyt.setVisibility(View.GONE);
            }

        } else if (holder instanceof CompletedAdapter.ShimmerViewHolder) {
            CompletedAdapter.ShimmerViewHolder shimmerViewHolder = (CompletedAdapter.ShimmerViewHolder) holder;
            // Started on each bind; onViewRecycled stops it, so the animation lives only while the
            // holder is in use.
            shimmerViewHolder.shimmerFrameLayout.startShimmer();
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Only shimmer holders own an animation; other holders need no cleanup.
        if (holder instanceof CompletedAdapter.ShimmerViewHolder) {
            ((CompletedAdapter.ShimmerViewHolder) holder).shimmerFrameLayout.stopShimmer();
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (isShimmer) {
            // Paired with getItemCount: both read isShimmer, so five positions all map to
            // placeholders.
            return TYPE_SHIMMER; // Return SHIMMER view type for all positions during shimmer
        } else {
            // For example, with 4 contests and showEnd set, position 4 is the end row.
            return (showEnd && position == dataArrayList.size()) ? TYPE_END : TYPE_ITEM;
        }
    }


    @Override
    public int getItemCount() {
        if (isShimmer) {
            return SHIMMER_ITEM_NUMBER; // Number of shimmer items to show during shimmer
        } else {
            // Adds the end row only when requested; an empty list with showEnd set gives a single
            // end row.
            return showEnd ? dataArrayList.size() + 1 : dataArrayList.size(); // Normal item count
        }
    }

    /**
     * Rebinds everything on each call, even when the value has not changed.
     */
    public void setShowEnd(boolean showEnd) {
        this.showEnd = showEnd;
        notifyDataSetChanged();
    }

    /**
     * Caches child views found once per inflation; the layout containers here are LinearLayouts,
     * so the row layout must declare those ids as that type.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView contestIdTv;
        TextView prizeTv;
        TextView winnersTv;
        TextView dateTv;
        TextView winnerNameTv;
        ImageView winnerColorIv;

        LinearLayout predictedColorLyt;
        TextView predictedColorTv;
        ImageView predictedColorIv;

        LinearLayout statusLyt;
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

    /**
     * Holds the placeholder's shimmer container that bind starts and recycle stops.
     */
    public static class ShimmerViewHolder extends RecyclerView.ViewHolder {
        ShimmerFrameLayout shimmerFrameLayout;

        public ShimmerViewHolder(View itemView) {
            super(itemView);
            shimmerFrameLayout = itemView.findViewById(R.id.shimmerLayout);
        }
    }

    /**
     * Switches back to five placeholders and hides loaded rows; it does nothing when already
     * shimmering, which avoids a needless full rebind.
     */
    public void startShimmer() {
        if (!isShimmer) {
            isShimmer = true;
            notifyDataSetChanged();
        }
    }

    /**
     * Call after the data has been added to the list so the real rows replace the placeholders;
     * repeated calls do nothing.
     */
    public void stopShimmer() {
        if (isShimmer) {
            isShimmer = false;
            notifyDataSetChanged();
        }
    }
}
