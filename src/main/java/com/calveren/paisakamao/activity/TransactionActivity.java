/*
 * Lists the user's transactions in pages of ten, merging each page into transactionsList for
 * TransactionAllAdapter. onResume always calls resetAndLoadTransaction, so the list is rebuilt
 * from page 1 on first show and on every return to the screen. The scroll listener then requests
 * further pages through getTransaction. isLoading and isLastPage guard the paging,
 * transactionsIdSet drops rows already shown, and pageCall lets a reset cancel the request still
 * in flight. Each reply ends in stopShimmerAndUpdate, which updates the views a second later.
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

import com.calveren.paisakamao.R;
import com.calveren.paisakamao.adapter.TransactionAllAdapter;
import com.calveren.paisakamao.api.ApiPaisaKamao;
import com.calveren.paisakamao.api.ApiService;
import com.calveren.paisakamao.helper.AppConstant;
import com.calveren.paisakamao.helper.Function;
import com.calveren.paisakamao.helper.Preferences;
import com.calveren.paisakamao.model.TransactionModel;
import com.calveren.paisakamao.model.TransactionResponseModel;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * All of the user's transactions, newest first, a page at a time: the next page loads when the
 * last row scrolls into view.
 */
public class TransactionActivity extends AppCompatActivity {

    private static final String TAG = TransactionActivity.class.getName();
    private ApiService api;
    private RecyclerView recyclerView;
    private TextView noDataTxt;
    private TransactionAllAdapter transactionAdapter;
    private final List<TransactionModel> transactionsList = new ArrayList<>();
    /**
     * Ids of the rows in transactionsList, kept in step with it so a row returned again by a later
     * page is added only once; the two are cleared together on reset.
     */
    private final Set<Integer> transactionsIdSet = new HashSet<>();
    /**
     * Next page to request, starting at 1; advanced only after a non-empty page.
     */
    private int currentPage = 1;
    private final int limit = 10;
    private boolean isLoading = false, isLastPage = false;
    /** The page request in flight, cancelled by a reset so its reply cannot reach the new list. */
    private Call<TransactionResponseModel> pageCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_history);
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
        // No load starts here; onResume, which follows onCreate, makes the first request.
        initRecyclerView();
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
        recyclerView = findViewById(R.id.recyclerView);
        noDataTxt = findViewById(R.id.noDataTxt);
    }

    private void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        transactionAdapter = new TransactionAllAdapter(this, transactionsList);
        recyclerView.setAdapter(transactionAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager == null || isLoading || isLastPage) return;
                // Example: first visible position 5 with 5 rows on screen gives 10, which reaches
                // an item count of 10, so the next page is requested.
                if (layoutManager.getChildCount() + layoutManager.findFirstVisibleItemPosition() >= layoutManager.getItemCount()) {
                    getTransaction();
                }
            }
        });
    }

    private void resetAndLoadTransaction() {
        // Cancelling first means the old call's onFailure returns early instead of clearing
        // isLoading for the new request. isLoading is reset by hand because getTransaction turns
        // away calls while it is true.
        if (pageCall != null) pageCall.cancel();
        currentPage = 1;
        isLastPage = false;
        isLoading = false;
        transactionsList.clear();
        transactionsIdSet.clear();
        transactionAdapter.setShowEnd(false);
        // Tells the adapter the list is now empty before the shimmer starts, so no stale rows stay
        // bound.
        transactionAdapter.notifyDataSetChanged();
        transactionAdapter.startShimmer();
        getTransaction();
    }

    /** Loads the next page; the same paging rules as WalletFragment. */
    private void getTransaction() {
        if (isLoading || isLastPage) return;
        isLoading = true;

        if (!Function.checkNetworkConnection(this)) {
            Log.e(TAG, "CONNECTION_ERROR: " + getString(R.string.no_internet));
            Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            isLoading = false;
            toggleNoDataView();
            return;
        }

        // Shows the list over the empty text while the request runs; toggleNoDataView settles
        // which one stays after the reply.
        recyclerView.setVisibility(View.VISIBLE);
        noDataTxt.setVisibility(View.GONE);

        String userId = Preferences.getInstance(this).getString("KEY_USER_ID");
        Call<TransactionResponseModel> call = api.getTransaction(AppConstant.PURCHASE_KEY, userId, currentPage, limit);
        pageCall = call;
        call.enqueue(new Callback<TransactionResponseModel>() {
            @Override
            public void onResponse(@NonNull Call<TransactionResponseModel> call, @NonNull Response<TransactionResponseModel> response) {
                isLoading = false;
                if (response.isSuccessful() && response.body() != null && response.body().getSuccess() == 1) {
                    Log.d(TAG, "API_SUCCESS: " + new Gson().toJson(response.body()));
                    List<TransactionModel> resultList = response.body().getTransaction();
                    // An empty or missing page ends paging without advancing currentPage.
                    if (resultList == null || resultList.isEmpty()) {
                        isLastPage = true;
                        transactionAdapter.setShowEnd(true);
                    } else {
                        // Set.add returns false for an id already present, so duplicates are
                        // skipped. Example with limit 10: a page of 10 rows with 2 known ids adds
                        // 8 and moves on; a later page of 6 rows is added and marks the last page.
                        for (TransactionModel item : resultList) {
                            if (transactionsIdSet.add(item.getId())) {
                                transactionsList.add(item);
                            }
                        }
                        transactionAdapter.notifyDataSetChanged();
                        currentPage++;
                        if (resultList.size() < limit) {
                            isLastPage = true;
                            transactionAdapter.setShowEnd(true);
                        }
                    }
                } else {
                    // A rejected reply leaves the rows and paging state as they were, so the next
                    // scroll to the end asks for the same page again.
                    Toast.makeText(TransactionActivity.this, "Failed to load data", Toast.LENGTH_SHORT).show();
                }
                stopShimmerAndUpdate();
            }

            @Override
            public void onFailure(@NonNull Call<TransactionResponseModel> call, @NonNull Throwable t) {
                // A cancelled call was replaced by a reset; its replacement is in flight.
                if (call.isCanceled()) return;
                Log.e(TAG, "API_ERROR: " + t.getMessage(), t);
                Toast.makeText(TransactionActivity.this, "Failed to load", Toast.LENGTH_SHORT).show();
                isLoading = false;
                stopShimmerAndUpdate();
            }
        });
    }

    private void stopShimmerAndUpdate() {
        // Runs on the main thread 1000 ms after the reply; every reply, success or not, posts one,
        // and only then does the shimmer stop.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            transactionAdapter.stopShimmer();
            transactionAdapter.notifyDataSetChanged();
            toggleNoDataView();
        }, 1000);
    }

    /**
     * Chooses between the list and the empty text from the backing list alone; the offline branch
     * also calls it directly.
     */
    private void toggleNoDataView() {
        boolean isEmpty = transactionsList.isEmpty();
        noDataTxt.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first after onCreate, so returning from another
        // screen reloads from page 1 and drops later pages already loaded.
        resetAndLoadTransaction();
    }
}
