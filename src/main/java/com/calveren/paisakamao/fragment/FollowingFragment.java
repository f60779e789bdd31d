/*
 * Lists the accounts the signed-in user follows, one page at a time, with pull-to-refresh and a
 * profile bottom sheet for a tapped row. resetAndLoadFollowing is the single entry for a fresh
 * load, on each resume and each swipe: it cancels the pending page, clears the list and seen-id
 * set, starts the shimmer and fetches page one. The scroll listener calls getFollowing for further
 * pages. Replies add only new ids, bump currentPage and can end paging, and stopShimmerAndUpdate
 * later hides the shimmer and chooses between the list and the empty-state text. The isLoading and
 * isLastPage flags keep requests one at a time.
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
import com.calveren.paisakamao.adapter.FollowingAdapter;
import com.calveren.paisakamao.api.ApiPaisaKamao;
import com.calveren.paisakamao.api.ApiService;
import com.calveren.paisakamao.bottomsheet.BottomSheetUserProfile;
import com.calveren.paisakamao.helper.Function;
import com.calveren.paisakamao.helper.Preferences;
import com.calveren.paisakamao.model.FollowingModel;
import com.calveren.paisakamao.model.FollowingResponse;
import com.calveren.paisakamao.model.UserProfileResponse;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FollowingFragment extends Fragment {

    private static final String TAG = FollowingFragment.class.getName();

    /**
     * Holds the host Activity only when onAttach received one; if not, it stays null yet is used
     * for the adapter, preferences, toasts and the network check.
     */
    private Activity activity;
    private ApiService api;
    private View view;
    private FollowingAdapter followingAdapter;
    private TextView noDataTv;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;

    /**
     * Given to the adapter at construction; every change to it is followed by
     * notifyDataSetChanged.
     */
    private final List<FollowingModel> followingList = new ArrayList<>();
    /**
     * Ids already listed; a false result from add means a later page repeated an entry, which is
     * then skipped.
     */
    private final Set<Integer> followingIdSet = new HashSet<>();

    /**
     * Next page to request, starting at 1; it only increments after a non-empty page, so an error
     * retries the same page.
     */
    private int currentPage = 1;
    /**
     * Page size requested, and also the cut-off that marks the last page when a reply holds fewer
     * items.
     */
    private final int limit = 10;
    /**
     * Set just before a request goes out and cleared on its reply or failure; together with
     * isLastPage it gates every fetch.
     */
    private boolean isLoading = false;
    private boolean isLastPage = false;
    /** The page request in flight, cancelled by a reset so its reply cannot reach the new list. */
    private Call<FollowingResponse> pageCall;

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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_following, container, false);
        initObject();
        initViews();
        initRecyclerView();
        // A swipe triggers the same complete reset that onResume does.
        swipeRefreshLayout.setOnRefreshListener(this::resetAndLoadFollowing);
        return view;
    }

    private void initObject() {
        api = ApiPaisaKamao.getApiService();
    }

    private void initViews() {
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
        // Tapping a row sends its model here, and only the id is used for the profile request.
        followingAdapter = new FollowingAdapter(activity, followingList, model ->
                getUserSummary(model.getId()));
        recyclerView.setAdapter(followingAdapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager == null || isLoading || isLastPage) return;
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                // Fetches more when the last visible row is the adapter's last item: with 20
                // items, first visible position 13 and 7 rows shown, 13 + 7 = 20 ≥ 20, so page
                // three is requested.
                if (canLoadMore() && (visibleItemCount + firstVisibleItemPosition >= totalItemCount)) {
                    getFollowing();
                }
            }
        });
    }

    private void resetAndLoadFollowing() {
        // The pending request is cancelled before the list is cleared, so its items do not land in
        // the fresh list.
        if (pageCall != null) pageCall.cancel();
        currentPage = 1;
        isLastPage = false;
        // Must be reset here because the cancelled request left it true, and getFollowing would
        // otherwise return without loading.
        isLoading = false;
        followingList.clear();
        followingIdSet.clear();
        // The end marker stays hidden until a short or empty page shows up again.
        followingAdapter.setShowEnd(false);
        followingAdapter.notifyDataSetChanged();
        // Stays on until stopShimmerAndUpdate's delayed step after the first reply or failure.
        followingAdapter.startShimmer();
        getFollowing();
    }

    private void getFollowing() {
        // Silently ignored while a page is loading or after the last page, so a burst of scroll
        // events sends one request.
        if (isLoading || isLastPage) return;

        // Raised before the connectivity check, which is why the offline branch lowers it too.
        isLoading = true;

        if (Function.checkNetworkConnection(activity)) {
            recyclerView.setVisibility(View.VISIBLE);
            noDataTv.setVisibility(View.GONE);

            Call<FollowingResponse> call = api.getFollowing("1234567890",
                    Preferences.getInstance(activity).getString("KEY_USER_ID"),
                    currentPage,
                    limit
            );
            // Remembered so a reset can cancel it.
            pageCall = call;

            call.enqueue(new Callback<FollowingResponse>() {
                @Override
                public void onResponse(@NonNull Call<FollowingResponse> call,
                                       @NonNull Response<FollowingResponse> response) {
                    // Cleared before the body is checked so the next scroll can fetch again
                    // whatever the reply says.
                    isLoading = false;
                    swipeRefreshLayout.setRefreshing(false);

                    // Accepted only when the HTTP call succeeded, a body is present and success
                    // equals 1; anything else just toasts and leaves the list and paging state
                    // untouched.
                    if (response.isSuccessful() && response.body() != null && response.body().getSuccess() == 1) {
                        Log.d(TAG, "API_SUCCESS: " + new Gson().toJson(response.body()));
                        List<FollowingModel> resultList = response.body().getFollowing();
                        if (resultList != null && !resultList.isEmpty()) {
                            // Skip entries already added from an earlier page
                            for (FollowingModel item : resultList) {
                                if (followingIdSet.add(item.getId())) {
                                    followingList.add(item);
                                }
                            }
                            followingAdapter.notifyDataSetChanged();
                            // Moves to the next page even if all items were duplicates.
                            currentPage++;
                            // Uses the size of the reply, not the number added: 15 followed
                            // accounts give 10 on page one and 5 on page two, and 5 < 10 ends
                            // paging; with exactly 10, page two returns empty and the else branch
                            // ends it.
                            if (resultList.size() < limit) {
                                isLastPage = true;
                                followingAdapter.setShowEnd(true);
                            }
                        } else {
                            isLastPage = true;
                            followingAdapter.setShowEnd(true);
                        }
                    } else {
                        Toast.makeText(activity, "Failed to load data", Toast.LENGTH_SHORT).show();
                    }
                    // Runs for accepted and rejected replies alike, so the shimmer always stops
                    // after a reply.
                    stopShimmerAndUpdate();
                }

                @Override
                public void onFailure(@NonNull Call<FollowingResponse> call, @NonNull Throwable t) {
                    // A cancelled call was replaced by a reset; its replacement is in flight.
                    if (call.isCanceled()) return;
                    // currentPage is not touched on failure, so the next scroll retries the same
                    // page.
                    Log.e(TAG, "API_ERROR: " + t.getMessage(), t);
                    Toast.makeText(activity, "Failed to load", Toast.LENGTH_SHORT).show();
                    isLoading = false;
                    swipeRefreshLayout.setRefreshing(false);
                    stopShimmerAndUpdate();
                }
            });
        } else {
            Log.e(TAG, "CONNECTION_ERROR: " + getString(R.string.no_internet));
            Toast.makeText(activity, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            // With no connection no request is made, so the flag drops here and the empty-state
            // view is chosen right away, without the delay.
            isLoading = false;
            swipeRefreshLayout.setRefreshing(false);
            toggleNoDataView();
        }
    }

    /**
     * The shimmer stop is posted to the main thread after 1000 ms, so the first page shows roughly
     * a second after its reply.
     */
    private void stopShimmerAndUpdate() {
        // followingList is read when the lambda runs, so rows added during the wait are counted.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            followingAdapter.stopShimmer();
            followingAdapter.notifyDataSetChanged();
            toggleNoDataView();
        }, 1000);
    }

    private void toggleNoDataView() {
        // Empty shows the message and hides the list; otherwise the list is shown and the message
        // hidden.
        boolean isEmpty = followingList.isEmpty();
        noDataTv.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    private boolean canLoadMore() {
        return !isLoading && !isLastPage;
    }

    /**
     * Loads the tapped user's profile into a bottom sheet held by the child fragment manager. No
     * sheet opens unless success is 1, or once the fragment has been left; a sheet added after its
     * state was saved shows on return.
     */
    private void getUserSummary(int userID) {
        // Without a connection, the else branch only shows a toast.
        if (Function.checkNetworkConnection(activity)) {
            Call<UserProfileResponse> call = api.getUserSummary("1234567890",
                    String.valueOf(userID),
                    Preferences.getInstance(activity).getString("KEY_USER_ID")
            );

            call.enqueue(new Callback<UserProfileResponse>() {
                @Override
                public void onResponse(@NonNull Call<UserProfileResponse> call, @NonNull Response<UserProfileResponse> response) {
                    if (response.isSuccessful() && response.body() != null && response.body().success == 1) {
                        UserProfileResponse.Data profile = response.body().data;
                        BottomSheetUserProfile bottomSheetUserProfile = new BottomSheetUserProfile(profile);
                        if (isAdded()) bottomSheetUserProfile.showAllowingStateLoss(getChildFragmentManager());
                    }
                }

                @Override
                public void onFailure(@NonNull Call<UserProfileResponse> call, @NonNull Throwable t) {
                    // Only transport failures produce a toast; a rejected reply is ignored.
                    Log.d(TAG, "Error: " + t.getMessage());
                    Toast.makeText(activity, activity.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(activity, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume rebuilds the list from page one, also when returning from another screen.
        resetAndLoadFollowing();
    }
}
