/*
 * Lists the stored user's completed contests page by page, with a shimmer placeholder while
 * loading and a text view shown when the list is empty. onResume and swipe-to-refresh both go
 * through resetAndLoadContestCompleted, which cancels any page in flight, clears the list and
 * fetches page 1. The scroll listener asks for the next page once the last row is visible.
 * isLoading and isLastPage gate every request, and contestIdSet keeps an id from appearing twice.
 * The adapter holds the same contestList, so rows change by editing that list and notifying the
 * adapter.
 */
package com.calveren.paisakamao.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calveren.paisakamao.R;
import com.calveren.paisakamao.adapter.CompletedAdapter;
import com.calveren.paisakamao.api.ApiPaisaKamao;
import com.calveren.paisakamao.api.ApiService;
import com.calveren.paisakamao.helper.Function;
import com.calveren.paisakamao.helper.Preferences;
import com.calveren.paisakamao.model.ContestCompletedModel;
import com.calveren.paisakamao.model.ContestCompletedResponse;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CompletedFragment extends Fragment {

    private static final String TAG = CompletedFragment.class.getName();

    private View view;
    private TextView noDataTv;
    private Activity activity;
    private RecyclerView recyclerView;
    private ApiService api;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The same list instance is handed to CompletedAdapter, so it must be changed in place and
     * never replaced.
     */
    private final List<ContestCompletedModel> contestList = new ArrayList<>();
    /**
     * Ids already in contestList; it is cleared together with that list.
     */
    private final Set<Integer> contestIdSet = new HashSet<>();
    private CompletedAdapter completedAdapter;

    /**
     * The 1-based page number of the next request, advanced only after a non-empty page arrives.
     */
    private int currentPage = 1;
    /**
     * Page size sent to the server; a shorter page marks the end of the list.
     */
    private final int limit = 10;
    /**
     * True from the start of a request until its reply, its failure, or the no-network branch.
     */
    private boolean isLoading = false;
    private boolean isLastPage = false;
    /** The page request in flight, cancelled by a reset so its reply cannot reach the new list. */
    private Call<ContestCompletedResponse> pageCall;

    public CompletedFragment() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        } else {
            Log.e(TAG, "Context is not an Activity!");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_completed, container, false);
        // api must exist before any load, and the views must be found before initRecyclerView uses
        // recyclerView.
        initObject();
        initView();
        initRecyclerView();

        // Setup SwipeRefresh
        swipeRefreshLayout.setOnRefreshListener(this::resetAndLoadContestCompleted);

        return view;
    }

    private void initObject() {
        api = ApiPaisaKamao.getApiService();
    }

    private void initView() {
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        recyclerView = view.findViewById(R.id.recyclerView);
        noDataTv = view.findViewById(R.id.noDataTv);

        swipeRefreshLayout.setColorSchemeResources(
                R.color.colorPrimary,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark
        );
    }

    private void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // The adapter receives contestList itself, not a copy of it.
        completedAdapter = new CompletedAdapter(activity, contestList);
        recyclerView.setAdapter(completedAdapter);

        // Load the next page once the end of the list is reached
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) rv.getLayoutManager();
                if (layoutManager != null && !isLoading && !isLastPage) {
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                    // True once the last row is visible: with 10 rows, first visible 6 and 4 on
                    // screen, 6 + 4 >= 10 requests the next page.
                    if (canLoadMore() && visibleItemCount + firstVisibleItem >= totalItemCount) {
                        getContestCompleted();
                    }
                }
            }
        });
    }

    private void resetAndLoadContestCompleted() {
        // Cancelling makes the old call end in onFailure, which returns early, so its rows never
        // reach the cleared list.
        if (pageCall != null) pageCall.cancel();
        currentPage = 1;
        isLastPage = false;
        // Cleared here because the cancelled call's early return never resets it, and otherwise
        // the guard in getContestCompleted would block the reload.
        isLoading = false;

        contestList.clear();
        contestIdSet.clear();
        // Hides the end-of-list marker, since the list is about to start again from page 1.
        completedAdapter.setShowEnd(false);
        completedAdapter.notifyDataSetChanged();

        completedAdapter.startShimmer();
        getContestCompleted();
    }

    private void getContestCompleted() {
        if (isLoading || isLastPage) return;

        // Set before the network check; each of the three outcomes below sets it back to false.
        isLoading = true;

        if (Function.checkNetworkConnection(activity)) {
            // Shown before results arrive so the shimmer rows are visible; toggleNoDataView
            // decides the final state.
            recyclerView.setVisibility(View.VISIBLE);
            noDataTv.setVisibility(View.GONE);

            Preferences preferences = Preferences.getInstance(activity);
            Call<ContestCompletedResponse> call = api.getContestCompleted(
                    "1234567890",
                    preferences.getString("KEY_USER_ID"),
                    currentPage,
                    limit
            );
            // Kept so a later reset can cancel this request.
            pageCall = call;

            call.enqueue(new Callback<ContestCompletedResponse>() {
                @Override
                public void onResponse(@NonNull Call<ContestCompletedResponse> call,
                                       @NonNull Response<ContestCompletedResponse> response) {
                    isLoading = false;
                    swipeRefreshLayout.setRefreshing(false);

                    if (response.isSuccessful() && response.body() != null) {
                        ContestCompletedResponse responseBody = response.body();
                        Log.d(TAG, "API_SUCCESS: " + new Gson().toJson(responseBody));

                        // An error-flagged body is treated as the end of the list, and the rows
                        // already loaded are kept.
                        if (responseBody.isErrorResponse()) {
                            isLastPage = true;
                            completedAdapter.setShowEnd(true);
                        } else {
                            List<ContestCompletedModel> resultList = responseBody.getResult();
                            if (resultList != null && !resultList.isEmpty()) {
                                for (ContestCompletedModel item : resultList) {
                                    // Set.add returns false for an id already shown, so a contest
                                    // repeated on a later page is skipped.
                                    if (contestIdSet.add(item.getId())) {
                                        contestList.add(item);
                                    }
                                }
                                completedAdapter.notifyDataSetChanged();

                                // Advanced even when every item was a duplicate, so the next
                                // request still moves forward.
                                currentPage++;

                                // Example: 7 items with a limit of 10 ends the list; exactly 10
                                // allows another request, and if that page comes back empty the
                                // branch below ends it.
                                if (resultList.size() < limit) {
                                    isLastPage = true;
                                    completedAdapter.setShowEnd(true);
                                }
                            } else {
                                isLastPage = true;
                                completedAdapter.setShowEnd(true);
                            }
                        }
                    } else {
                        // isLastPage and currentPage are left unchanged, so the next scroll to the
                        // end retries the same page.
                        Toast.makeText(activity, "Failed to load data", Toast.LENGTH_SHORT).show();
                    }

                    stopShimmerAndUpdate();
                }

                @Override
                public void onFailure(@NonNull Call<ContestCompletedResponse> call, @NonNull Throwable t) {
                    // A cancelled call was replaced by a reset; its replacement is in flight.
                    if (call.isCanceled()) return;
                    Log.e(TAG, "API_ERROR: " + t.getMessage(), t);
                    Toast.makeText(activity, "Failed to load", Toast.LENGTH_SHORT).show();
                    // The refresh spinner and shimmer are stopped here as on success, but the list
                    // keeps what it already had.
                    isLoading = false;
                    swipeRefreshLayout.setRefreshing(false);
                    stopShimmerAndUpdate();
                }
            });
        } else {
            Log.e(TAG, "CONNECTION_ERROR: " + getString(R.string.no_internet));
            Toast.makeText(activity, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            isLoading = false;
            swipeRefreshLayout.setRefreshing(false);
            // Shows the no-data text right away if no rows are loaded yet.
            toggleNoDataView();
        }
    }

    private void stopShimmerAndUpdate() {
        // The shimmer stops only after this one-second delay, so the first page appears a second
        // later.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            // Runs on the main thread after the delay, so the adapter and views are touched only
            // on the UI thread.
            completedAdapter.stopShimmer();
            completedAdapter.notifyDataSetChanged();
            toggleNoDataView();
        }, 1000);
    }

    private void toggleNoDataView() {
        // Visibility is decided by the list contents alone, so a failed load that leaves the list
        // empty also shows the no-data text.
        boolean isEmpty = contestList.isEmpty();
        noDataTv.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    private boolean canLoadMore() {
        return !isLoading && !isLastPage;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the fragment resumes, the list is cleared and reloaded from page 1.
        resetAndLoadContestCompleted();
    }
}
