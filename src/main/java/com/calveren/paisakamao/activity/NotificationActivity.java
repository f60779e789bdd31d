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
import com.calveren.paisakamao.adapter.NotificationAdapter;
import com.calveren.paisakamao.api.ApiPaisaKamao;
import com.calveren.paisakamao.api.ApiService;
import com.calveren.paisakamao.helper.AppConstant;
import com.calveren.paisakamao.helper.Function;
import com.calveren.paisakamao.helper.Preferences;
import com.calveren.paisakamao.model.NotificationModel;
import com.calveren.paisakamao.model.NotificationResponseModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The notifications list, paged from api.getNotification as the other lists are.
 */
public class NotificationActivity extends AppCompatActivity {

    private static final String TAG = NotificationActivity.class.getName();
    private ApiService api;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView noDataTv;
    private NotificationAdapter notificationAdapter;
    private final List<NotificationModel> notificationList = new ArrayList<>();
    private int currentPage = 1;
    private final int limit = 10;
    private boolean isLoading = false;
    private boolean isLastPage = false;
    /** The page request in flight, cancelled by a reset so its reply cannot reach the new list. */
    private Call<NotificationResponseModel> pageCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_notification);
        int nightModeFlags = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView())
                .setAppearanceLightStatusBars(nightModeFlags != Configuration.UI_MODE_NIGHT_YES);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        initObject();
        initToolbar();
        initViews();
        initRecyclerView();
        swipeRefreshLayout.setOnRefreshListener(this::resetAndLoadNotifications);
    }

    private void initObject() {
        api = ApiPaisaKamao.getApiService();
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(v -> getOnBackPressedDispatcher().onBackPressed());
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
        // A notification row opens nothing.
        notificationAdapter = new NotificationAdapter(this, notificationList, null);
        recyclerView.setAdapter(notificationAdapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager == null || isLoading || isLastPage) return;
                // Loads the next page once the last row is on screen.
                if (layoutManager.getChildCount() + layoutManager.findFirstVisibleItemPosition() >= layoutManager.getItemCount()) {
                    getNotifications();
                }
            }
        });
    }

    /** Pull-to-refresh and onResume: drops what is loaded and requests page 1 again. */
    private void resetAndLoadNotifications() {
        if (pageCall != null) pageCall.cancel();
        currentPage = 1;
        isLastPage = false;
        isLoading = false;
        notificationList.clear();
        notificationAdapter.setShowEnd(false);
        notificationAdapter.startShimmer();
        getNotifications();
    }

    private void getNotifications() {
        if (isLoading || isLastPage) return;
        isLoading = true;
        if (!Function.checkNetworkConnection(this)) {
            Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            isLoading = false;
            swipeRefreshLayout.setRefreshing(false);
            notificationAdapter.stopShimmer();
            toggleNoDataView();
            return;
        }
        String userId = Preferences.getInstance(this).getString(Preferences.KEY_USER_ID);
        pageCall = api.getNotification(AppConstant.PURCHASE_KEY, userId, currentPage, limit);
        pageCall.enqueue(new Callback<>() {
            @Override
            public void onResponse(@NonNull Call<NotificationResponseModel> call, @NonNull Response<NotificationResponseModel> response) {
                isLoading = false;
                swipeRefreshLayout.setRefreshing(false);
                if (response.isSuccessful() && response.body() != null && response.body().getSuccess() == 1) {
                    List<NotificationModel> page = response.body().getNotifications();
                    if (page != null) {
                        notificationList.addAll(page);
                        notificationAdapter.notifyDataSetChanged();
                        currentPage++;
                    }
                    // A short or empty page is the last one.
                    if (page == null || page.size() < limit) {
                        isLastPage = true;
                        notificationAdapter.setShowEnd(true);
                    }
                } else {
                    Toast.makeText(NotificationActivity.this, getString(R.string.error_occurred), Toast.LENGTH_SHORT).show();
                }
                stopShimmerAndUpdate();
            }

            @Override
            public void onFailure(@NonNull Call<NotificationResponseModel> call, @NonNull Throwable t) {
                // A cancelled call was replaced by a reset; its replacement is in flight.
                if (call.isCanceled()) return;
                Log.e(TAG, "API_ERROR: " + t.getMessage(), t);
                Toast.makeText(NotificationActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                isLoading = false;
                swipeRefreshLayout.setRefreshing(false);
                stopShimmerAndUpdate();
            }
        });
    }

    private void stopShimmerAndUpdate() {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            notificationAdapter.stopShimmer();
            notificationAdapter.notifyDataSetChanged();
            toggleNoDataView();
        }, 1000);
    }

    private void toggleNoDataView() {
        boolean isEmpty = notificationList.isEmpty();
        noDataTv.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        resetAndLoadNotifications();
    }
}
