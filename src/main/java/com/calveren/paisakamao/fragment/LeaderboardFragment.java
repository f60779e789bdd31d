/*
 * Shows a server-provided leaderboard with pull-to-refresh, a shimmer placeholder while loading, a
 * no-data text and a summary panel for the current user. onCreateView builds the views and adapter
 * first, so every later step can use them. Each load goes through resetAndLoadLeaderboard, which
 * empties the shared list and ID set before getLeaderboard enqueues the request. The response
 * callback appends entries whose user ID is new and fills the summary; stopShimmerAndUpdate then
 * refreshes the adapter a second later. The adapter's row callback hands an entry to
 * getUserSummary, which fetches that user's profile and opens it in a bottom sheet.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calveren.paisakamao.R;
import com.calveren.paisakamao.adapter.LeaderboardAdapter;
import com.calveren.paisakamao.api.ApiPaisaKamao;
import com.calveren.paisakamao.api.ApiService;
import com.calveren.paisakamao.bottomsheet.BottomSheetUserProfile;
import com.calveren.paisakamao.helper.Function;
import com.calveren.paisakamao.helper.Preferences;
import com.calveren.paisakamao.model.LeaderboardModel;
import com.calveren.paisakamao.model.UserProfileResponse;
import com.google.gson.Gson;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LeaderboardFragment extends Fragment {
    
    private static final String TAG = LeaderboardFragment.class.getName();
    private View view;
    /**
     * Set in onAttach and used as the context for toasts, preferences, the network check and the
     * adapter.
     */
    private Activity activity;
    private ApiService api;
    private RecyclerView recyclerView;
    private TextView noDataTv;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout summaryLyt;
    private TextView posTv, nameTv, wonTv, prizeTv;
    private LeaderboardAdapter leaderboardAdapter;
    /**
     * The same list instance is handed to the adapter, so changes here appear only after a
     * notifyDataSetChanged call.
     */
    private final List<LeaderboardModel.Leaderboard> leaderboardList = new ArrayList<>();

    /**
     * User IDs already in leaderboardList; it is cleared together with the list so the two stay in
     * step.
     */
    private final Set<Integer> leaderboardIdSet = new HashSet<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        } else {
            Log.e(TAG, "Context is not an Activity!");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because showSummary looks up the summary views from it after the
        // response arrives.
        view = inflater.inflate(R.layout.fragment_leaderboard, container, false);

        initObject();
        initView();
        initRecyclerView();

        // The first load starts before the refresh listener is set, so the screen fills without a
        // swipe.
        resetAndLoadLeaderboard();

        swipeRefreshLayout.setOnRefreshListener(this::resetAndLoadLeaderboard);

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
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL);
        // requireNonNull turns an unresolvable divider drawable into an immediate
        // NullPointerException instead of a silent missing divider.
        dividerItemDecoration.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(activity, R.drawable.bg_divider_line)));
        recyclerView.addItemDecoration(dividerItemDecoration);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);

        leaderboardAdapter = new LeaderboardAdapter(activity, leaderboardList, this::getUserSummary);
        recyclerView.setAdapter(leaderboardAdapter);
    }

    private void resetAndLoadLeaderboard() {
        leaderboardList.clear();
        leaderboardIdSet.clear(); // clear IDs
        // Notifying before starting the shimmer removes the old rows, so the placeholder does not
        // mix with stale data.
        leaderboardAdapter.notifyDataSetChanged();
        leaderboardAdapter.startShimmer();
        getLeaderboard();
    }

    private void getLeaderboard() {
        // The no-data text is hidden while loading; toggleNoDataView decides again once the load
        // ends.
        recyclerView.setVisibility(View.VISIBLE);
        noDataTv.setVisibility(View.GONE);

        // Offline, no request is made, and because the list was just cleared, toggleNoDataView
        // shows the no-data text at once.
        if (Function.checkNetworkConnection(activity)) {
            Call<LeaderboardModel> call = api.getLeaderboard("1234567890", Preferences.getInstance(activity).getString("KEY_USER_ID"));
            call.enqueue(new Callback<LeaderboardModel>() {
                @Override
                public void onResponse(Call<LeaderboardModel> call, Response<LeaderboardModel> response) {
                    // The refresh spinner stops on every response, successful or not.
                    swipeRefreshLayout.setRefreshing(false);
                    if (response.isSuccessful() && response.body() != null) {
                        LeaderboardModel responseModel = response.body();
                        Log.d(TAG, "API_SUCCESS: " + new Gson().toJson(responseModel));
                        List<LeaderboardModel.Leaderboard> resultList = responseModel.getLeaderboard();
                        if (resultList != null && !resultList.isEmpty()) {
                            // Only add unique items by ID
                            for (LeaderboardModel.Leaderboard item : resultList) {
                                // Set.add returns false for an ID already seen, so with IDs 7, 3,
                                // 7 only the first 7 and the 3 are added.
                                if (leaderboardIdSet.add(item.getUser_id())) {
                                    leaderboardList.add(item);
                                }
                            }
                            // The summary is updated only when the list came back non-empty; an
                            // empty or missing list leaves the panel as it was.
                            showSummary(responseModel.getSummary());
                        }
                    } else {
                        // Covers a non-2xx status and a successful status with no body.
                        Toast.makeText(activity, "Failed to load data", Toast.LENGTH_SHORT).show();
                    }
                    // Runs on both branches, so the shimmer ends even after a failed response.
                    stopShimmerAndUpdate();
                }

                @Override
                public void onFailure(Call<LeaderboardModel> call, Throwable t) {
                    Log.e(TAG, "API_ERROR: " + t.getMessage(), t);
                    Toast.makeText(activity, "Failed to load", Toast.LENGTH_SHORT).show();
                    swipeRefreshLayout.setRefreshing(false);
                    stopShimmerAndUpdate();
                }
            });
        } else {
            Log.e(TAG, "CONNECTION_ERROR: " + getString(R.string.no_internet));
            Toast.makeText(activity, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            swipeRefreshLayout.setRefreshing(false);
            toggleNoDataView();
        }
    }

    private void stopShimmerAndUpdate() {
        // Posted to the main looper with a 1000 ms delay, so the shimmer stays visible for at
        // least one more second after the response.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            leaderboardAdapter.stopShimmer();
            leaderboardAdapter.notifyDataSetChanged();
            toggleNoDataView();
        }, 1000);
    }

    private void toggleNoDataView() {
        // The decision is based only on the list contents, so the no-data text shows exactly when
        // no entry was added.
        boolean isEmpty = leaderboardList.isEmpty();
        noDataTv.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    private void showSummary(LeaderboardModel.Summary summary) {
        // These views are looked up on every call rather than in initView; the result is the same
        // each time.
        summaryLyt = view.findViewById(R.id.summaryLyt);
        posTv = view.findViewById(R.id.posTv);
        nameTv = view.findViewById(R.id.nameTv);
        wonTv = view.findViewById(R.id.wonTv);
        prizeTv = view.findViewById(R.id.prizeTv);

        if (summary != null) {
            summaryLyt.setVisibility(View.VISIBLE);
            posTv.setText(String.valueOf(summary.getRank()));
            nameTv.setText(summary.getFull_name());
            wonTv.setText(String.valueOf(summary.getTot_played()));
            // MessageFormat formats a numeric win rate with the default locale's number format
            // before the percent sign, for example 45 becomes "45%".
            prizeTv.setText(MessageFormat.format("{0}%", summary.getWin_rate()));
        } else {
            summaryLyt.setVisibility(View.GONE);
        }
    }

    private void getUserSummary(LeaderboardModel.Leaderboard obj) {
        if (Function.checkNetworkConnection(activity)) {
            // Sends the selected entry's user ID as a string, together with the current user's ID
            // read from preferences.
            Call<UserProfileResponse> call = api.getUserSummary("1234567890", String.valueOf(obj.getUser_id()), Preferences.getInstance(activity).getString("KEY_USER_ID"));
            call.enqueue(new Callback<UserProfileResponse>() {
                @Override
                public void onResponse(Call<UserProfileResponse> call, Response<UserProfileResponse> response) {
                    // The profile sheet opens only when the body reports success == 1. Any other
                    // result shows nothing.
                    if (response.isSuccessful() && response.body() != null && response.body().success == 1) {
                        UserProfileResponse.Data userSummary = response.body().data;
                        // The sheet is added through the child fragment manager, so it belongs to
                        // this fragment: not at all once the fragment was left, and on return if
                        // its state was saved meanwhile.
                        BottomSheetUserProfile bottomSheetUserProfile = new BottomSheetUserProfile(userSummary);
                        if (isAdded()) bottomSheetUserProfile.showAllowingStateLoss(getChildFragmentManager());
                    }
                }
                @Override
                public void onFailure(Call<UserProfileResponse> call, Throwable t) {
                    // A transport failure is only logged and shown as a toast; no sheet opens.
                    Log.d(TAG, "Error: " + t.getMessage());
                    Toast.makeText(activity, activity.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // Without a connection, no request is sent and only the toast appears.
            Toast.makeText(activity, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }

}
