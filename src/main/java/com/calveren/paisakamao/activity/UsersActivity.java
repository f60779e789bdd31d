/*
 * Shows a paged list of users from the API, ten at a time as the user scrolls, and opens a profile
 * bottom sheet when a row is tapped. Each onResume and each pull-to-refresh goes through
 * resetAndLoadUsers, which cancels any page in flight, clears the list and the id set, and asks
 * for page one; onCreate itself starts no load. getUsers and the scroll listener share isLoading,
 * isLastPage and currentPage, so only one request runs at a time and paging stops once a short or
 * empty page arrives.
 */
package com.calveren.paisakamao.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calveren.paisakamao.R;
import com.calveren.paisakamao.adapter.UsersAdapter;
import com.calveren.paisakamao.api.ApiPaisaKamao;
import com.calveren.paisakamao.api.ApiService;
import com.calveren.paisakamao.bottomsheet.BottomSheetUserProfile;
import com.calveren.paisakamao.helper.Function;
import com.calveren.paisakamao.helper.Preferences;
import com.calveren.paisakamao.model.UserModel;
import com.calveren.paisakamao.model.UserProfileResponse;
import com.calveren.paisakamao.model.UsersResponse;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UsersActivity extends AppCompatActivity {

    private ApiService api;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView noDataTv;
    private UsersAdapter usersAdapter;
    private final List<UserModel> userList = new ArrayList<>();
    /**
     * Ids already in userList. A row whose id is already here is dropped, so a page that overlaps
     * an earlier one adds no duplicates; it is cleared together with userList on every reset.
     */
    private final Set<Integer> userIdSet = new HashSet<>();
    private static final String TAG = UsersActivity.class.getName();
    /**
     * The page to ask for next, starting at 1. It goes up by one after each successful reply that
     * holds at least one row, and a reset puts it back to 1.
     */
    private int currentPage = 1;
    /**
     * Page size sent to the API and also the last-page threshold: a reply with fewer rows than
     * this ends paging.
     */
    private final int limit = 10;
    /**
     * True while a page request is in flight. Every path of getUsers clears it, so paging can
     * resume after success, failure or no network.
     */
    private boolean isLoading = false;
    /**
     * Set once a reply is empty or shorter than limit, and blocks further loads until the next
     * reset clears it.
     */
    private boolean isLastPage = false;
    /** The page request in flight, cancelled by a reset so its reply cannot reach the new list. */
    private Call<UsersResponse> pageCall;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_users);
        // Status bar icons are dark on a light theme and light on a night theme, matched to the
        // current uiMode.
        int nightModeFlags = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        boolean isDarkTheme = (nightModeFlags == Configuration.UI_MODE_NIGHT_YES);
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView())
                .setAppearanceLightStatusBars(!isDarkTheme);
        // With edge-to-edge drawing the content would sit under the system bars, so the root view
        // is padded by their insets.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        initObject();
        initToolbar();
        initViews();
        initRecyclerView();
        // Pull-to-refresh throws away the loaded pages and starts again from page one.
        swipeRefreshLayout.setOnRefreshListener(this::resetAndLoadUsers);
    }
    private void initObject() {
        api = ApiPaisaKamao.getApiService();
    }
    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            toolbar.setNavigationOnClickListener(v -> getOnBackPressedDispatcher().onBackPressed());
        }
    }
    private void initViews() {
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        recyclerView = findViewById(R.id.recyclerView);
        noDataTv = findViewById(R.id.noDataTv);
        swipeRefreshLayout.setColorSchemeResources(
                R.color.colorPrimary,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark
        );
    }
    private void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // A tap on a row fetches that user's summary by id; the sheet opens only if that call
        // succeeds.
        usersAdapter = new UsersAdapter(this, userList, model -> {
            getUserSummary(model.getId());
        });
        recyclerView.setAdapter(usersAdapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Nothing is requested while a page is loading or after the last page, which keeps
                // a burst of scroll events from stacking requests.
                if (layoutManager == null || isLoading || isLastPage) return;

                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                // Loads when the last row comes into view: with 10 rows, first visible position 4
                // and 6 rows on screen, 4 + 6 >= 10, so the next page is fetched.
                if (canLoadMore() && (visibleItemCount + firstVisibleItemPosition >= totalItemCount)) {
                    getUsers();

                }
            }
        });
    }
    private void resetAndLoadUsers() {
        // Once the old call is cancelled, its onFailure sees isCanceled and returns, so it cannot
        // clear isLoading or touch the fresh list.
        if (pageCall != null) pageCall.cancel();
        currentPage = 1;
        isLastPage = false;
        // Cleared here because the cancelled call will not clear it, and getUsers would otherwise
        // stop at its guard.
        isLoading = false;
        userList.clear();
        userIdSet.clear();
        usersAdapter.setShowEnd(false);
        // The adapter holds userList itself, so it has to be told the list was emptied before rows
        // are drawn again.
        usersAdapter.notifyDataSetChanged();
        usersAdapter.startShimmer(); // Start shimmer
        getUsers();  // load only first page
    }
    private void getUsers() {
        if (isLoading || isLastPage) return; // Prevent multiple calls
        isLoading = true;
        // When offline no call is made; the empty text shows only if no rows are loaded, and any
        // rows already present stay.
        if (Function.checkNetworkConnection(UsersActivity.this)) {

            recyclerView.setVisibility(View.VISIBLE);
            noDataTv.setVisibility(View.GONE);

            String userID = Preferences.getInstance(UsersActivity.this).getString("KEY_USER_ID");
            // currentPage and limit select the slice, and userID is the signed-in user's id read
            // from preferences.
            Call<UsersResponse> call = api.getUsers("1234567890", userID, currentPage, limit);
            // Kept so that a later reset can cancel exactly this call.
            pageCall = call;
            call.enqueue(new Callback<>() {
                @Override
                public void onResponse (@NonNull Call<UsersResponse> call, @NonNull Response < UsersResponse > response){
                    // Cleared before any branch, so a failed or non-success reply still lets
                    // scrolling ask again; the page number is unchanged in those cases, so the
                    // same page is retried.
                    isLoading = false;
                    swipeRefreshLayout.setRefreshing(false);

                    if (response.isSuccessful() && response.body() != null) {
                        if (response.body().getSuccess() == 1) {
                            Log.d(TAG, "API_SUCCESS: " + new Gson().toJson(response.body()));
                            List<UserModel> resultList = response.body().getUsers();
                            if (resultList == null || resultList.isEmpty()) {
                                isLastPage = true;
                                usersAdapter.setShowEnd(true);
                            } else {
                                for (UserModel item : resultList) {
                                    // add returns false for an id seen before, and that row is
                                    // skipped.
                                    if (userIdSet.add(item.getId())) {
                                        userList.add(item);
                                    }
                                }
                                usersAdapter.notifyDataSetChanged();
                                // Advances even when every row was a duplicate, so the next
                                // request moves on instead of repeating the same page.
                                currentPage++;

                                // Counts the rows the server sent, not the rows added. With 23
                                // users the pages hold 10, 10 and 3, and the 3 ends paging. With
                                // exactly 20, page 3 comes back empty and the branch above ends
                                // it.
                                if (resultList.size() < limit) {
                                    isLastPage = true;
                                    usersAdapter.setShowEnd(true);
                                }
                            }
                        } else {
                            Toast.makeText(UsersActivity.this, "Failed to load data", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(UsersActivity.this, "Failed to load data", Toast.LENGTH_SHORT).show();
                    }

                    stopShimmerAndUpdate();
                }

                @Override
                public void onFailure(@NonNull Call<UsersResponse> call, @NonNull Throwable t) {
                    // A cancelled call was replaced by a reset; its replacement is in flight.
                    if (call.isCanceled()) return;
                    Log.e(TAG, "API_ERROR: " + t.getMessage(), t);
                    Toast.makeText(UsersActivity.this, "Failed to load", Toast.LENGTH_SHORT).show();

                    isLoading = false;
                    swipeRefreshLayout.setRefreshing(false);

                    stopShimmerAndUpdate();
                }
            });
        } else {
            Log.e(TAG, "CONNECTION_ERROR: " + getString(R.string.no_internet));
            Toast.makeText(UsersActivity.this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            isLoading = false;
            swipeRefreshLayout.setRefreshing(false);
            toggleNoDataView();
        }
    }
    private void stopShimmerAndUpdate() {
        // Shimmer stop, list refresh and the empty-view check all run together one second later on
        // the main thread, so the first page shows only then.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            usersAdapter.stopShimmer();
            usersAdapter.notifyDataSetChanged();
            toggleNoDataView();
        }, 1000);
    }
    private void toggleNoDataView() {
        // Decides from userList alone, so exactly one of the list and the empty text is visible.
        boolean isEmpty = userList.isEmpty();
        noDataTv.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }
    /**
     * Same condition as the guard at the top of getUsers.
     */
    private boolean canLoadMore() {
        return !isLoading && !isLastPage;
    }
    /**
     * Needs a connection up front; when offline it only shows a toast and sends nothing.
     */
    private void getUserSummary(int profileUserId) {
        if (!Function.checkNetworkConnection(UsersActivity.this)) {
            Log.e(TAG, "CONNECTION_ERROR: " + getString(R.string.no_internet));
            Toast.makeText(UsersActivity.this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            return;
        }
        String loggedInUserId = Preferences.getInstance(UsersActivity.this).getString("KEY_USER_ID");
        // The tapped user's id is sent as text, together with the signed-in user's id from
        // preferences.
        Call<UserProfileResponse> call = api.getUserSummary("1234567890", String.valueOf(profileUserId), loggedInUserId);
        call.enqueue(new Callback<>() {
            @Override
            public void onResponse(@NonNull Call<UserProfileResponse> call, @NonNull Response<UserProfileResponse> response) {
                // A non-success reply opens no sheet. The sheet is added even after this screen
                // saved its state, so it shows when the user comes back.
                if (response.isSuccessful() && response.body() != null && response.body().success == 1) {
                    UserProfileResponse.Data profile = response.body().data;
                    BottomSheetUserProfile bottomSheet = new BottomSheetUserProfile(profile);
                    bottomSheet.showAllowingStateLoss(getSupportFragmentManager());
                }
            }
            @Override
            public void onFailure(@NonNull Call<UserProfileResponse> call, @NonNull Throwable t) {
                Log.d(TAG, "Error: " + t.getMessage());
                // A failed summary call only shows a toast, and no sheet opens.
                Toast.makeText(UsersActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // Every return to this screen reloads from page one, so the first load of the list also
        // starts here.
        resetAndLoadUsers();
    }
}
