/*
 * Builds the settings drawer panel: when the view is created it binds the layout, shows the stored
 * name, username and photo, shows the wallet balance, applies the saved notification subscription,
 * and fills the stats text views after a delay. Every menu row closes the host's drawer and then,
 * 250 ms later, opens a screen, a mail app or the logout bottom sheet. Logout itself is driven by
 * a local broadcast with action BOTTOM_SHEET_ACTION and an IS_SHOW extra equal to the logout
 * string. The receiver for it exists only between onResume and onPause, and logoutUser then
 * chooses a Google, Facebook or plain local logout.
 */
package com.calveren.paisakamao.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.calveren.paisakamao.R;
import com.calveren.paisakamao.activity.FollowActivity;
import com.calveren.paisakamao.activity.LeaderBoardActivity;
import com.calveren.paisakamao.activity.ProfileActivity;
import com.calveren.paisakamao.activity.ReferralActivity;
import com.calveren.paisakamao.activity.StatisticsActivity;
import com.calveren.paisakamao.activity.TransactionActivity;
import com.calveren.paisakamao.activity.WebviewActivity;
import com.calveren.paisakamao.api.ApiPaisaKamao;
import com.calveren.paisakamao.api.ApiService;
import com.calveren.paisakamao.bottomsheet.BottomSheetLogout;
import com.calveren.paisakamao.helper.AppConstant;
import com.calveren.paisakamao.helper.Function;
import com.calveren.paisakamao.helper.Preferences;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.firebase.messaging.FirebaseMessaging;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.text.MessageFormat;

public class SettingFragment extends Fragment {

    private static final String TAG = SettingFragment.class.getName();
    public CircularImageView photoIv;
    public TextView nameTv;
    public TextView usernameTv;
    public TextView balanceTv;
    public TextView followersTv, followingTv;
    public TextView skillScoreTv, playedTv, wonTv, prizeTv;
    public TextView tvUserJoin;
    private LinearLayout followersLyt, followingLyt, accountLyt, historyLyt;
    private LinearLayout statisticsLyt, leaderboardLyt, referLyt, followLyt;
    private LinearLayout faqLyt, contactLyt, aboutLyt, termsLyt, policiesLyt;
    private LinearLayout logoutLyt;
    private SwitchCompat notificationSwitch;
    /**
     * Set by initNotification from the private "notification_prefs" file; the switch listener
     * writes through it.
     */
    public SharedPreferences sharedPreferences;
    /**
     * Holds the raw "KEY_SUBSCRIPTION" string read on the most recent initNotification call,
     * "true" when the key has never been written.
     */
    public String isSubscribe;
    private View view;
    /**
     * Set only in onAttach, and only when the context is an Activity; if it stays null,
     * initListener returns early and initNotification cannot read its preferences.
     */
    private Activity activity;

    private ApiService api;

    /**
     * Assigned in initObject each time the view is created, using the default sign-in options;
     * logoutUser checks it first, so once it is set the Google path is chosen.
     */
    public GoogleSignInClient googleSignInClient;

    /**
     * Action string that both the sender of the logout broadcast and the filter registered in
     * onResume must use.
     */
    public static final String BOTTOM_SHEET_ACTION = "BOTTOM_SHEET_ACTION";

