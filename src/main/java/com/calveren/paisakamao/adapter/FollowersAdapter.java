/*
 * Drives a RecyclerView list of follower rows that can also show a fixed set of loading
 * placeholders or a closing end-of-list row, and lets each row toggle a follow relationship
 * through the API. The isShimmer and showEnd flags decide both getItemCount and getItemViewType,
 * and onCreateViewHolder picks a layout from that type, so the three must agree. Tapping a row
 * hands its model to the caller's OnClickListener; tapping its button runs postFollowing, which
 * sends an asynchronous request and, on reply, updates the model flag and the button before
 * rebinding the row. The adapter starts in placeholder mode and stays there until stopShimmer is
 * called.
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
import com.facebook.shimmer.ShimmerFrameLayout;

import java.text.MessageFormat;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressLint("NotifyDataSetChanged")
public class FollowersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Number of placeholder rows shown while isShimmer is true, whatever the data list holds.
     */
    private static final int SHIMMER_ITEM_NUMBER = 5;
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_END = 1;
    private static final int TYPE_SHIMMER = 2;
    /**
     * When true, one extra row follows the data; it only takes effect once isShimmer is false.
     */
    private boolean showEnd = false;
    /**
     * Starts true, so a freshly built adapter shows placeholders until stopShimmer is called.
     */
    private boolean isShimmer = true;
    private final Context context;
    /**
     * Held by reference, so changes the owner makes to the list show up here once a notify call is
     * made.
     */
    private final List<FollowersModel> dataArrayList;
    private final OnClickListener listener;
    private final ApiService api;

    public FollowersAdapter(Context context, List<FollowersModel> dataArrayList, OnClickListener listener) {
        this.context = context;
        this.dataArrayList = dataArrayList;
        this.listener = listener;
        this.api = ApiPaisaKamao.getApiService();
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The type comes from getItemViewType; any value other than end or placeholder falls
        // through to a normal data row.
        if (viewType == TYPE_END) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_no_more, parent, false);
            return new EndViewHolder(view);
        } else if (viewType == TYPE_SHIMMER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shimmer_followers, parent, false);
            return new ShimmerViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_followers, parent, false);
            return new ItemViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // End rows bind nothing, since their layout is static.
        if (holder instanceof ItemViewHolder) {
            final ItemViewHolder vh = (ItemViewHolder) holder;
            FollowersModel model = dataArrayList.get(position);
            vh.nameTV.setText(model.getFull_name());
            vh.usernameTv.setText(MessageFormat.format("@{0}", model.getUsername()));
            // The same drawable serves as placeholder and error image, and with disk caching off
            // plus skipMemoryCache below, every bind fetches the picture again instead of reusing
            // a cached copy.
            RequestOptions options = new RequestOptions().placeholder(R.drawable.ic_profile_placeholder).error(R.drawable.ic_profile_placeholder).diskCacheStrategy(DiskCacheStrategy.NONE);
            Glide.with(context).load("https://media-host.example/" + model.getProfile_img()).apply(options).skipMemoryCache(true).into(vh.profileTv);
            // A flag of 1 shows the following state; any other value, including 0, shows follow
            // back. Both branches set text, background and enabled state, so a recycled holder
            // never keeps another row's look.
            if (model.getIs_following_back() == 1) {
                vh.followBt.setEnabled(true);
                vh.followBt.setText(context.getString(R.string.following));
                vh.followBt.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_button_following));
            } else {
                vh.followBt.setEnabled(true);
                vh.followBt.setText(context.getString(R.string.follow_back));
                vh.followBt.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_button_follow));
            }
            // The position is read at click time rather than captured at bind, so the item matches
            // the row's current place; NO_POSITION covers a row being removed or not yet laid out.
            vh.itemView.setOnClickListener(v -> {
                int pos = holder.getBindingAdapterPosition();
                if (pos != RecyclerView.NO_POSITION && listener != null) {
                    listener.onClick(dataArrayList.get(pos));
                }
            });
            // Unlike the row click, this captures the model bound here; a later rebind replaces
            // the listener with one for the new model.
            vh.followBt.setOnClickListener(v -> {
                postFollowing(model, vh.followBt);
            });
        } else if (holder instanceof ShimmerViewHolder) {
            ShimmerViewHolder shimmerHolder = (ShimmerViewHolder) holder;
            // Restarted on every bind because onViewRecycled stops it.
            shimmerHolder.shimmerFrameLayout.startShimmer();
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Stops the animation of a placeholder row going back to the pool, so idle holders do not
        // keep animating.
        if (holder instanceof ShimmerViewHolder) {
            ((ShimmerViewHolder) holder).shimmerFrameLayout.stopShimmer();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // In placeholder mode every position is a placeholder, regardless of the data.
        if (isShimmer) {
            return TYPE_SHIMMER;
        }
        // Example: with 3 items and showEnd true, positions 0 to 2 are items and position 3 is the
        // end row.
        return showEnd && position == dataArrayList.size() ? TYPE_END : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // Must agree with getItemViewType: 5 in placeholder mode, otherwise the data size, plus
        // one when the end row is on.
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
     * Receives the model at the clicked row's current position.
     */
    public interface OnClickListener {
        void onClick(FollowersModel model);
    }

    /**
     * Sends the follow toggle for one row and updates the model and button when the server
     * replies; when the connectivity check fails nothing is sent and no message is shown.
     */
    private void postFollowing(FollowersModel model, AppCompatButton followBt) {
        if (Function.checkNetworkConnection(context)) {
            int followerId, followingId;
            // With the flag at 1 the ids come from the model with its follower and following
            // fields crossed, so its following id is sent as follower; otherwise the signed-in
            // user's stored id is paired with the row's own id. parseInt throws
            // NumberFormatException if the stored id is not a decimal integer.
            if (model.getIs_following_back() == 1) {
                followerId = model.getFollowing_id();
                followingId = model.getFollower_id();
            } else {
                followerId = Integer.parseInt(Preferences.getInstance(context).getString("KEY_USER_ID"));
                followingId = model.getId();
            }
            Call<FollowersModel> call = api.postFollowing("1234567890", followerId, followingId);
            // Retrofit on Android delivers these callbacks on the main thread, so views and toasts
            // are touched directly.
            call.enqueue(new Callback<FollowersModel>() {
                @Override
                public void onResponse(@NonNull Call<FollowersModel> call, @NonNull Response<FollowersModel> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        // Only the first entry of the result list is read; its success code
                        // decides the new state.
                        FollowersModel.Result result = response.body().getResult().get(0);
                        // Code 1 means the relation was removed and 2 that it was created; any
                        // other code shows the server's message and leaves the flag as it was.
                        if (result.getSuccess() == 1) {
                            Toast.makeText(context, "Unfollowed", Toast.LENGTH_SHORT).show();
                            model.setIs_following_back(0);
                            followBt.setText(context.getString(R.string.follow_back));
                            followBt.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_button_follow));
                        } else if (result.getSuccess() == 2) {
                            Toast.makeText(context, "Followed", Toast.LENGTH_SHORT).show();
                            model.setIs_following_back(1);
                            followBt.setText(context.getString(R.string.following));
                            followBt.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_button_following));
                        } else {
                            Toast.makeText(context, result.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                        // Rebinds the row from the updated flag, looking up the current index of
                        // the model captured when the button was tapped.
                        notifyItemChanged(dataArrayList.indexOf(model));
                    } else {
                        // A non-2xx reply or an empty body leaves the model and button unchanged.
                        Toast.makeText(context, "Error: " + response.message(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<FollowersModel> call, @NonNull Throwable t) {
                    // Transport failures only show a message; the model is not touched.
                    Toast.makeText(context, "Network Error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Always redraws the whole list, even when the flag keeps its value.
     */
    public void setShowEnd(boolean showEnd) {
        this.showEnd = showEnd;
        notifyDataSetChanged();
    }

    /**
     * Notifies only when the mode actually changes, so repeated calls cost nothing.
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
