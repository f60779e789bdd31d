/*
 * Shows the signed-in user's settings screen: name, phone and photo from stored preferences, a
 * wallet balance from shared static state, and follower and game statistics fetched from the
 * backend on creation. onCreate runs the init steps in a fixed order. Menu rows open other
 * activities, web pages or an email client, and the logout row opens a bottom sheet. Logout itself
 * runs when that sheet broadcasts back on BOTTOM_SHEET_ACTION to a receiver registered only
 * between onResume and onPause, which then clears the Google, Facebook or plain stored session.
 */
package com.calveren.paisakamao.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.calveren.paisakamao.R;
import com.calveren.paisakamao.api.ApiPaisaKamao;
import com.calveren.paisakamao.api.ApiService;
import com.calveren.paisakamao.bottomsheet.BottomSheetLogout;
import com.calveren.paisakamao.fragment.SettingFragment;
import com.calveren.paisakamao.helper.AppConstant;
import com.calveren.paisakamao.helper.Function;
import com.calveren.paisakamao.helper.Preferences;
import com.calveren.paisakamao.model.UserProfileResponse;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.firebase.messaging.FirebaseMessaging;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.text.MessageFormat;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingActivity extends AppCompatActivity {

    private static final String TAG = SettingFragment.class.getName();
    /**
     * Local broadcast action that logoutReceiver filters on; a sender must use this exact string
     * and put an IS_SHOW extra equal to the logout string for logout to run.
     */
    public static final String BOTTOM_SHEET_ACTION = "BOTTOM_SHEET_ACTION";
    public CircularImageView photoIv;
    public TextView nameTv;
    public TextView phoneTv;
    public TextView balanceTv;
    public TextView followersTv;
    public TextView followingTv;
    public TextView skillScoreTv;
    public TextView playedTv;
    public TextView wonTv;
    public TextView prizeTv;
    public TextView tvUserJoin;
    private LinearLayout followersLyt;
    private LinearLayout followingLyt;
    private SwitchCompat notificationSwitch;
    private LinearLayout accountLyt;
    private LinearLayout historyLyt;
    private LinearLayout statisticsLyt;
    private LinearLayout leaderboardLyt;
    private LinearLayout referLyt;
    private LinearLayout followLyt;
    private LinearLayout faqLyt;
    private LinearLayout contactLyt;
    private LinearLayout aboutLyt;
    private LinearLayout termsLyt;
    private LinearLayout policiesLyt;
    private LinearLayout logoutLyt;

    /**
     * Set in initObject before any request is made; getMyRank uses it without a null check.
     */
    private ApiService api;
    public SharedPreferences sharedPreferences;
    /**
     * Raw stored subscription value, "true" or "false" as written by the switch listener, read
     * back each time initNotification runs.
     */
    public String isSubscribe;

    /**
     * Read only in logoutUser and disconnectFromGoogle here; when it is null, logoutUser skips the
     * Google path and falls to Facebook or a plain session clear.
     */
    public GoogleSignInClient googleSignInClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_setting);

        // Night mode is read from the current configuration bits, so the status bar icons follow
        // the system theme each time the activity is created.
        boolean isNightMode = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        // Get the InsetsController to modify status bar icon color
        WindowInsetsControllerCompat insetsController = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());

        // Set light status bar icons (black icons for light backgrounds) or dark (white icons for dark backgrounds)
        insetsController.setAppearanceLightStatusBars(!isNightMode);

        // With edge-to-edge enabled the layout draws behind the status and navigation bars;
        // padding the root by the system bar insets keeps content out from under them, and the
        // insets are returned unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        // Order matters: initView must bind the views before initListener, initWallet and
        // initNotification touch them, and initObject must set api before getMyRank sends a
        // request.
        initObject();
        initToolbar();
        initView();
        initListener();
        initWallet();
        initNotification();

        // When offline the statistics labels keep their layout values and only a toast is shown.
        if (Function.checkNetworkConnection(this)) {
            getMyRank();
        } else {
            Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }

    // initial api service object
    private void initObject() {
        api = ApiPaisaKamao.getApiService();
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Without a toolbar in the layout the action bar setup is skipped and there is no up
        // button.
        if (toolbar == null) return;
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The up arrow goes through the back dispatcher, so it behaves the same as the system back
        // gesture.
        toolbar.setNavigationOnClickListener(v -> getOnBackPressedDispatcher().onBackPressed());
    }

    private void initView() {
        photoIv = findViewById(R.id.photoIv);
        nameTv = findViewById(R.id.nameTv);
        phoneTv = findViewById(R.id.phoneTv);
        balanceTv = findViewById(R.id.balanceTv);
        followersTv = findViewById(R.id.followersTv);
        followingTv = findViewById(R.id.followingTv);
        skillScoreTv = findViewById(R.id.skillScoreTv);
        playedTv = findViewById(R.id.playedTv);
        wonTv = findViewById(R.id.wonTv);
        prizeTv = findViewById(R.id.prizeTv);
        tvUserJoin = findViewById(R.id.tvUserJoin);
        followersLyt = findViewById(R.id.followersLyt);
        followingLyt = findViewById(R.id.followingLyt);
        notificationSwitch = findViewById(R.id.notificationSwitch);
        accountLyt = findViewById(R.id.accountLyt);
        historyLyt = findViewById(R.id.historyLyt);
        statisticsLyt = findViewById(R.id.statisticsLyt);
        leaderboardLyt = findViewById(R.id.leaderboardLyt);
        referLyt = findViewById(R.id.referLyt);
        followLyt = findViewById(R.id.followLyt);
        faqLyt = findViewById(R.id.faqLyt);
        contactLyt = findViewById(R.id.contactLyt);
        aboutLyt = findViewById(R.id.aboutLyt);
        termsLyt = findViewById(R.id.termsLyt);
        policiesLyt = findViewById(R.id.policiesLyt);
        logoutLyt = findViewById(R.id.logoutLyt);

        // Name and phone come from stored preferences, not the network, so they show immediately
        // but may be older than the server copy.
        nameTv.setText(Preferences.getInstance(this).getString("KEY_FULL_NAME"));
        // For example, a country code of "91" and a mobile of "9876543210" give "+91 9876543210".
        phoneTv.setText(String.format("+%s %s", Preferences.getInstance(this).getString("KEY_COUNTRY_CODE"), Preferences.getInstance(this).getString("KEY_MOBILE")));

        // Both caches are disabled, so the photo is fetched again each time the screen opens and a
        // photo changed elsewhere is not served from cache; app_icon shows while loading and on
        // failure. Only IllegalArgumentException from the load chain is caught and logged.
        try {
            Glide.with(this)
                    .load("https://backend.example/" + Preferences.getInstance(this).getString("KEY_PROFILE_PHOTO"))
                    .apply(new RequestOptions().override(120, 120))
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.app_icon)
                            .error(R.drawable.app_icon))
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                    .apply(RequestOptions.skipMemoryCacheOf(true))
                    .into(photoIv);
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "Error: " + e.getMessage());
        }
    }

    private void initListener() {
        // Followers and following open the same activity, told apart only by the localized
        // PAGE_KEY string, with the current user id passed as ID_KEY.
        followersLyt.setOnClickListener(v -> {
            Intent i = new Intent(this, FollowActivity.class);
            i.putExtra("PAGE_KEY", getString(R.string.followers));
            i.putExtra("ID_KEY", Preferences.getInstance(this).getString("KEY_USER_ID"));
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        });

        followingLyt.setOnClickListener(v -> {
            Intent i = new Intent(this, FollowActivity.class);
            i.putExtra("PAGE_KEY", getString(R.string.following));
            i.putExtra("ID_KEY", Preferences.getInstance(this).getString("KEY_USER_ID"));
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        });

        accountLyt.setOnClickListener(v -> startActivity(new Intent(this, ProfileActivity.class)));

        historyLyt.setOnClickListener(v -> startActivity(new Intent(this, TransactionActivity.class)));

        statisticsLyt.setOnClickListener(v -> startActivity(new Intent(this, StatisticsActivity.class)));

        leaderboardLyt.setOnClickListener(v -> startActivity(new Intent(this, LeaderBoardActivity.class)));

        referLyt.setOnClickListener(v -> startActivity(new Intent(this, ReferralActivity.class)));
        // Unlike the followers and following rows, this starts FollowActivity with no PAGE_KEY or
        // ID_KEY extras.
        followLyt.setOnClickListener(v -> startActivity(new Intent(this, FollowActivity.class)));

        // FAQ, about, terms and policies all open WebviewActivity; the page is chosen only by the
        // localized title passed as PAGE_KEY.
        faqLyt.setOnClickListener(v -> {
            Intent i = new Intent(this, WebviewActivity.class);
            i.putExtra("PAGE_KEY", getString(R.string.menu_faq));
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        });

        contactLyt.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_SENDTO); // it's not ACTION_SEND
            intent.setData(Uri.parse("mailto:" + AppConstant.Support.EMAIL)); // or just "mailto:" for blank
            intent.putExtra(Intent.EXTRA_SUBJECT, ""); // add to  subject line
            intent.putExtra(Intent.EXTRA_TEXT, ""); // add message line
            // The email intent starts only if some installed app handles mailto; otherwise the tap
            // does nothing.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }
        });
        aboutLyt.setOnClickListener(v -> {
            Intent i = new Intent(this, WebviewActivity.class);
            i.putExtra("PAGE_KEY", getString(R.string.menu_about_us));
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        });

        termsLyt.setOnClickListener(v -> {
            Intent i = new Intent(this, WebviewActivity.class);
            i.putExtra("PAGE_KEY", getString(R.string.menu_terms));
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        });

        policiesLyt.setOnClickListener(v -> {
            Intent i = new Intent(this, WebviewActivity.class);
            i.putExtra("PAGE_KEY", getString(R.string.menu_policy));
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        });

        // The sheet does not log out directly; logout runs only when it answers through the
        // broadcast handled by logoutReceiver.
        logoutLyt.setOnClickListener(v -> new BottomSheetLogout().show(getSupportFragmentManager(), "BottomSheet"));
    }

    private void initNotification() {
        // The subscription flag lives in its own private preferences file, separate from the
        // Preferences helper.
        sharedPreferences = getSharedPreferences("notification_prefs", MODE_PRIVATE);
        // A missing key defaults to "true", so a first run subscribes. An empty stored string
        // unchecks the switch, while any value other than "false", such as "yes", checks it.
        isSubscribe = sharedPreferences.getString("KEY_SUBSCRIPTION", "true");
        notificationSwitch.setChecked(!TextUtils.isEmpty(isSubscribe) && !isSubscribe.equals("false"));

        // The topic subscription is reapplied on every call, so it always follows the stored
        // value, not just changes to it.
        if (notificationSwitch.isChecked()) {
            FirebaseMessaging.getInstance().subscribeToTopic("Global");
        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("Global");
        }
        // A change of the switch is stored, then applied as above.
        notificationSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            sharedPreferences.edit().putString("KEY_SUBSCRIPTION", String.valueOf(isChecked)).apply();
            // The re-run reads back the value just saved, resubscribes or unsubscribes, and
            // replaces this listener with a fresh one; its setChecked call sets the same state the
            // user chose, so it does not fire the listener again.
            initNotification();
        });
    }

    private void initWallet() {
        try {
            // The balance is whatever totCoin currently holds in shared static state; this screen
            // does not fetch it. For example, a sign of "$" and a totCoin of 250 show "$250".
            balanceTv.setText(String.format("%s%s", AppConstant.Config.CURRENCY_SIGN, AppConstant.Wallet.totCoin));
        } catch (NullPointerException e) {
            Log.d(TAG, "Error: " + e.getMessage());
        }
    }

    private void getMyRank() {
        // Checked again here so the request stays guarded even when this method is called without
        // the check in onCreate.
        if (!Function.checkNetworkConnection(this)) {
            Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            return;
        }

        //prepare for api
        final String userId = Preferences.getInstance(this).getString("KEY_USER_ID");

        //simple api request
        final Call<UserProfileResponse> call = api.getMyRank("YOUR_API_PASSWORD", userId);
        // Retrofit delivers this callback on the Android main thread, so the views are updated
        // directly inside it.
        call.enqueue(new Callback<UserProfileResponse>() {
            @Override
            public void onResponse(Call<UserProfileResponse> call, Response<UserProfileResponse> response) {
                // A non-2xx status, an empty body or a success flag other than 1 is dropped
                // silently, leaving the labels unchanged.
                if (!response.isSuccessful()) return;
                if (response.body() == null) return;
                if (response.body().success != 1) return;

                //prepare data
                final UserProfileResponse.Data profile = response.body().data;
                // The stats are stored in shared static fields first, so other code reading
                // AppConstant.UserStats sees the latest values; the labels are then built from
                // those fields.
                AppConstant.UserStats.totalFollowers = profile.getFollowers();
                AppConstant.UserStats.totalFollowing = profile.getFollowing();
                AppConstant.UserStats.skillScore = profile.getSkill_score();
                AppConstant.UserStats.totPlayed = profile.getTot_played();
                AppConstant.UserStats.winRate = profile.getWin_rate();
                AppConstant.UserStats.totPrizeWon = profile.getTot_prize_won();
                AppConstant.UserStats.joinDate = profile.getAccount_created();
                //show user info
                followersTv.setText(Function.formatNumber(AppConstant.UserStats.totalFollowers));
                followingTv.setText(Function.formatNumber(AppConstant.UserStats.totalFollowing));
                skillScoreTv.setText(Function.formatNumber(AppConstant.UserStats.skillScore));
                playedTv.setText(Function.formatNumber(AppConstant.UserStats.totPlayed));
                // The win rate is shown as given plus a percent sign, so 45 becomes "45%"; the
                // prize label is the currency sign followed by the output of formatNumber.
                wonTv.setText(MessageFormat.format("{0}%", AppConstant.UserStats.winRate));
                final String wonString = Function.formatNumber(AppConstant.UserStats.totPrizeWon);
                prizeTv.setText(MessageFormat.format("{0}{1}", AppConstant.Config.CURRENCY_SIGN, wonString));
                tvUserJoin.setText(AppConstant.UserStats.joinDate);
            }

            @Override
            public void onFailure(Call<UserProfileResponse> call, Throwable t) {
                // Network and parse failures are only logged; the user sees no message and the
                // labels keep their previous text.
                Log.d(TAG, "Error: " + t.getMessage());
            }
        });
    }

    // sign out from google and clear the stored session
    private void disconnectFromGoogle() {
        // signOut runs asynchronously and its result is not awaited; the stored session is cleared
        // right away.
        googleSignInClient.signOut();
        Preferences.getInstance(this).setLogout();
    }

    // revoke facebook permissions, log out and clear the stored session
    public void disconnectFromFacebook() {
        if (AccessToken.getCurrentAccessToken() == null) {
            return; // already logged out
        }

        // Deleting /me/permissions revokes the app's grant, and the local Facebook logout runs
        // only in the response callback, while the stored session is cleared immediately after the
        // request is queued.
        new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/permissions/", null, HttpMethod.DELETE,
                graphResponse -> LoginManager.getInstance().logOut()).executeAsync();
        Preferences.getInstance(this).setLogout();
    }

    private void logoutUser() {
        // Google is used when both a client and a last signed-in account exist; otherwise Facebook
        // is tried if it has a current token, and with neither only the stored session is cleared.
        final GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        if (googleSignInClient == null || account == null) {
            if (AccessToken.getCurrentAccessToken() == null) {
                Preferences.getInstance(this).setLogout();
            } else {
                disconnectFromFacebook();
            }
        } else {
            disconnectFromGoogle();
        }
    }

    /**
     * Held in a field, so the same receiver instance is registered in onResume and unregistered in
     * onPause.
     */
    private final BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                final String isShow = intent.getStringExtra("IS_SHOW");
                // IS_SHOW must equal the localized logout string; a null intent, a missing extra
                // or any other value is ignored.
                if (isShow != null && isShow.equals(getString(R.string.logout))) {
                    logoutUser();
                }
            }
        }
    };


    @Override
    public void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so it is never registered twice and receives
        // nothing while the activity is paused.
        LocalBroadcastManager.getInstance(this).registerReceiver(logoutReceiver, new IntentFilter(BOTTOM_SHEET_ACTION));
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutReceiver);
        super.onPause();
    }
}
