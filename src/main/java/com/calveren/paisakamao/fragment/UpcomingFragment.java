/*
 * Shows a paged, pull-to-refresh list of upcoming contests and joins a contest when a color-bet
 * sheet reports a choice. Each resume registers a local broadcast receiver and reloads from page
 * one, and scrolling to the end asks for the next page of ten. Ids already shown are skipped, so
 * overlapping pages add no duplicate rows. The reset, the loader and the scroll listener share
 * currentPage, isLoading and isLastPage, so only one page request runs at a time. A join broadcast
 * leads to a join request that, on success, refreshes balances and opens the game screen, while a
 * blocked or inactive account is sent back to login.
 */
package com.calveren.paisakamao.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calveren.paisakamao.R;
import com.calveren.paisakamao.activity.ColorGameActivity;
import com.calveren.paisakamao.activity.LoginActivity;
import com.calveren.paisakamao.adapter.UpcomingAdapter;
import com.calveren.paisakamao.api.ApiPaisaKamao;
import com.calveren.paisakamao.api.ApiService;
import com.calveren.paisakamao.bottomsheet.BottomSheetColorBet;
import com.calveren.paisakamao.helper.Function;
import com.calveren.paisakamao.helper.Preferences;
import com.calveren.paisakamao.helper.ProgressDialogManager;
import com.calveren.paisakamao.model.ContestModel;
import com.calveren.paisakamao.model.ContestUpcomingModel;
import com.calveren.paisakamao.model.ContestUpcomingResponse;
import com.calveren.paisakamao.model.UserModel;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UpcomingFragment extends Fragment {

    private static final String TAG = UpcomingFragment.class.getName();

    /**
     * The receiver is registered for this action in onResume, so a sender must use it for
     * handleBroadcast to see its intent.
     */
    public static final String BOTTOM_SHEET_ACTION = "BOTTOM_SHEET_ACTION";

    private View view;
    /**
     * Set in onAttach only when the context is an Activity; otherwise it stays null, and the
     * preference reads, toasts and intents below get null.
     */
    private Activity activity;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private TextView noDataTv;
    private ProgressDialogManager progressManager;
    private ApiService api;
    private UpcomingAdapter upcomingAdapter;

    /**
     * Filled by getUserDetails, where total is the sum of the other three; for example 100 + 20 +
     * 5 gives 125.
     */
    private double deposit = 0, winning = 0, bonus = 0, total = 0;

    /**
     * The adapter is given this same list, so rows added or cleared here appear after
     * notifyDataSetChanged; contestIdSet is cleared with it on every reset.
     */
    private final List<ContestUpcomingModel> contestList = new ArrayList<>();
    private final Set<Integer> contestIdSet = new HashSet<>();
    /**
     * The next page to request, starting at 1; it is advanced only after a non-empty page arrives.
     */
    private int currentPage = 1;
    /**
     * Page size sent with each request; a reply shorter than this marks the last page.
     */
    private final int limit = 10;
    /**
     * True from the moment a page request starts until its reply, failure or offline check, so a
     * second request cannot start meanwhile.
     */
    private boolean isLoading = false;
    private boolean isLastPage = false;
    /** The page request in flight, cancelled by a reset so its reply cannot reach the new list. */
    private Call<ContestUpcomingResponse> pageCall;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else {
            Log.e(TAG, "Context is not an Activity!");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_upcoming, container, false);

        initObject();
        initView();
        initRecyclerView();

        // Pull-to-refresh discards the loaded pages and starts again from page one.
        swipeRefreshLayout.setOnRefreshListener(this::resetAndLoadContestUpcoming);

        getUserDetails();

        return view;
    }

    private void initObject() {
        api = ApiPaisaKamao.getApiService();
        // The child fragment manager ties the progress dialog to this fragment rather than to the
        // host activity.
        progressManager = new ProgressDialogManager(getChildFragmentManager());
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

        // A row tap opens a bet sheet for that contest with its id, fee and prize, and the
        // remaining four arguments are fixed zeros; the sheet's reply comes back through the
        // broadcast handled by handleBroadcast.
        upcomingAdapter = new UpcomingAdapter(activity, contestList, (model) -> {
            BottomSheetColorBet colorBet = new BottomSheetColorBet(getString(R.string.upcoming),
                    model.getId(),
                    model.getMatch_fee(),
                    model.getPrize(),
                    0,
                    0,
                    "0",
                    "0");
            colorBet.show(getChildFragmentManager(), "BottomSheet");
        });

        recyclerView.setAdapter(upcomingAdapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
                // The early return keeps scroll events from queuing requests while one is running
                // or after the end has been reached.
                if (lm == null || isLoading || isLastPage) return;

                int visibleCount = lm.getChildCount();
                int totalCount = lm.getItemCount();
                int firstVisible = lm.findFirstVisibleItemPosition();

                // The next page loads once the last item is on screen; for example, 4 visible rows
                // starting at position 6 out of 10 items gives 4 + 6 = 10 >= 10.
                if (canLoadMore() && (visibleCount + firstVisible) >= totalCount) {
                    getContestUpcoming();
                }
            }
        });
    }

    private void resetAndLoadContestUpcoming() {
        currentPage = 1;
        isLastPage = false;
        // isLoading is cleared here because getContestUpcoming returns early while it is true. A
        // request that has not answered yet is cancelled, so only the new load fills the list.
        if (pageCall != null) pageCall.cancel();
        isLoading = false;

        // Old rows are dropped and the shimmer started before the request, so stale data is not
        // shown while page one loads.
        contestList.clear();
        contestIdSet.clear();
        upcomingAdapter.setShowEnd(false);
        upcomingAdapter.notifyDataSetChanged();
        upcomingAdapter.startShimmer();

        getContestUpcoming();
    }

    private void getContestUpcoming() {
        // Scroll and reset both call here, and this guard stops a second request while one runs or
        // after the last page.
        if (isLoading || isLastPage) return;
        isLoading = true;

        // Only with a connection is a request sent; otherwise the flags are cleared at once and
        // the empty view is chosen from the current list.
        if ((Function.checkNetworkConnection(activity))) {
            recyclerView.setVisibility(View.VISIBLE);
            noDataTv.setVisibility(View.GONE);

            Call<ContestUpcomingResponse> call = api.getContestUpcoming("1234567890", Preferences.getInstance(activity).getString("KEY_USER_ID"), currentPage, limit);
            pageCall = call;
            call.enqueue(new Callback<ContestUpcomingResponse>() {
                @Override
                public void onResponse(@NonNull Call<ContestUpcomingResponse> call, @NonNull Response<ContestUpcomingResponse> response) {
                    // isLoading is cleared before the body is read, so even an unsuccessful reply
                    // lets the next scroll try again.
                    isLoading = false;
                    swipeRefreshLayout.setRefreshing(false);

                    if (response.isSuccessful() && response.body() != null) {
                        ContestUpcomingResponse apiResponse = response.body();
                        Log.d(TAG, "API_SUCCESS: " + new Gson().toJson(apiResponse));

                        // An error reply ends paging and shows the end marker in the adapter.
                        if (apiResponse.isErrorResponse()) {
                            isLastPage = true;
                            upcomingAdapter.setShowEnd(true);
                        } else {
                            List<ContestUpcomingModel> newItems = apiResponse.getResult();

                            if (newItems != null && !newItems.isEmpty()) {
                                for (ContestUpcomingModel item : newItems) {
                                    // add returns false for an id already present, so a page that
                                    // repeats id 7 from the previous page does not add it twice.
                                    if (contestIdSet.add(item.getId())) {
                                        contestList.add(item);
                                    }
                                }
                                upcomingAdapter.notifyDataSetChanged();

                                // The page counter advances even when every item was a duplicate,
                                // so the next scroll asks for the following page.
                                currentPage++;
                                // With limit 10, a page of 4 items marks the end, and no further
                                // request is made.
                                if (newItems.size() < limit) {
                                    isLastPage = true;
                                    upcomingAdapter.setShowEnd(true);
                                }
                            } else {
                                isLastPage = true;
                                upcomingAdapter.setShowEnd(true);
                            }
                        }
                    } else {
                        // An unsuccessful reply leaves currentPage and isLastPage unchanged, so
                        // the same page is requested again on the next scroll.
                        Toast.makeText(activity, "Failed to load data", Toast.LENGTH_SHORT).show();
                    }

                    stopShimmerAndUpdate();
                }

                @Override
                public void onFailure(@NonNull Call<ContestUpcomingResponse> call, @NonNull Throwable t) {
                    // A cancelled call was replaced by a reset; its replacement is in flight.
                    if (call.isCanceled()) return;
                    Log.e(TAG, "API_ERROR: " + t.getMessage(), t);
                    Toast.makeText(activity, "Failed to load", Toast.LENGTH_SHORT).show();
                    // After a failed call the same flags as a reply are cleared, so scrolling or
                    // pulling can retry the same page.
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
            toggleNoDataView();
        }
    }


    /**
     * Called from both the reply and the failure path, so the empty view is chosen only after the
     * delay.
     */
    private void stopShimmerAndUpdate() {
        // The shimmer stops and the adapter redraws 1000 ms later on the main thread, so the first
        // page becomes visible only then.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            upcomingAdapter.stopShimmer();
            upcomingAdapter.notifyDataSetChanged();
            toggleNoDataView();
        }, 1000);
    }

    /**
     * Shows either the list or the no-data text, never both, based only on whether contestList is
     * empty.
     */
    private void toggleNoDataView() {
        boolean isEmpty = contestList.isEmpty();
        noDataTv.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    private boolean canLoadMore() {
        return !isLoading && !isLastPage;
    }

    /**
     * Sends the join request for one contest and color choice, shows a progress dialog until the
     * reply or failure, and opens the game screen on success.
     */
    private void predictColor(int contestId, String fee, String prize, int colorCode) {
        if ((Function.checkNetworkConnection(activity))) {
            progressManager.showProgressDialog();
            Call<ContestModel> call = api.joinContest1("1234567890",
                    Preferences.getInstance(activity).getString("KEY_USER_ID"),
                    contestId,
                    fee,
                    prize,
                    colorCode);
            call.enqueue(new Callback<ContestModel>() {
                @Override
                public void onResponse(@NonNull Call<ContestModel> call, @NonNull Response<ContestModel> response) {
                    progressManager.hideProgressDialog();
                    // Only the first result entry is read. An unsuccessful response or an empty
                    // result closes the dialog and tells that an error occurred.
                    if ((response.isSuccessful()) && (response.body() != null)
                            && (!response.body().getResult().isEmpty())) {
                        ContestModel.Result result = response.body().getResult().get(0);

                        // A success value of 1 means the join went through; any other value only
                        // shows the server's message.
                        if (result.getSuccess() == 1) {
                            Function.showToast(activity, result.getMsg());
                            // Balances are fetched again after a successful join, and the same
                            // call can send a blocked account to login.
                            getUserDetails();

                            int currentTime = result.getCurrentTime();
                            int playTime = result.getPlayTime();

                            Log.d(TAG, "Current_time: in" + currentTime);
                            Log.d(TAG, "Play_time: in" + playTime);

                            Intent intent = new Intent(activity, ColorGameActivity.class);
                            intent.putExtra("ID_KEY", contestId);
                            intent.putExtra("FEE_KEY", fee);
                            intent.putExtra("PRIZE_KEY", prize);
                            intent.putExtra("PARTI1_COLOR_CODE", colorCode);
                            intent.putExtra("CURR_TIME_KEY", currentTime);
                            intent.putExtra("PLAY_TIME_KEY", playTime);
                            // Started from the activity, so the game opens even if this fragment
                            // was left before the reply.
                            activity.startActivity(intent);
                        } else {
                            Function.showToast(activity, result.getMsg());
                        }
                    } else {
                        Function.showToast(activity, activity.getString(R.string.error_occurred));
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ContestModel> call, @NonNull Throwable t) {
                    progressManager.hideProgressDialog();
                    Function.showToast(activity, activity.getString(R.string.network_error));
                }
            });
        } else {
            Toast.makeText(activity, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the first result entry for the stored user id into the balance fields; a failed call
     * changes nothing, and a missing connection sends no request.
     */
    private void getUserDetails() {
        if (Function.checkNetworkConnection(activity)) {
            Call<UserModel> call = api.getUserDetails("1234567890", Preferences.getInstance(activity).getString("KEY_USER_ID"));
            call.enqueue(new Callback<UserModel>() {
                @Override
                public void onResponse(@NonNull Call<UserModel> call, @NonNull Response<UserModel> response) {
                    if ((response.isSuccessful()) && (response.body() != null) && (!response.body().getResult().isEmpty())) {
                        UserModel.Result user = response.body().getResult().get(0);

                        if (user.getSuccess() == 1) {
                            deposit = user.getDeposit_bal();
                            winning = user.getWon_bal();
                            bonus = user.getBonus_bal();
                            // Both a blocked flag of 1 and an active flag of 0 lead to the same
                            // forced return to login.
                            total = deposit + winning + bonus;

                            // Blocked or inactive users lose auto-login and are sent back to login
                            if (user.getIs_block() == 1 || user.getIs_active() == 0) {
                                Preferences.getInstance(activity).setString("KEY_IS_AUTO_LOGIN", "0");
                                Intent i = new Intent(activity, LoginActivity.class);
                                // These flags clear the task, so Back cannot return to this
                                // screen. Started from the activity, as this fragment may have
                                // been left before the reply.
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                activity.startActivity(i);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(@NonNull Call<UserModel> call, @NonNull Throwable t) {

                }
            });
        }
    }

    /**
     * Only intents whose IS_SHOW extra equals the upcoming label string lead to a join; missing id
     * or color extras become 0.
     */
    private void handleBroadcast(Intent intent) {
        if (intent == null) return;

        String isShow = intent.getStringExtra("IS_SHOW");
        if ((isShow != null) && isShow.equals(getString(R.string.upcoming))) {
            int contestId = intent.getIntExtra("ID_KEY", 0);
            String fee = intent.getStringExtra("FEE_KEY");
            String prize = intent.getStringExtra("PRIZE_KEY");
            int fPartiColorCode = intent.getIntExtra("PARTI1_COLOR_CODE", 0);

            predictColor(contestId, fee, prize, fPartiColorCode);
        }
    }

    /**
     * Held in a field so the same instance can be unregistered in onPause.
     */
    private final BroadcastReceiver colorBetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleBroadcast(intent);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause limits join broadcasts to the time the
        // fragment is resumed, and each resume reloads the list from page one.
        LocalBroadcastManager.getInstance(activity).registerReceiver(colorBetReceiver, new IntentFilter(BOTTOM_SHEET_ACTION));
        resetAndLoadContestUpcoming();
    }

    @Override
    public void onPause() {
        // Unregistered before super.onPause so no broadcast reaches the handler once the fragment
        // is pausing.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(colorBetReceiver);
        super.onPause();
    }
}
