package com.calveren.paisakamao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.calveren.paisakamao.R;
import com.calveren.paisakamao.api.ApiPaisaKamao;
import com.calveren.paisakamao.fragment.HomeFragment;
import com.calveren.paisakamao.fragment.LeaderboardFragment;
import com.calveren.paisakamao.fragment.SettingFragment;
import com.calveren.paisakamao.fragment.WalletFragment;
import com.calveren.paisakamao.helper.AppConstant;
import com.calveren.paisakamao.helper.Function;
import com.calveren.paisakamao.helper.Preferences;
import com.calveren.paisakamao.model.UserProfileResponse;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The main screen: the bottom navigation's tabs, the drawer that holds SettingFragment, and the
 * way to the notifications list.
 */
public class MainActivity extends AppCompatActivity {

    private static final String TAG = MainActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        DrawerLayout drawer = findViewById(R.id.drawerLayout);
        findViewById(R.id.menuImg).setOnClickListener(v -> drawer.openDrawer(GravityCompat.START));
        findViewById(R.id.notificationImg).setOnClickListener(v ->
                startActivity(new Intent(this, NotificationActivity.class)));

        BottomNavigationView navigation = findViewById(R.id.bottomNavigationView);
        navigation.setOnItemSelectedListener(item -> {
            int id = item.getItemId();
            if (id == R.id.navigation_home) {
                show(new HomeFragment());
            } else if (id == R.id.navigation_wallet) {
                show(new WalletFragment());
            } else if (id == R.id.navigation_leaderboard) {
                show(new LeaderboardFragment());
            } else if (id == R.id.navigation_profile) {
                startActivity(new Intent(this, SettingActivity.class));
                return false;
            }
            return true;
        });

        if (savedInstanceState == null) {
            show(new HomeFragment());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.drawerFragmentContainer, new SettingFragment())
                    .commit();
        }
        getMyRank();
    }

    private void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.mainContainer, fragment).commit();
    }

    /** Fills AppConstant.UserStats, which the drawer's SettingFragment reads 2 s after it is created. */
    private void getMyRank() {
        if (!Function.checkNetworkConnection(this)) {
            return;
        }
        String userId = Preferences.getInstance(this).getString(Preferences.KEY_USER_ID);
        ApiPaisaKamao.getApiService().getMyRank(AppConstant.PURCHASE_KEY, userId)
                .enqueue(new Callback<UserProfileResponse>() {
                    @Override
                    public void onResponse(Call<UserProfileResponse> call, Response<UserProfileResponse> response) {
                        if (!response.isSuccessful() || response.body() == null || response.body().success != 1) {
                            return;
                        }
                        UserProfileResponse.Data profile = response.body().data;
                        AppConstant.UserStats.totalFollowers = profile.getFollowers();
                        AppConstant.UserStats.totalFollowing = profile.getFollowing();
                        AppConstant.UserStats.skillScore = profile.getSkill_score();
                        AppConstant.UserStats.totPlayed = profile.getTot_played();
                        AppConstant.UserStats.winRate = profile.getWin_rate();
                        AppConstant.UserStats.totPrizeWon = profile.getTot_prize_won();
                        AppConstant.UserStats.joinDate = profile.getAccount_created();
                    }

                    @Override
                    public void onFailure(Call<UserProfileResponse> call, Throwable t) {
                        Log.d(TAG, "Error: " + t.getMessage());
                    }
                });
    }
}
