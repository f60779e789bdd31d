/*
 * Shows one user's profile in a bottom sheet and lets the viewer follow or unfollow that user. The
 * profile is restored from JSON in onCreate, then onCreateView finds the views, wires the close
 * and follow listeners, and bindData fills every field from it. A follow tap posts the follower
 * and followed ids. The numeric reply code updates the shared profile object's following flag and
 * follower count before the button is redrawn. The skill score is drawn as one box per digit and
 * mapped through fixed thresholds to a level name and color, and onStart sizes the sheet to its
 * content.
 */
package com.calveren.paisakamao.bottomsheet;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.calveren.paisakamao.R;
import com.calveren.paisakamao.api.ApiPaisaKamao;
import com.calveren.paisakamao.api.ApiService;
import com.calveren.paisakamao.helper.AppConstant;
import com.calveren.paisakamao.helper.Function;
import com.calveren.paisakamao.helper.Preferences;
import com.calveren.paisakamao.model.FollowersModel;
import com.calveren.paisakamao.model.UserProfileResponse;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.Gson;

import java.text.MessageFormat;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Bottom sheet showing one user's profile and a follow button that toggles following them. The
 * profile comes through the constructor and is changed in place when following toggles; it is kept
 * in the saved state, so a re-created sheet shows it as it was.
 */
public class BottomSheetUserProfile extends BottomSheetDialogFragment {

    /**
     * Log tag: the fully qualified class name.
     */
    private static final String TAG = BottomSheetUserProfile.class.getName();

    /**
     * Set in onAttach and used for Glide, toasts and the digit views built in displaySkillScore.
     */
    private Context context;
    /**
     * Stays null when the attached context is not an Activity, yet Preferences, the network check
     * and ContextCompat all receive it.
     */
    private Activity activity;
    /**
     * Null after a system re-creation until onCreate reads the saved state; bindData draws nothing
     * while it is null.
     */
    private UserProfileResponse.Data userProfile;
    private ApiService api;

    private LinearLayout skillScoreContainer;
    private TextView nameTv;
    private TextView usernameTv;
    private TextView legendText;
    private TextView levelStatus;
    private TextView followersTv;
    private TextView followingTv;
    private TextView contestTv;
    private TextView winRateTv;
    private TextView winPrizeTv;
    private ImageView photoIv;
    private ImageView closeIv;
    private AppCompatButton followBtn;
    private TextView tvUserJoin;

    public BottomSheetUserProfile(UserProfileResponse.Data userProfile) {
        this.userProfile = userProfile;
    }

    /** Used by the system to re-create the sheet, which then reads the profile from its state. */
    public BottomSheetUserProfile() {
    }

