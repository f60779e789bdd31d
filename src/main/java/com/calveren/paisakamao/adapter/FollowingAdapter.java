/*
 * Drives a RecyclerView list of accounts the user follows, with three row kinds: loading
 * placeholders, data rows and an optional closing row. getItemCount and getItemViewType both read
 * isShimmer and showEnd, and onCreateViewHolder inflates a layout for whichever type is returned,
 * so all three must stay in step. A row tap passes its model to the OnClickListener, while its
 * button calls postFollowing, which posts the toggle and, when the reply arrives, sets the model's
 * following flag, restyles the button and rebinds the row. The adapter opens in placeholder mode
 * until stopShimmer is called.
 */
package com.calveren.paisakamao.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.calveren.paisakamao.R;
import com.calveren.paisakamao.api.ApiPaisaKamao;
import com.calveren.paisakamao.api.ApiService;
import com.calveren.paisakamao.helper.Function;
import com.calveren.paisakamao.helper.Preferences;
import com.calveren.paisakamao.model.FollowersModel;
import com.calveren.paisakamao.model.FollowingModel;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.text.MessageFormat;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressLint("NotifyDataSetChanged")
public class FollowingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Placeholder row count used while isShimmer is true, independent of the data size.
     */
    private static final int SHIMMER_ITEM_NUMBER = 5;
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_END = 1;
    private static final int TYPE_SHIMMER = 2;
    /**
     * Adds one closing row after the data, but only outside placeholder mode.
     */
    private boolean showEnd = false;
    /**
     * True from construction, so placeholders appear before any data is shown.
     */
    private boolean isShimmer = true;
    private final Context context;
    /**
     * Kept by reference, so the owner's edits to the list are seen here after a notify call.
     */
    private final List<FollowingModel> dataArrayList;
    private final OnClickListener listener;
    private final ApiService api;

    public FollowingAdapter(Context context, List<FollowingModel> dataArrayList, OnClickListener listener) {
        this.context = context;
        this.dataArrayList = dataArrayList;
        this.listener = listener;
        this.api = ApiPaisaKamao.getApiService();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Layout choice follows getItemViewType; unknown types get the normal data row.
        if (viewType == TYPE_END) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_no_more, parent, false);
            return new EndViewHolder(view);
        } else if (viewType == TYPE_SHIMMER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shimmer_following, parent, false);
            return new ShimmerViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_following, parent, false);
            return new ItemViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // End rows need no binding.
        if (holder instanceof ItemViewHolder) {
            final ItemViewHolder vh = (ItemViewHolder) holder;
            FollowingModel model = dataArrayList.get(position);
            vh.nameTV.setText(model.getFull_name());
            vh.usernameTv.setText(MessageFormat.format("@{0}", model.getUsername()));
            // Placeholder and error share one drawable; disk caching is off and the memory cache
            // is skipped below, so each bind reloads the picture.
            RequestOptions options = new RequestOptions().placeholder(R.drawable.ic_profile_placeholder).error(R.drawable.ic_profile_placeholder).diskCacheStrategy(DiskCacheStrategy.NONE);
            Glide.with(context).load("https://media-host.example/" + model.getProfile_img()).apply(options).skipMemoryCache(true).into(vh.profileTv);
            // A flag of 1 shows following, anything else shows follow; each branch sets text,
            // background and enabled state so recycled holders carry nothing over.
            if (model.getIs_following() == 1) {
                vh.followBt.setEnabled(true);
                vh.followBt.setText(context.getString(R.string.following));
                vh.followBt.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_button_following));
            } else {
                vh.followBt.setEnabled(true);
                vh.followBt.setText(context.getString(R.string.follow));
                vh.followBt.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_button_follow));
            }
            // Reading the position when clicked keeps the item in line with the row's present
            // place; NO_POSITION guards rows mid-removal or not yet laid out.
            vh.itemView.setOnClickListener(v -> {
                int pos = holder.getBindingAdapterPosition();
                if (pos != RecyclerView.NO_POSITION && listener != null) {
                    listener.onClick(dataArrayList.get(pos));
                }
            });
            // Captures the model from this bind; rebinding installs a new listener for the new
            // model.
            vh.followBt.setOnClickListener(v -> {
                postFollowing(model, vh.followBt);
            });
        } else if (holder instanceof FollowingAdapter.ShimmerViewHolder) {
            FollowingAdapter.ShimmerViewHolder shimmerHolder = (FollowingAdapter.ShimmerViewHolder) holder;
            // Started on each bind because onViewRecycled stops it.
            shimmerHolder.shimmerFrameLayout.startShimmer();
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Halts the animation when a placeholder row returns to the pool.
        if (holder instanceof FollowingAdapter.ShimmerViewHolder) {
            ((FollowingAdapter.ShimmerViewHolder) holder).shimmerFrameLayout.stopShimmer();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Determine view type based on content and position
        if (isShimmer) {
            return TYPE_SHIMMER;
        } else {
            // Example: 4 items with showEnd true puts items at positions 0 to 3 and the end row at
            // position 4.
            return showEnd && position == dataArrayList.size() ? TYPE_END : TYPE_ITEM;
        }
    }

    @Override
    public int getItemCount() {
        // Kept consistent with getItemViewType: 5 while loading, else the item count, plus one
        // with the end row.
        return isShimmer ? SHIMMER_ITEM_NUMBER : showEnd ? dataArrayList.size() + 1 : dataArrayList.size();
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView profileTv;
        TextView nameTV, usernameTv;
        AppCompatButton followBt;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.profileTv = itemView.findViewById(R.id.profileTv);
            this.nameTV = itemView.findViewById(R.id.nameTV);
            this.usernameTv = itemView.findViewById(R.id.usernameTv);
            this.followBt = itemView.findViewById(R.id.followBt);
        }
    }

    public static class EndViewHolder extends RecyclerView.ViewHolder {

        public EndViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class ShimmerViewHolder extends RecyclerView.ViewHolder {
        ShimmerFrameLayout shimmerFrameLayout;

        public ShimmerViewHolder(View itemView) {
            super(itemView);
            this.shimmerFrameLayout = itemView.findViewById(R.id.shimmerLayout);
        }
    }


    /**
     * Given the model at the tapped row's current position.
     */
    public interface OnClickListener {
        void onClick(FollowingModel model);
    }

    /**
     * Posts the follow toggle for one row and applies the reply to the model and button; if the
     * connectivity check fails, the tap does nothing and shows nothing.
     */
    private void postFollowing(FollowingModel model, AppCompatButton followBt) {
        if (Function.checkNetworkConnection(context)) {
            int followerId, followingId;
            // With the flag at 1 the model's own follower and following ids are sent in that
            // order; otherwise the stored user id follows the row's id. parseInt throws
            // NumberFormatException if the stored value is not a decimal integer.
            if (model.getIs_following() == 1) {
                followerId = model.getFollower_id();
                followingId = model.getFollowing_id();
            } else {
                followerId = Integer.parseInt(Preferences.getInstance(context).getString("KEY_USER_ID"));
                followingId = model.getId();
            }
            // The reply is read as FollowersModel, the same response type the followers list uses,
            // so both lists share one result format.
            Call<FollowersModel> call = api.postFollowing("1234567890", followerId, followingId);
            // Callbacks arrive on the main thread under Retrofit on Android, so the button and
            // toasts are updated directly.
            call.enqueue(new Callback<FollowersModel>() {
                @Override
                public void onResponse(@NonNull Call<FollowersModel> call, @NonNull Response<FollowersModel> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        // Only the first result entry is consulted.
                        FollowersModel.Result result = response.body().getResult().get(0);
                        // 1 means unfollowed and 2 followed; any other code shows the server
                        // message and leaves the flag unchanged.
                        if (result.getSuccess() == 1) {
                            Toast.makeText(context, "Unfollowed", Toast.LENGTH_SHORT).show();
                            model.setIs_following(0);
                            followBt.setText(context.getString(R.string.follow));
                            followBt.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_button_follow));
                        } else if (result.getSuccess() == 2) {
                            Toast.makeText(context, "Followed", Toast.LENGTH_SHORT).show();
                            model.setIs_following(1);
                            followBt.setText(context.getString(R.string.following));
                            followBt.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_button_following));
                        } else {
                            Toast.makeText(context, result.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                        // Rebinds the row at the current index of the model captured when the
                        // button was tapped.
                        notifyItemChanged(dataArrayList.indexOf(model));
                    } else {
                        // Unsuccessful HTTP status or empty body: nothing in the model or button
                        // changes.
                        Toast.makeText(context, "Error: " + response.message(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<FollowersModel> call, @NonNull Throwable t) {
                    // Only a message is shown; the row keeps its state.
                    Toast.makeText(context, "Network Error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Notifies unconditionally, redrawing every row.
     */
    public void setShowEnd(boolean showEnd) {
        this.showEnd = showEnd;
        notifyDataSetChanged();
    }

    /**
     * Notifies only on a real mode change.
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
