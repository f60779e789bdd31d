/*
 * Lists the signed-in user's statistics rows from the API ten at a time, adding each page to
 * statisticsList, which StatisticsAdapter displays. resetAndLoadStatistics starts over from page
 * 1, both on creation and on each pull-to-refresh. The scroll listener asks for the next page
 * through getStatistics. The shared isLoading and isLastPage flags keep one request in flight and
 * stop paging after a short page. Every reply ends in stopShimmerAndUpdate, which a second later
 * swaps the shimmer for the list or the empty text.
 */
package com.calveren.paisakamao.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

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
import com.calveren.paisakamao.adapter.StatisticsAdapter;
import com.calveren.paisakamao.api.ApiPaisaKamao;
import com.calveren.paisakamao.api.ApiService;
import com.calveren.paisakamao.helper.AppConstant;
import com.calveren.paisakamao.helper.Function;
import com.calveren.paisakamao.helper.Preferences;
import com.calveren.paisakamao.model.StatisticsModel;
import com.calveren.paisakamao.model.StatisticsResponseModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The signed-in user's finished contests, page by page, with pull-to-refresh and load-on-scroll.
 */
public class StatisticsActivity extends AppCompatActivity {

    private static final String TAG = StatisticsActivity.class.getName();
    private ApiService api;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView noDataTv;
    private StatisticsAdapter statisticsAdapter;
    private final List<StatisticsModel> statisticsList = new ArrayList<>();
    /** Next page to request, starting at 1. */
    private int currentPage = 1;
    /**
     * Page size sent to the API and also the last-page test: a page with fewer rows than this
     * means there are no more.
     */
    private final int limit = 10;
    private boolean isLoading = false;
    private boolean isLastPage = false;
    /** The page request in flight, cancelled by a reset so its reply cannot reach the new list. */
    private Call<StatisticsResponseModel> pageCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_statistics);
        boolean isNightMode = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView())
                .setAppearanceLightStatusBars(!isNightMode);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        api = ApiPaisaKamao.getApiService();
        initToolbar();
        initView();
        initRecyclerView();
        // Set after initRecyclerView because the reset uses statisticsAdapter, which is null until
        // then.
        swipeRefreshLayout.setOnRefreshListener(this::resetAndLoadStatistics);
        resetAndLoadStatistics();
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

    private void initView() {
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        recyclerView = findViewById(R.id.recyclerView);
        noDataTv = findViewById(R.id.noDataTv);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_green_dark, android.R.color.holo_orange_dark, android.R.color.holo_blue_dark);
    }

    private void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        statisticsAdapter = new StatisticsAdapter(this, statisticsList);
        recyclerView.setAdapter(statisticsAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Returns early while a page is pending or after the last one, so scrolling cannot
                // stack requests. Example for the check below: first visible position 4 with 6
                // rows on screen gives 10, which meets an item count of 10 and triggers a load.
                if (layoutManager == null || isLoading || isLastPage) return;
                // Loads the next page once the last row is on screen.
                if (layoutManager.getChildCount() + layoutManager.findFirstVisibleItemPosition() >= layoutManager.getItemCount()) {
                    getStatistics();
                }
            }
        });
    }

    private void resetAndLoadStatistics() {
        // Cancelling first makes the old call's onFailure return early, so it cannot clear
        // isLoading for the new request. isLoading is then reset by hand because getStatistics
        // refuses to start while it is true.
        if (pageCall != null) pageCall.cancel();
        currentPage = 1;
        isLastPage = false;
        isLoading = false;
        // Clears the rows and the end marker so that page 1 replaces the old list instead of
        // extending it.
        statisticsList.clear();
        statisticsAdapter.setShowEnd(false);
        statisticsAdapter.startShimmer();
        getStatistics();
    }

    private void getStatistics() {
        // isLoading is set before the network check so a second call is turned away at once; the
        // offline branch clears it again and stops the refresh spinner.
        if (isLoading || isLastPage) return;
        isLoading = true;
        if (!Function.checkNetworkConnection(this)) {
            Function.showToast(this, getString(R.string.no_internet));
            isLoading = false;
            swipeRefreshLayout.setRefreshing(false);
            toggleNoDataView();
            return;
        }
        String userId = Preferences.getInstance(this).getString(Preferences.KEY_USER_ID);
        // Kept in pageCall so a later reset can cancel it.
        pageCall = api.getStatistics(AppConstant.PURCHASE_KEY, userId, currentPage, limit);
        pageCall.enqueue(new Callback<StatisticsResponseModel>() {
            @Override
            public void onResponse(@NonNull Call<StatisticsResponseModel> call, @NonNull Response<StatisticsResponseModel> response) {
                isLoading = false;
                swipeRefreshLayout.setRefreshing(false);
                // A reply counts only with an HTTP success, a body and a success field of 1;
                // otherwise the rows and currentPage stay as they were and a toast is shown.
                if (response.isSuccessful() && response.body() != null && response.body().getSuccess() == 1) {
                    // Example with limit 10: a page of 10 rows moves currentPage from 1 to 2. A
                    // following page of 7 rows sets isLastPage, so the scroll listener stops
                    // asking, and setShowEnd(true) goes to the adapter.
                    List<StatisticsModel> resultList = response.body().getStatistics();
                    if (resultList != null) {
                        statisticsList.addAll(resultList);
                        statisticsAdapter.notifyDataSetChanged();
                    }
                    // A short or empty page is the last one.
                    if (resultList == null || resultList.size() < limit) {
                        isLastPage = true;
                        statisticsAdapter.setShowEnd(true);
                    } else {
                        currentPage++;
                    }
                } else {
                    Function.showToast(StatisticsActivity.this, getString(R.string.error_loading_data));
                }
                stopShimmerAndUpdate();
            }

            @Override
            public void onFailure(@NonNull Call<StatisticsResponseModel> call, @NonNull Throwable t) {
                // A cancelled call was replaced by a reset; its replacement is in flight.
                if (call.isCanceled()) return;
                Log.e(TAG, "API_ERROR: " + t.getMessage(), t);
                Function.showToast(StatisticsActivity.this, getString(R.string.network_error));
                isLoading = false;
                swipeRefreshLayout.setRefreshing(false);
                stopShimmerAndUpdate();
            }
        });
    }

    /** Like the other lists, the first page shows one second after the reply. */
    private void stopShimmerAndUpdate() {
        // Runs on the main looper 1000 ms later; each reply posts its own runnable, and the views
        // change only when it runs.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            statisticsAdapter.stopShimmer();
            statisticsAdapter.notifyDataSetChanged();
            toggleNoDataView();
        }, 1000);
    }

    private void toggleNoDataView() {
        // Decides from the backing list alone: with no rows the empty text replaces the list.
        boolean isEmpty = statisticsList.isEmpty();
        noDataTv.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }
}