    /** Like show, but also once the host has saved its state: the sheet then shows on its return. */
    public void showAllowingStateLoss(FragmentManager manager) {
        manager.beginTransaction().add(this, "BottomSheet").commitAllowingStateLoss();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
        api = ApiPaisaKamao.getApiService();
        if (savedInstanceState != null) {
            // Reads the same "profile" key written in onSaveInstanceState, replacing the null left
            // by the no-argument constructor.
            userProfile = new Gson().fromJson(savedInstanceState.getString("profile"), UserProfileResponse.Data.class);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The whole profile is stored, including any following flag and follower count changed by
        // a toggle, so a re-created sheet shows the updated values.
        outState.putString("profile", new Gson().toJson(userProfile));
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initViews must run before bindData, because bindData writes into the view fields that
        // initViews looks up.
        View view = inflater.inflate(R.layout.bottom_sheet_profile, container, false);
        initViews(view);
        bindData();
        return view;
    }

    private void initViews(View view) {
        closeIv = view.findViewById(R.id.closeIv);
        photoIv = view.findViewById(R.id.photoIv);
        nameTv = view.findViewById(R.id.nameTv);
        usernameTv = view.findViewById(R.id.usernameTv);
        followersTv = view.findViewById(R.id.followersTv);
        followingTv = view.findViewById(R.id.followingTv);
        contestTv = view.findViewById(R.id.contestTv);
        winRateTv = view.findViewById(R.id.winRateTv);
        winPrizeTv = view.findViewById(R.id.winPrizeTv);
        tvUserJoin = view.findViewById(R.id.tvUserJoin);
        followBtn = view.findViewById(R.id.followBtn);
        skillScoreContainer = view.findViewById(R.id.skillScoreContainer);
        levelStatus = view.findViewById(R.id.levelStatus);
        legendText = view.findViewById(R.id.legend_text);

        closeIv.setOnClickListener(v -> {
            dismiss();
        });

        followBtn.setOnClickListener(v -> {
            toggleFollow();
        });
    }

    private void bindData() {
        if (userProfile == null) {
            return;
        }

        try {
            // The photo is scaled to 120 by 120, falls back to the placeholder on failure, and
            // skips both disk and memory caches, so it is fetched again each time the sheet binds.
            Glide.with(context)
                    .load("https://rewards.example/" + userProfile.getProfile_img())
                    .apply(new RequestOptions().override(120, 120))
                    .apply(new RequestOptions().placeholder(R.drawable.ic_profile_placeholder).error(R.drawable.ic_profile_placeholder))
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                    .apply(RequestOptions.skipMemoryCacheOf(true))
                    .into(photoIv);
        } catch (IllegalArgumentException e) {
            // Only logged, so a failed image load does not stop the text fields below from being
            // filled.
            Log.d(TAG, "Error: " + e.getMessage());
        }

        nameTv.setText(userProfile.getFull_name());
        usernameTv.setText(MessageFormat.format("@{0}", userProfile.getUsername()));
        followersTv.setText(Function.formatNumber(userProfile.getFollowers()));
        followingTv.setText(Function.formatNumber(userProfile.getFollowing()));
        contestTv.setText(Function.formatNumber(userProfile.getTot_played()));
        // Appends a percent sign to the rate, so 45 becomes "45%".
        winRateTv.setText(MessageFormat.format("{0}%", userProfile.getWin_rate()));
        winPrizeTv.setText(MessageFormat.format("{0}{1}", AppConstant.Config.CURRENCY_SIGN, Function.formatNumber(userProfile.getTot_prize_won())));
        tvUserJoin.setText(userProfile.getAccount_created());

        // Compares the profile's id with the stored KEY_USER_ID; Integer.parseInt throws
        // NumberFormatException if that stored string is not a whole number.
        boolean isOwnProfile = userProfile.getUser_id() ==
                Integer.parseInt(Preferences.getInstance(activity).getString("KEY_USER_ID"));
        // The viewer cannot follow their own profile, so the button is removed from the layout.
        followBtn.setVisibility(isOwnProfile ? View.GONE : View.VISIBLE);

        // Only the value 1 counts as following; any other value draws the "follow" state.
        boolean isFollowing = userProfile.getIs_following() == 1;
        updateFollowButton(isFollowing);

        displaySkillScore(userProfile.getSkill_score());
        setupLevelAndColor(userProfile.getSkill_score());
    }

    private void updateFollowButton(boolean isFollowing) {
        // Called after every toggle result, so the button is re-enabled and redrawn each time. It
        // is off while a toggle is on its way, so a second tap cannot flip it back.
        followBtn.setEnabled(true);
        followBtn.setText(isFollowing ? R.string.following : R.string.follow);
        followBtn.setBackground(ContextCompat.getDrawable(activity,
                isFollowing ? R.drawable.bg_button_following : R.drawable.bg_button_follow));
    }

    /**
     * Follower is the stored user, and the followed user is the profile being shown.
     */
    private void toggleFollow() {
        if (Function.checkNetworkConnection(activity)) {
            String user_id = Preferences.getInstance(activity).getString("KEY_USER_ID");
            int followerId = Integer.parseInt(user_id);
            int followingTo = userProfile.getUser_id();

            Call<FollowersModel> call = api.postFollowing("1234567890", followerId, followingTo);
            // Disabled before enqueue; every callback path below enables it again.
            followBtn.setEnabled(false);
            call.enqueue(new Callback<FollowersModel>() {
                @Override
                public void onResponse(Call<FollowersModel> call, Response<FollowersModel> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        // Only the first result entry is read for the reply code.
                        FollowersModel.Result result = response.body().getResult().get(0);
                        // 1 = unfollowed, 2 = followed
                        if (result.getSuccess() == 1) {
                            Toast.makeText(context, context.getString(R.string.unfollowed), Toast.LENGTH_SHORT).show();
                            userProfile.setIs_following(0);
                            userProfile.setFollowers(userProfile.getFollowers() - 1);
                        } else if (result.getSuccess() == 2) {
                            Toast.makeText(context, context.getString(R.string.followed), Toast.LENGTH_SHORT).show();
                            userProfile.setIs_following(1);
                            userProfile.setFollowers(userProfile.getFollowers() + 1);
                        } else {
                            // Any other code leaves the profile unchanged and shows the server's
                            // message instead.
                            Toast.makeText(context, result.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                        // Runs for every code: for codes 1 and 2 this shows the count just
                        // adjusted by one, and for others it redraws the unchanged state, which
                        // also re-enables the button.
                        followersTv.setText(Function.formatNumber(userProfile.getFollowers()));
                        updateFollowButton(userProfile.getIs_following() == 1);
                    } else {
                        // HTTP error or empty body: the profile is left as it was and only the
                        // button is re-enabled.
                        Toast.makeText(context, "Error: " + response.message(), Toast.LENGTH_SHORT).show();
                        followBtn.setEnabled(true);
                    }
                }

                @Override
                public void onFailure(Call<FollowersModel> call, Throwable t) {
                    Toast.makeText(context, "Network Error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                    followBtn.setEnabled(true);
                }
            });
        } else {
            Toast.makeText(activity, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            Log.e(TAG, "CONNECTION_ERROR: " + getString(R.string.no_internet));
            // Without a connection the toggle is abandoned and the whole sheet closes.
            dismiss();
        }
    }

    private void displaySkillScore(int skillScore) {
        // Cleared first, so binding again does not append a second row of digits.
        skillScoreContainer.removeAllViews();
        // One box per character of the decimal text: 845 gives "8", "4", "5", and -5 gives "-" and
        // "5".
        for (char digit : String.valueOf(skillScore).toCharArray()) {
            TextView tv = new TextView(context);
            tv.setText(String.valueOf(digit));
            // The float overload takes scaled pixels, so the size follows the user's font scale.
            tv.setTextSize(24);
            tv.setTextColor(Color.WHITE);
            tv.setTypeface(Typeface.DEFAULT_BOLD);
            tv.setGravity(Gravity.CENTER);
            tv.setBackgroundResource(R.drawable.bg_score_digit);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            // Margins are raw pixels, one on each side, with no density scaling.
            params.setMargins(1, 0, 1, 0);
            tv.setLayoutParams(params);

            skillScoreContainer.addView(tv);
        }
    }

    private void setupLevelAndColor(int skillScore) {
        // Example: 845 falls in the 800 to 999 band, giving "Legend" and the color paired with it
        // below.
        String level = getSkillLevel(skillScore);
        int color = getLevelColor(level);
        legendText.setText(getString(R.string.legend_message, userProfile.getFull_name()));
        levelStatus.setText(level);
        levelStatus.setTextColor(color);
    }

    /**
     * Checked from the top, each bound inclusive: 1000 or more is Champion, 200 is Rookie, 199 and
     * any negative score are Beginner.
     */
    private String getSkillLevel(int score) {
        if (score >= 1000) return "Champion";
        if (score >= 800) return "Legend";
        if (score >= 600) return "Expert";
        if (score >= 400) return "Pro";
        if (score >= 200) return "Rookie";
        return "Beginner";
    }

    private int getLevelColor(String level) {
        // Keyed on the exact strings returned by getSkillLevel; Beginner and any unmatched name
        // fall through to gray.
        switch (level) {
            case "Champion":
                return Color.RED;
            case "Legend":
                return Color.parseColor("#FFD700");
            case "Expert":
                return Color.MAGENTA;
            case "Pro":
                return Color.GREEN;
            case "Rookie":
                return Color.BLUE;
            default:
                return Color.GRAY;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        View view = getView();
        if (view != null) {
            // The fragment's view sits inside the sheet's container, which is the view
            // BottomSheetBehavior is attached to.
            View parent = (View) view.getParent();
            BottomSheetBehavior<?> behavior = BottomSheetBehavior.from(parent);
            // Posted so it runs after layout, when view.getHeight() is the measured height rather
            // than zero.
            view.post(() -> {
                ViewGroup.LayoutParams params = parent.getLayoutParams();
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                parent.requestLayout();
                // A peek height equal to the content height shows the whole profile as soon as the
                // sheet opens.
                behavior.setPeekHeight(view.getHeight());
            });
        }
    }
}