    public SettingFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            // Kept as a field so the delayed click runnables and the logout helpers can build
            // intents and read Preferences without calling requireActivity.
            this.activity = (Activity) context;
        } else {
            Log.e(TAG, "Context is not an Activity!");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_setting, container, false);
        // Order matters: initObject creates the API and Google client, and initView must run
        // before the listener, wallet, notification and stats steps because they all use the views
        // it looks up.
        initObject();
        initView();
        initListener();
        initWallet();
        initNotification();
        getMyRank();
        return view;
    }

    private void initObject() {
        api = ApiPaisaKamao.getApiService();
        googleSignInClient = GoogleSignIn.getClient(requireActivity(), GoogleSignInOptions.DEFAULT_SIGN_IN);
    }

    @SuppressLint("SetTextI18n")
    private void initView() {
        // Each lookup must match an id in fragment_setting; a missing id leaves the field null and
        // the later setText or setOnClickListener throws.
        photoIv = view.findViewById(R.id.photoIv);
        nameTv = view.findViewById(R.id.nameTv);
        usernameTv = view.findViewById(R.id.usernameTv);
        balanceTv = view.findViewById(R.id.balanceTv);
        followersTv = view.findViewById(R.id.followersTv);
        followingTv = view.findViewById(R.id.followingTv);
        skillScoreTv = view.findViewById(R.id.skillScoreTv);
        playedTv = view.findViewById(R.id.playedTv);
        wonTv = view.findViewById(R.id.wonTv);
        prizeTv = view.findViewById(R.id.prizeTv);
        tvUserJoin = view.findViewById(R.id.tvUserJoin);
        followersLyt = view.findViewById(R.id.followersLyt);
        followingLyt = view.findViewById(R.id.followingLyt);
        notificationSwitch = view.findViewById(R.id.notificationSwitch);
        accountLyt = view.findViewById(R.id.accountLyt);
        historyLyt = view.findViewById(R.id.historyLyt);
        statisticsLyt = view.findViewById(R.id.statisticsLyt);
        leaderboardLyt = view.findViewById(R.id.leaderboardLyt);
        referLyt = view.findViewById(R.id.referLyt);
        followLyt = view.findViewById(R.id.followLyt);
        faqLyt = view.findViewById(R.id.faqLyt);
        contactLyt = view.findViewById(R.id.contactLyt);
        aboutLyt = view.findViewById(R.id.aboutLyt);
        termsLyt = view.findViewById(R.id.termsLyt);
        policiesLyt = view.findViewById(R.id.policiesLyt);
        logoutLyt = view.findViewById(R.id.logoutLyt);

        nameTv.setText(Preferences.getInstance(getActivity()).getString("KEY_FULL_NAME"));
        // The stored username gets an "@" prefix, so "player1" is shown as "@player1".
        usernameTv.setText(MessageFormat.format("@{0}", Preferences.getInstance(getActivity()).getString("KEY_USERNAME")));

        try {
            // The stored photo path is appended to a fixed base address; the image is resized to
            // 120x120, shows the placeholder while loading and on failure, and skips both disk and
            // memory caches so a new photo stored under the same path is fetched again.
            Glide.with(requireActivity())
                    .load("https://app.example/" + Preferences.getInstance(requireActivity()).getString("KEY_PROFILE_PHOTO"))
                    .apply(new RequestOptions().override(120, 120))
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.ic_profile_placeholder)
                            .error(R.drawable.ic_profile_placeholder))
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                    .apply(RequestOptions.skipMemoryCacheOf(true))
                    .into(photoIv);
        } catch (IllegalArgumentException e) {
            // Glide.with throws IllegalArgumentException when the activity is already destroyed;
            // the photo is then simply not loaded and the error is only logged.
            Log.d(TAG, "Error: " + e.getMessage());
        }

    }

    private void initListener() {
        if (activity == null)
            return;

        // Every row below follows the same pattern: the host must contain a DrawerLayout with id
        // drawerLayout, it is closed from the start edge, and the 250 ms postDelayed lets the
        // drawer begin closing before the next screen or sheet appears.
        followersLyt.setOnClickListener(v -> {
            DrawerLayout drawer = requireActivity().findViewById(R.id.drawerLayout);
            drawer.closeDrawer(GravityCompat.START);

            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                Intent intent = new Intent(activity, FollowActivity.class);
                // FollowActivity tells its pages apart by PAGE_KEY, here the followers string, and
                // ID_KEY carries the current user's id from Preferences; the following row differs
                // only in the page string.
                intent.putExtra("PAGE_KEY", getString(R.string.followers));
                intent.putExtra("ID_KEY", Preferences.getInstance(activity).getString("KEY_USER_ID"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }, 250);
        });

        followingLyt.setOnClickListener(v -> {
            DrawerLayout drawer = requireActivity().findViewById(R.id.drawerLayout);
            drawer.closeDrawer(GravityCompat.START);

            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                Intent intent = new Intent(activity, FollowActivity.class);
                intent.putExtra("PAGE_KEY", getString(R.string.following));
                intent.putExtra("ID_KEY", Preferences.getInstance(activity).getString("KEY_USER_ID"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }, 250);
        });

        accountLyt.setOnClickListener(v -> {
            DrawerLayout drawer = requireActivity().findViewById(R.id.drawerLayout);
            drawer.closeDrawer(GravityCompat.START);

            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                Intent intent = new Intent(activity, ProfileActivity.class);
                startActivity(intent);
            }, 250);
        });

        historyLyt.setOnClickListener(v -> {
            DrawerLayout drawer = requireActivity().findViewById(R.id.drawerLayout);
            drawer.closeDrawer(GravityCompat.START);

            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                Intent intent = new Intent(activity, TransactionActivity.class);
                startActivity(intent);
            }, 250);
        });

        statisticsLyt.setOnClickListener(v -> {
            DrawerLayout drawer = requireActivity().findViewById(R.id.drawerLayout);
            drawer.closeDrawer(GravityCompat.START);

            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                Intent intent = new Intent(activity, StatisticsActivity.class);
                startActivity(intent);
            }, 250);
        });

        leaderboardLyt.setOnClickListener(v -> {
            DrawerLayout drawer = requireActivity().findViewById(R.id.drawerLayout);
            drawer.closeDrawer(GravityCompat.START);

            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                Intent intent = new Intent(activity, LeaderBoardActivity.class);
                startActivity(intent);
            }, 250);
        });

        referLyt.setOnClickListener(v -> {
            DrawerLayout drawer = requireActivity().findViewById(R.id.drawerLayout);
            drawer.closeDrawer(GravityCompat.START);

            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                Intent intent = new Intent(activity, ReferralActivity.class);
                startActivity(intent);
            }, 250);
        });

        // This row opens FollowActivity with no PAGE_KEY or ID_KEY, unlike the followers and
        // following rows.
        followLyt.setOnClickListener(v -> {
            DrawerLayout drawer = requireActivity().findViewById(R.id.drawerLayout);
            drawer.closeDrawer(GravityCompat.START);

            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                Intent intent = new Intent(activity, FollowActivity.class);
                startActivity(intent);
            }, 250);
        });

        faqLyt.setOnClickListener(v -> {
            DrawerLayout drawer = requireActivity().findViewById(R.id.drawerLayout);
            drawer.closeDrawer(GravityCompat.START);

            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                Intent intent = new Intent(activity, WebviewActivity.class);
                // FAQ, about, terms and policies all open WebviewActivity, and only the PAGE_KEY
                // string chosen here decides which page it shows.
                intent.putExtra("PAGE_KEY", getString(R.string.menu_faq));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }, 250);
        });

        contactLyt.setOnClickListener(v -> {
            DrawerLayout drawer = requireActivity().findViewById(R.id.drawerLayout);
            drawer.closeDrawer(GravityCompat.START);

            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                // ACTION_SENDTO with a mailto URI only matches mail apps; the subject and body
                // extras are empty.
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:" + AppConstant.Support.EMAIL));
                intent.putExtra(Intent.EXTRA_SUBJECT, "");
                intent.putExtra(Intent.EXTRA_TEXT, "");

                // Without this check startActivity would throw ActivityNotFoundException on a
                // device with no mail app; with it, the tap just does nothing.
                if (intent.resolveActivity(requireActivity().getPackageManager()) != null) {
                    startActivity(intent);
                }
            }, 250);
        });

        aboutLyt.setOnClickListener(v -> {
            DrawerLayout drawer = requireActivity().findViewById(R.id.drawerLayout);
            drawer.closeDrawer(GravityCompat.START);

            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                Intent intent = new Intent(activity, WebviewActivity.class);
                intent.putExtra("PAGE_KEY", getString(R.string.menu_about_us));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }, 250);
        });

        termsLyt.setOnClickListener(v -> {
            DrawerLayout drawer = requireActivity().findViewById(R.id.drawerLayout);
            drawer.closeDrawer(GravityCompat.START);

            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                Intent intent = new Intent(activity, WebviewActivity.class);
                intent.putExtra("PAGE_KEY", getString(R.string.menu_terms));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }, 250);
        });

        policiesLyt.setOnClickListener(v -> {
            DrawerLayout drawer = requireActivity().findViewById(R.id.drawerLayout);
            drawer.closeDrawer(GravityCompat.START);

            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                Intent intent = new Intent(activity, WebviewActivity.class);
                intent.putExtra("PAGE_KEY", getString(R.string.menu_policy));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }, 250);
        });

        logoutLyt.setOnClickListener(v -> {
            DrawerLayout drawer = requireActivity().findViewById(R.id.drawerLayout);
            drawer.closeDrawer(GravityCompat.START);

            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                // The row only shows the bottom sheet on the child fragment manager; the real
                // logout happens later, when the sheet sends the BOTTOM_SHEET_ACTION broadcast
                // handled by logoutReceiver.
                new BottomSheetLogout().show(getChildFragmentManager(), "BottomSheet");
            }, 250);
        });
    }

    private void initNotification() {
        sharedPreferences = activity.getSharedPreferences("notification_prefs", Context.MODE_PRIVATE);
        isSubscribe = sharedPreferences.getString("KEY_SUBSCRIPTION", "true");
        // Notifications are on unless the stored value is empty or exactly "false": a missing key
        // gives "true" and turns the switch on, while "false" turns it off.
        boolean notificationState = !TextUtils.isEmpty(isSubscribe) && !isSubscribe.equals("false");
        notificationSwitch.setChecked(notificationState);

        if (notificationSwitch.isChecked()) {
            // The Firebase topic is subscribed or unsubscribed on every call, so the saved setting
            // is reapplied each time the view is created, not only when it changes.
            FirebaseMessaging.getInstance().subscribeToTopic("Global");
        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("Global");
        }
        // A change of the switch is stored, then applied as above.
        notificationSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The boolean is stored as the string "true" or "false". The recursive call re-reads
            // it, applies the topic again and replaces this listener. Its setChecked passes the
            // state the switch already has, so the listener does not fire again and the recursion
            // stops after one level.
            sharedPreferences.edit().putString("KEY_SUBSCRIPTION", String.valueOf(isChecked)).apply();
            initNotification();
        });
    }

    /**
     * Shows the wallet total as the currency sign followed by the formatted coin count; a
     * NullPointerException from either value is only logged, leaving the text view unchanged.
     */
    @SuppressLint("SetTextI18n")
    private void initWallet() {
        try {
            balanceTv.setText(String.format("%s%s", AppConstant.Config.CURRENCY_SIGN, Function.formatNumber(AppConstant.Wallet.totCoin)));
        } catch (NullPointerException e) {
            Log.d(TAG, "Error: " + e.getMessage());
        }
    }

    private void getMyRank() {
        // The stats are read from the static AppConstant.UserStats fields two seconds after the
        // view is created, so the views show whatever those fields hold at that moment.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            followersTv.setText(Function.formatNumber(AppConstant.UserStats.totalFollowers));
            followingTv.setText(Function.formatNumber(AppConstant.UserStats.totalFollowing));
            skillScoreTv.setText(Function.formatNumber(AppConstant.UserStats.skillScore));
            playedTv.setText(Function.formatNumber(AppConstant.UserStats.totPlayed));
            // The win rate gets a percent sign, so a value of 65 shows as "65%".
            wonTv.setText(MessageFormat.format("{0}%", AppConstant.UserStats.winRate));
            prizeTv.setText(MessageFormat.format("{0}{1}", AppConstant.Config.CURRENCY_SIGN, Function.formatNumber(AppConstant.UserStats.totPrizeWon)));
            tvUserJoin.setText(AppConstant.UserStats.joinDate);
        }, 2000);
    }

    private void disconnectFromGoogle() {
        // The local session is cleared in the completion listener, which runs whether the Google
        // sign-out task succeeds or fails.
        googleSignInClient.signOut().addOnCompleteListener(task -> {   // sign out of the Google account, then clear the local session
            googleSignInClient.signOut();
            Preferences pref = Preferences.getInstance(activity);
            pref.setLogout();
        });
    }

    /**
     * With no current Facebook token it returns without clearing the local session. Otherwise a
     * DELETE on the user's permissions is sent asynchronously, and LoginManager logs out in its
     * callback. The local session is cleared at once, without waiting for that response.
     */
    public void disconnectFromFacebook() {
        if (AccessToken.getCurrentAccessToken() == null) {
            return; // already logged out
        }
        new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/permissions/", null,
                        HttpMethod.DELETE, graphResponse -> LoginManager.getInstance().logOut())
                .executeAsync();

        Preferences pref = Preferences.getInstance(activity);
        pref.setLogout();
    }

    /**
     * Picks one logout path in priority order: Google when a sign-in client exists, else Facebook
     * when a token exists, else only the local session is cleared.
     */
    private void logoutUser() {
        if (googleSignInClient != null) {
            disconnectFromGoogle();
        } else if (AccessToken.getCurrentAccessToken() != null) {
            disconnectFromFacebook();
        } else {
            Preferences pref = Preferences.getInstance(activity);
            pref.setLogout();
        }
    }

    /**
     * Acts only when the IS_SHOW extra equals the logout string resource; a missing extra or any
     * other value is ignored.
     */
    private final BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String isShow = intent.getStringExtra("IS_SHOW");
                if (isShow != null)
                    if (isShow.equals(getString(R.string.logout)))
                        logoutUser();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered only while the fragment is resumed. A logout broadcast sent
        // while it is paused is dropped, not queued. Senders must use LocalBroadcastManager with
        // the BOTTOM_SHEET_ACTION action.
        LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(logoutReceiver, new IntentFilter(BOTTOM_SHEET_ACTION));
    }

    @Override
    public void onPause() {
        // Unregistering here pairs with the registration in onResume, so at most one registration
        // is active for each resume and pause cycle.
        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(logoutReceiver);
        super.onPause();
    }
}
