/*
 * Shows ongoing contests as RecyclerView rows, each with its id, prize, entry fee, an entry
 * button, prediction colors, a countdown to the play time and a row of past winning colors. Row
 * counting matches NotificationAdapter: five shimmer rows while isShimmer is true, then one row
 * per contest plus an optional end row. Binding runs in a fixed order: setupBasicViews fills the
 * text, setupButtonState picks the joined, open or closed look, setupLastWonDots rebuilds the
 * dots, and setupCountdown runs last, because its branches overwrite the button's enabled state
 * and the dot visibility. Each item holder owns at most one CountDownTimer, which is cancelled on
 * rebind and on recycle.
 */
package com.calveren.paisakamao.adapter;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;

import com.calveren.paisakamao.R;
import com.calveren.paisakamao.helper.AppConstant;
import com.calveren.paisakamao.model.ContestOngoingModel;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;

public class OngoingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_END = 1;
    private static final int TYPE_SHIMMER = 2;
    private static final int SHIMMER_ITEM_NUMBER = 5;

    private boolean showEnd = false;
    private boolean isShimmer = true;
    final private OnClickListener listener;
    private final Context context;
    /**
     * Read on every count, bind and click, so callers must notify the adapter after changing this
     * list.
     */
    private final List<ContestOngoingModel> dataArrayList;

    public OngoingAdapter(Context context, List<ContestOngoingModel> dataArrayList, OnClickListener listener) {
        this.context = context;
        this.dataArrayList = dataArrayList;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == TYPE_END) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_no_more, viewGroup, false);
            return new OngoingAdapter.EndViewHolder(v);
        } else if (viewType == TYPE_SHIMMER) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_shimmer_contest_ongoing, viewGroup, false);
            return new OngoingAdapter.ShimmerViewHolder(v);
        } else {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_row_contest_ongoing, viewGroup, false);
            return new OngoingAdapter.ItemViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof OngoingAdapter.ItemViewHolder) {
            ItemViewHolder holder = (ItemViewHolder) viewHolder;
            ContestOngoingModel model = dataArrayList.get(position);

            setupBasicViews(holder, model);
            setupButtonState(holder, model);
            setupLastWonDots(holder, model);
            setupCountdown(holder, model, position);

            // Only the entry button responds to taps, not the whole row. The position is read at
            // tap time, so it follows the row after list changes, and taps that report NO_POSITION
            // are dropped.
            holder.entryBt.setOnClickListener(v -> {
                int adapterPosition = viewHolder.getBindingAdapterPosition();
                if (adapterPosition != RecyclerView.NO_POSITION && listener != null) {
                    listener.onClick(dataArrayList.get(adapterPosition));
                }
            });

        } else if (viewHolder instanceof OngoingAdapter.ShimmerViewHolder) {
            ShimmerViewHolder shimmerHolder = (ShimmerViewHolder) viewHolder;
            shimmerHolder.shimmerFrameLayout.startShimmer();
        }
    }

    /**
     * The id gets a leading '#', and the prize and fee are prefixed with the configured currency
     * sign, so an id of 42 shows as "#42".
     */
    private void setupBasicViews(ItemViewHolder holder, ContestOngoingModel model) {
        // Set contest ID
        holder.contestIdTv.setText(MessageFormat.format("#{0}", model.getId()));

        // Set prize
        holder.prizeTv.setText(MessageFormat.format("{0}{1}", AppConstant.Config.CURRENCY_SIGN, model.getPrize()));

        // Set players
        holder.partiOneTv.setText(model.getParti1_name());

        // Set entry fee
        holder.feeTv.setText(MessageFormat.format("{0}{1}", AppConstant.Config.CURRENCY_SIGN, model.getMatch_fee()));
    }

    private void setupButtonState(ItemViewHolder holder, ContestOngoingModel model) {
        // is_joined equal to 1 means the user has joined. A nonzero parti2_status marks the second
        // side as active, which closes the contest to a user who has not joined.
        boolean isJoined = model.getIs_joined() == 1;
        boolean isSecondPlayerActive = model.getParti2_status() != 0;

        // These defaults are reset on every bind because holders are reused: an open row hides
        // feeLyt, and a closed row disables the button.
        holder.feeLyt.setVisibility(View.VISIBLE);

        // Set default button state
        holder.entryBt.setEnabled(true);
        holder.entryBt.setClickable(true);

        // There are three cases. is_joined 1 goes to joined. is_joined 0 with parti2_status 0 goes
        // to open. Anything else, including any other is_joined value, goes to closed.
        if (isJoined) {
            setupJoinedState(holder, model.getParti1_color());
        } else if (model.getIs_joined() == 0 && !isSecondPlayerActive) {
            setupNotJoinedOpenState(holder, model.getParti1_color(), model.getMatch_fee());
        } else {
            setupClosedState(holder, model.getParti1_color());
        }
    }

    private void setupJoinedState(ItemViewHolder holder, int color) {
        holder.entryBt.setEnabled(true);
        holder.entryBt.setClickable(true);
        holder.entryTv.setText(context.getString(R.string.status));
        holder.entryBt.setText(context.getString(R.string.predicted_only));

        // Color code 1 maps to the red dot and every other value to green; the other states and
        // the win dots use the same mapping.
        int predictedColorRes = color == 1 ? R.drawable.ic_round_red : R.drawable.ic_round_green;

        holder.predictedColorLyt.setVisibility(View.VISIBLE);
        holder.predictedColorIv.setImageResource(predictedColorRes);
        holder.predictedColorTv.setText(context.getString(R.string.you_predicted));

        // Only the user's own prediction shows, and the pick row stays hidden.
        holder.predictColorLyt.setVisibility(View.GONE);
    }

    private void setupNotJoinedOpenState(ItemViewHolder holder, int color, String fee) {
        // Set button state
        holder.entryTv.setText(context.getString(R.string.entry));
        holder.entryBt.setText(MessageFormat.format("{0}{1}", AppConstant.Config.CURRENCY_SIGN, fee));
        // The fee appears as the button text, so the separate fee layout is hidden.
        holder.feeLyt.setVisibility(View.GONE);

        holder.predictedColorLyt.setVisibility(View.VISIBLE);
        holder.predictColorLyt.setVisibility(View.VISIBLE);

        // The pick icon always shows the opposite of parti1's color. For example, color 1 puts red
        // on the predicted icon and green on the pick icon.
        if (color == 1) {
            holder.predictedColorIv.setImageResource(R.drawable.ic_round_red);
            holder.predictColorIv.setImageResource(R.drawable.ic_round_green);
        } else {
            holder.predictedColorIv.setImageResource(R.drawable.ic_round_green);
            holder.predictColorIv.setImageResource(R.drawable.ic_round_red);
        }

        holder.predictedColorTv.setText(context.getString(R.string.predicted));
        holder.predictColorTv.setText(context.getString(R.string.you_predict));
    }

    private void setupClosedState(ItemViewHolder holder, int color) {
        // Set button state
        holder.entryTv.setText(context.getString(R.string.entry));
        holder.entryBt.setText(context.getString(R.string.closed));
        // The button is both disabled and unclickable, so its click listener does not fire for a
        // closed contest; setupCountdown also leaves it off in both of its branches.
        holder.entryBt.setEnabled(false);
        holder.entryBt.setClickable(false);
        holder.feeLyt.setVisibility(View.VISIBLE);

        holder.predictedColorLyt.setVisibility(View.VISIBLE);
        // Only the predicted row is visible here, but the pick icon and text are still set to the
        // opposite color.
        holder.predictColorLyt.setVisibility(View.GONE);

        int colorRes = color == 1 ? R.drawable.ic_round_red : R.drawable.ic_round_green;
        int invertedColorRes = color == 1 ? R.drawable.ic_round_green : R.drawable.ic_round_red;

        holder.predictedColorIv.setImageResource(colorRes);
        holder.predictedColorTv.setText(context.getString(R.string.predicted));
        holder.predictColorIv.setImageResource(invertedColorRes);
        holder.predictColorTv.setText(context.getString(R.string.you_predict));
    }

    private void setupLastWonDots(ItemViewHolder holder, ContestOngoingModel model) {
        // Old dots are removed first, because a recycled holder still holds the dot views added
        // for its previous contest.
        holder.dotContainer.removeAllViews();
        List<Integer> lastWonColors = model.getLast_won_colors();
        // A null list leaves the container empty.
        if (lastWonColors != null) {
            // Converts ten density-independent pixels to pixels; a density of 2.0 gives 20 px. The
            // margins below are raw pixels.
            int dotSize = (int) (10 * context.getResources().getDisplayMetrics().density);
            for (int color : lastWonColors) {
                ImageView dot = new ImageView(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotSize, dotSize);
                params.setMargins(4, 0, 4, 0);
                dot.setLayoutParams(params);
                dot.setImageResource(color == 1 ? R.drawable.ic_round_red : R.drawable.ic_round_green);
                holder.dotContainer.addView(dot);
            }
        }
    }

    private void setupCountdown(ItemViewHolder holder, ContestOngoingModel model, int position) {
        // Cancel existing timer if any
        if (holder.countDownTimer != null) {
            holder.countDownTimer.cancel();
            holder.countDownTimer = null;
        }

        long currentTimeSeconds = System.currentTimeMillis() / 1000;
        long playTimeSeconds = model.getPlay_time();
        // play_time is in epoch seconds, and the difference is scaled to milliseconds for
        // CountDownTimer: a play time 90 s ahead gives 90000 ms. Zero or a negative value means
        // the play time has been reached.
        long timeUntilStart = (playTimeSeconds - currentTimeSeconds) * 1000;

        if (timeUntilStart > 0) {
            holder.timerTv.setVisibility(View.VISIBLE);
            holder.dotContainer.setVisibility(View.GONE);
            // Before the play time the button follows setupButtonState: a closed contest stays off.
            holder.entryBt.setEnabled(model.getIs_joined() == 1 || (model.getIs_joined() == 0 && model.getParti2_status() == 0));

            // Ticks once a second. onTick shows the remaining time, and onFinish switches the row
            // to its ended look.
            holder.countDownTimer = new CountDownTimer(timeUntilStart, 1000) {
                public void onTick(long millisUntilFinished) {
                    String timeLeft = formatRemainingTime(millisUntilFinished);
                    holder.timerTv.setText(MessageFormat.format("{0}: {1}", context.getString(R.string.ends_in), timeLeft));
                }

                public void onFinish() {
                    if (model.getIs_joined() == 0)  {
                        holder.entryBt.setEnabled(false);
                        holder.entryBt.setClickable(false);
                    } else {
                        holder.entryBt.setEnabled(true);
                        holder.entryBt.setClickable(true);
                    }
                    // handleCountdownFinish runs after the is_joined check and disables the
                    // button, so the button ends up disabled.
                    handleCountdownFinish(holder, position);
                }
            }.start();
        } else {
            if (model.getIs_joined() == 0)  {
                holder.entryBt.setEnabled(false);
                holder.entryBt.setClickable(false);
            } else {
                holder.entryBt.setEnabled(true);
                holder.entryBt.setClickable(true);
            }
            // As in onFinish, handleCountdownFinish runs last, so the button's final state is
            // disabled.
            handleCountdownFinish(holder, position);
        }
    }

    private String formatRemainingTime(long millisUntilFinished) {
        // Formats as mm:ss, or hh:mm:ss from an hour on, e.g. 125000 ms gives "02:05" and 3725000
        // ms gives "01:02:05".
        long seconds = millisUntilFinished / 1000;
        long minutes = seconds / 60;
        // Hours are not wrapped, so 90061000 ms (25 h, 1 min, 1 s) gives "25:01:01".
        long hours = minutes / 60;

        seconds = seconds % 60;
        minutes = minutes % 60;

        return hours > 0
                ? String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
    }

    /**
     * Puts the row in its ended look: timer hidden, last-won dots shown and entry button off. Both
     * the countdown's onFinish and a play time already in the past call it.
     */
    private void handleCountdownFinish(ItemViewHolder holder, int position) {
        holder.timerTv.setText(context.getString(R.string.contest_ended));
        holder.timerTv.setVisibility(View.GONE);
        holder.dotContainer.setVisibility(View.VISIBLE);
        holder.entryBt.setEnabled(false);
        holder.entryBt.setClickable(false);
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            // Cancelled on recycle so the timer stops ticking for a row that has left the screen;
            // setupCountdown creates a new one on the next bind.
            if (itemHolder.countDownTimer != null) {
                itemHolder.countDownTimer.cancel();
                itemHolder.countDownTimer = null;
            }
        }
        if (holder instanceof OngoingAdapter.ShimmerViewHolder) {
            ((OngoingAdapter.ShimmerViewHolder) holder).shimmerFrameLayout.stopShimmer();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Shimmer mode is checked first. Otherwise the end row sits at index size when showEnd is
        // set.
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
            // Five placeholder rows appear however many contests the list holds; otherwise the
            // count is the list size, plus one for the end row.
            return SHIMMER_ITEM_NUMBER;
        } else if (showEnd) {
            return dataArrayList.size() + 1;
        } else {
            return dataArrayList.size();
        }
    }

    // For shimmer loading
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
        TextView contestIdTv, prizeTv, winnersTv;
        TextView partiOneTv;
        TextView timerTv, entryTv, feeTv;
        TextView predictedColorTv, predictColorTv;
        LinearLayout feeLyt, predictedColorLyt, predictColorLyt, dotContainer;
        ImageView predictedColorIv, predictColorIv;

        AppCompatButton entryBt;

        /**
         * The timer running for this row, or null. Only setupCountdown creates it, and both
         * setupCountdown and onViewRecycled cancel it.
         */
        CountDownTimer countDownTimer;

        public ItemViewHolder(View view) {
            super(view);

            contestIdTv = view.findViewById(R.id.contestIdTv);
            prizeTv = view.findViewById(R.id.prizeTv);
            winnersTv = view.findViewById(R.id.winnersTv);
            timerTv = view.findViewById(R.id.timerTv);
            entryTv = view.findViewById(R.id.entryTv);
            dotContainer = view.findViewById(R.id.dotContainer);
            entryBt = view.findViewById(R.id.entryBt);

            predictedColorLyt = view.findViewById(R.id.predictedColorLyt);
            predictColorLyt = view.findViewById(R.id.predictColorLyt);
            feeLyt = view.findViewById(R.id.feeLyt);
            feeTv = view.findViewById(R.id.feeTv);
            predictedColorIv = view.findViewById(R.id.predictedColorIv);
            predictColorIv = view.findViewById(R.id.predictColorIv);
            predictedColorTv = view.findViewById(R.id.predictedColorTv);
            predictColorTv = view.findViewById(R.id.predictColorTv);
            partiOneTv = view.findViewById(R.id.partiOneTv);
        }
    }

    private void deleteItem(Button joinBt, int position) {
        try {
            if (position >= 0 && position < dataArrayList.size()) {
                dataArrayList.remove(position);
                notifyItemRemoved(position);
                notifyItemRangeChanged(position, dataArrayList.size());
                joinBt.setVisibility(View.GONE);
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    public interface OnClickListener {
        void onClick(ContestOngoingModel model);
    }

    /**
     * Triggers a full refresh on every call, even when the value does not change.
     */
    public void setShowEnd(boolean showEnd) {
        this.showEnd = showEnd;
        notifyDataSetChanged();
    }
}
