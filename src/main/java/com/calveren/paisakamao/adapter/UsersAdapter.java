/*
 * Shows users in a RecyclerView, with the same shimmer, item and trailing end-row modes as the
 * contest list, driven by the isShimmer and showEnd flags. Each row shows the name, @username, a
 * profile image loaded with Glide, and a follow button whose look comes from the model's
 * is_following flag. Tapping the row passes the user to the listener. Tapping the button calls
 * postFollowing, which sends one request through the ApiService and reads the result code to
 * decide whether the user was followed or unfollowed. It then updates the same model object and
 * the button, and asks for that row to be rebound.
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
import com.calveren.paisakamao.model.UserModel;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.text.MessageFormat;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UsersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final List<UserModel> dataArrayList;
    private final ApiService api;
    private final OnClickListener listener;

    private static final int SHIMMER_ITEM_NUMBER = 5;
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_END = 1;
    private static final int TYPE_SHIMMER = 2;

    private boolean showEnd = false;
    private boolean isShimmer = true;

    public interface OnClickListener {
        void onClick(UserModel userModel);
    }

    public UsersAdapter(Context context, List<UserModel> dataArrayList, OnClickListener listener ) {
        this.context = context;
        this.dataArrayList = dataArrayList;
        this.listener = listener;

        // The service is fetched once per adapter and reused by every follow request.
        api = ApiPaisaKamao.getApiService();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_END) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_no_more, parent, false);
            return new EndViewHolder(view);
        }else if (viewType == TYPE_SHIMMER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shimmer_users, parent, false);
            return new ShimmerViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_users, parent, false);
            return new ItemViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {

        if (holder instanceof ItemViewHolder) {

            ItemViewHolder vh = (ItemViewHolder) holder;

            UserModel model = dataArrayList.get(position);

            vh.nameTV.setText(model.getFull_name());
            // MessageFormat puts the username into {0}, so "abc" becomes "@abc".
            vh.usernameTv.setText((MessageFormat.format("@{0}", model.getUsername())));

            // A null image shows the placeholder, dropping a recycled row's load. Disk and memory
            // caches are both skipped, so every bind loads the image again over the network.
            if (model.getProfile_img() != null) {
                Glide.with(context)
                        .load("https://media.example/" + model.getProfile_img())
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.ic_profile_placeholder)
                                .error(R.drawable.ic_profile_placeholder))
                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                        .apply(RequestOptions.skipMemoryCacheOf(true))
                        .into(vh.profileTv);
            } else {
                Glide.with(context).clear(vh.profileTv);
                vh.profileTv.setImageResource(R.drawable.ic_profile_placeholder);
            }

            // A flag of 1 shows the Following state and any other value shows Follow. Both
            // branches set every button property, so a recycled row keeps no state from its
            // previous user.
            if (model.getIs_following() == 1) {
                vh.followBt.setEnabled(true);
                vh.followBt.setText(context.getString(R.string.following));
                vh.followBt.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_button_following));
            }else {
                vh.followBt.setEnabled(true);
                vh.followBt.setText(context.getString(R.string.follow));
                vh.followBt.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_button_follow));
            }

            vh.itemView.setOnClickListener((v -> {
                int pos = holder.getBindingAdapterPosition();
                if (pos != RecyclerView.NO_POSITION && listener != null) {
                    listener.onClick(dataArrayList.get(pos));
                }
            }));

            // The lambda captures the model bound now; postFollowing changes that object, so a
            // later rebind reads the updated flag.
            vh.followBt.setOnClickListener((v -> {

                postFollowing(model, vh.followBt);

            }));

        } else if (holder instanceof ShimmerViewHolder) {
            ShimmerViewHolder shimmerHolder = (ShimmerViewHolder) holder;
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
        if (isShimmer) {
            return TYPE_SHIMMER;
        } else {
            // Example: with 10 users and showEnd true, getItemCount is 11 and position 10 is the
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

    private void postFollowing(UserModel model, AppCompatButton followBt) {
        // When the connection check fails, nothing further happens and no request is sent.
        if (Function.checkNetworkConnection(context)) {
            int followerId;
            int followingId;

            // When already following, the stored pair from an earlier follow is sent again.
            // Otherwise the signed-in user's id from Preferences becomes the follower and this
            // row's user id becomes the one followed. The same call serves both directions, and
            // the result code tells which one happened.
            if (model.getIs_following() == 1) {
                followerId = model.getFollower_id();
                followingId = model.getFollowing_id();
            } else {
                followerId = Integer.parseInt(Preferences.getInstance(context)
                        .getString("KEY_USER_ID"));
                followingId = model.getId();
            }

            Call<FollowersModel> call = api.postFollowing(
                    "YOUR_DEVELOPER_SECRET",
                    followerId,
                    followingId
            );

            // The call runs asynchronously, and Retrofit on Android delivers these callbacks on
            // the main thread, so they can update the button and show toasts.
            call.enqueue(new Callback<FollowersModel>() {
                @Override
                public void onResponse(Call<FollowersModel> call, Response<FollowersModel> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        // Only the first entry of the result list is read.
                        FollowersModel.Result result = response.body().getResult().get(0);
                        if (result.getSuccess() == 1) {
                            // Unfollowed
                            Toast.makeText(context, "Unfollowed", Toast.LENGTH_SHORT).show();
                            // Clearing the flag makes the next tap take the follow branch above,
                            // using the current user's id.
                            model.setIs_following(0);
                            followBt.setText(context.getString(R.string.follow));
                            followBt.setBackground(ContextCompat
                                    .getDrawable(context, R.drawable.bg_button_follow));
                        } else if (result.getSuccess() == 2) {
                            // Followed: the pair sent is kept, so the next tap unfollows it.
                            Toast.makeText(context, "Followed", Toast.LENGTH_SHORT).show();
                            model.setIs_following(1);
                            model.setFollower_id(followerId);
                            model.setFollowing_id(followingId);
                            followBt.setText(context.getString(R.string.following));
                            followBt.setBackground(ContextCompat
                                    .getDrawable(context, R.drawable.bg_button_following));
                        } else {
                            // msg: error
                            Toast.makeText(context, result.getMsg(), Toast.LENGTH_SHORT).show();
                        }

                        // The row is rebound from the changed model, which repaints it with the
                        // same state as the button updates just made.
                        notifyItemChanged(dataArrayList.indexOf(model));
                    } else {
                        // Reached for a non-2xx response or an empty body; the model is left
                        // unchanged.
                        Toast.makeText(context, "Error: " + response.message(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<FollowersModel> call, Throwable t) {
                    // On a transport failure the model and button keep their earlier state, so the
                    // user can tap again.
                    Toast.makeText(context, "Network Error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public void setShowEnd(boolean showEnd) {
        this.showEnd = showEnd;
        // A full refresh is used because the count changes by one and the last position changes
        // type.
        notifyDataSetChanged();
    }

    public void startShimmer() {
        if (!isShimmer) {
            isShimmer = true;
            // The guard skips a redundant refresh when the adapter is already shimmering.
            notifyDataSetChanged();
        }
    }

    public void stopShimmer() {
        if (isShimmer) {
            isShimmer = false;
            // Leaving shimmer mode switches the count from five placeholders to the real list
            // size.
            notifyDataSetChanged();
        }
    }

    public static class EndViewHolder extends RecyclerView.ViewHolder {
        public EndViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        ImageView profileTv;
        TextView nameTV, usernameTv;
        AppCompatButton followBt;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);

            profileTv = itemView.findViewById(R.id.profileTv);
            nameTV = itemView.findViewById(R.id.nameTV);
            usernameTv = itemView.findViewById(R.id.usernameTv);
            followBt = itemView.findViewById(R.id.followBt);
        }
    }

    public static class ShimmerViewHolder extends RecyclerView.ViewHolder {
        ShimmerFrameLayout shimmerFrameLayout;
        public ShimmerViewHolder(@NonNull View itemView) {
            super(itemView);
            shimmerFrameLayout = itemView.findViewById(R.id.shimmerLayout);
        }
    }
}
