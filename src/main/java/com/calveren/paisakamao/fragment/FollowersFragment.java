/*
 * Shows the signed-in user's followers as a paged, pull-to-refresh list and opens a profile sheet
 * when a row is tapped. Every resume and every swipe goes through resetAndLoadFollowers, which
 * cancels any page in flight, empties the list and id set, starts the adapter's shimmer and
 * requests page one. Scrolling to the end then asks getFollowers for the next page. Each reply
 * appends only unseen ids, advances currentPage and may mark the last page, and a delayed step
 * stops the shimmer and switches between the list and the empty-state text. The isLoading and
 * isLastPage flags guard each request so only one page is fetched at a time.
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
import com.calveren.paisakamao.adapter.FollowersAdapter;
import com.calveren.paisakamao.api.ApiPaisaKamao;
import com.calveren.paisakamao.api.ApiService;
import com.calveren.paisakamao.bottomsheet.BottomSheetUserProfile;
import com.calveren.paisakamao.helper.Function;
import com.calveren.paisakamao.helper.Preferences;
import com.calveren.paisakamao.model.FollowerResponse;
import com.calveren.paisakamao.model.FollowersModel;
import com.calveren.paisakamao.model.UserProfileResponse;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FollowersFragment extends Fragment {

    private static final String TAG = FollowersFragment.class.getName();

    /**
     * Set only when the fragment is attached to an Activity; otherwise it stays null and is still
     * handed to the adapter, the preferences and the network check.
     */
    private Activity activity;
    private ApiService api;
    private View view;
    private FollowersAdapter followersAdapter;
    private TextView noDataTv;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;

    /**
     * Passed to the adapter when it is built, and each change made here is followed by a
     * notifyDataSetChanged call.
     */
    private final List<FollowersModel> followersList = new ArrayList<>();
    /**
     * Ids already shown; add returning false marks an entry that a later page repeated, so it is
     * not appended a second time.
     */
    private final Set<Integer> followersIdSet = new HashSet<>();

    /**
     * One-based page number sent with the next request; it only advances after a non-empty page
     * arrives, so a failed or rejected request retries the same page.
     */
    private int currentPage = 1;
    /**
     * Page size sent to the server and also the last-page test: a reply with fewer items than this
     * ends paging.
     */
    private final int limit = 10;
    /**
     * True from just before a request is sent until its reply or failure; both flags block
     * getFollowers and the scroll listener.
     */
    private boolean isLoading = false;
    private boolean isLastPage = false;
    /** The page request in flight, cancelled by a reset so its reply cannot reach the new list. */
    private Call<FollowerResponse> pageCall;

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
        view = inflater.inflate(R.layout.fragment_followers, container, false);
        initObject();
        initViews();
        initRecyclerView();
        // Pull-to-refresh runs the same full reset that onResume runs.
        swipeRefreshLayout.setOnRefreshListener(this::resetAndLoadFollowers);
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
        // A row tap passes that row's model, and only its id is used to fetch the profile.
        followersAdapter = new FollowersAdapter(activity, followersList, model ->
                getUserSummary(model.getId()));
        recyclerView.setAdapter(followersAdapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager == null || isLoading || isLastPage) return;

                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                // Loads once the last visible row reaches the end of the adapter: with 10 items,
                // first visible position 4 and 6 rows on screen, 4 + 6 = 10 ≥ 10, so page two is
                // requested.
                if (canLoadMore() && (visibleItemCount + firstVisibleItemPosition >= totalItemCount)) {
                    getFollowers();
                }
            }
        });
    }

    private void resetAndLoadFollowers() {
        // Cancelling first means the old request's reply is not added to the list that is about to
        // be cleared.
        if (pageCall != null) pageCall.cancel();
        currentPage = 1;
        isLastPage = false;
        // Cleared by hand because the cancelled request left it true, and getFollowers returns at
        // once while it is set.
        isLoading = false;
        followersList.clear();
        followersIdSet.clear();
        // Hides the end marker until a new short or empty page is found.
        followersAdapter.setShowEnd(false);
        followersAdapter.notifyDataSetChanged();
        // The shimmer keeps running until the delayed step in stopShimmerAndUpdate, which runs
        // after the first reply or failure.
        followersAdapter.startShimmer();
        getFollowers();
    }

    private void getFollowers() {
        // Returns with no UI change while a page is loading or paging has ended, so repeated
        // scroll events do nothing.
        if (isLoading || isLastPage) return;

        // Set before the network check, so the offline branch must clear it as well.
        isLoading = true;

        if (Function.checkNetworkConnection(activity)) {
            recyclerView.setVisibility(View.VISIBLE);
            noDataTv.setVisibility(View.GONE);

            Call<FollowerResponse> call = api.getFollowers("1234567890",
                    Preferences.getInstance(activity).getString("KEY_USER_ID"),
                    currentPage,
                    limit
            );
            // Kept so that a later reset can cancel this request.
            pageCall = call;

            call.enqueue(new Callback<FollowerResponse>() {
                @Override
                public void onResponse(@NonNull Call<FollowerResponse> call,
                                       @NonNull Response<FollowerResponse> response) {
                    // Cleared first so the next scroll can request a page whatever this reply
                    // holds.
                    isLoading = false;
                    swipeRefreshLayout.setRefreshing(false);

                    // A reply counts only if the HTTP call succeeded, a body exists and its
                    // success field is 1; otherwise a toast is the only effect and the list,
                    // currentPage and isLastPage stay unchanged.
                    if (response.isSuccessful() && response.body() != null && response.body().getSuccess() == 1) {
                        Log.d(TAG, "API_SUCCESS: " + new Gson().toJson(response.body()));
                        List<FollowersModel> resultList = response.body().getFollowers();

                        if (resultList != null && !resultList.isEmpty()) {
                            // Skip entries already added from an earlier page
                            for (FollowersModel item : resultList) {
                                if (followersIdSet.add(item.getId())) {
                                    followersList.add(item);
                                }
                            }
                            followersAdapter.notifyDataSetChanged();
                            // Advances even when every item was a duplicate, so the next request
                            // still moves on.
                            currentPage++;
                            // Judged on the raw reply size, not on how many items were new: with
                            // 23 followers, pages one and two bring 10 each and page three brings
                            // 3, and 3 < 10 ends paging; with exactly 20, page three comes back
                            // empty and the else branch ends it.
                            if (resultList.size() < limit) {
                                isLastPage = true;
                                followersAdapter.setShowEnd(true);
                            }
                        } else {
                            isLastPage = true;
                            followersAdapter.setShowEnd(true);
                        }
                    } else {
                        Toast.makeText(activity, "Failed to load data", Toast.LENGTH_SHORT).show();
                    }
                    // Called for both accepted and rejected replies, so the shimmer stops after
                    // every reply.
                    stopShimmerAndUpdate();
                }

                @Override
                public void onFailure(@NonNull Call<FollowerResponse> call, @NonNull Throwable t) {
                    // A cancelled call was replaced by a reset; its replacement is in flight.
                    if (call.isCanceled()) return;
                    // A real failure leaves currentPage unchanged, so the next scroll asks for the
                    // same page again.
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
            // Offline, no request is sent, so isLoading is cleared here and the empty-state check
            // runs at once instead of after a delay.
            isLoading = false;
            swipeRefreshLayout.setRefreshing(false);
            toggleNoDataView();
        }
    }

    /**
     * The shimmer stop is posted 1000 ms later on the main thread, so the first page appears about
     * a second after its reply.
     */
    private void stopShimmerAndUpdate() {
        // The lambda reads followersList when it runs, so it shows any page that arrived during
        // the wait.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            followersAdapter.stopShimmer();
            followersAdapter.notifyDataSetChanged();
            toggleNoDataView();
        }, 1000);
    }

    private void toggleNoDataView() {
        // An empty list shows the text and hides the list; a non-empty list does the reverse.
        boolean isEmpty = followersList.isEmpty();
        noDataTv.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    private boolean canLoadMore() {
        return !isLoading && !isLastPage;
    }

    /**
     * Fetches the tapped user's profile and shows it in a bottom sheet under this fragment's child
     * fragment manager. Nothing is shown unless success is 1, or once the fragment has been left;
     * a sheet added after its state was saved shows on return.
     */
    private void getUserSummary(int userID) {
        // Offline, only a toast is shown and no request is made.
        if (!Function.checkNetworkConnection(activity)) {
            Toast.makeText(activity, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            return;
        }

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
                // Transport failures show a network-error toast; rejected replies show nothing at
                // all.
                Log.d(TAG, "Error: " + t.getMessage());
                Toast.makeText(activity, activity.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including a return from another screen, so the list always reloads
        // from page one.
        resetAndLoadFollowers();
    }
}
