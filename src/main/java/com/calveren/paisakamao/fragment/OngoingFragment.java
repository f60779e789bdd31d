/*
 * Shows a paged, pull-to-refresh list of ongoing colour contests and lets the user join an open
 * one or reopen a game they are already in. Each resume registers a local broadcast receiver and
 * resets the list. getContestOngoing then fetches pages of ten, dropping repeated contest ids, and
 * the scroll listener asks for the next page near the bottom. Tapping an open contest shows a bet
 * bottom sheet. A BOTTOM_SHEET_ACTION broadcast tagged with the ongoing string is turned by
 * handleBroadcast into a join request through predictColor. The refresh, scroll and reply
 * callbacks share the paging flags, the page counter, and the list with its id set.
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
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calveren.paisakamao.R;
import com.calveren.paisakamao.activity.ColorGameActivity;
import com.calveren.paisakamao.adapter.OngoingAdapter;
import com.calveren.paisakamao.api.ApiPaisaKamao;
import com.calveren.paisakamao.api.ApiService;
import com.calveren.paisakamao.bottomsheet.BottomSheetColorBet;
import com.calveren.paisakamao.helper.Function;
import com.calveren.paisakamao.helper.Preferences;
import com.calveren.paisakamao.helper.ProgressDialogManager;
import com.calveren.paisakamao.model.ContestModel;
import com.calveren.paisakamao.model.ContestOngoingModel;
import com.calveren.paisakamao.model.ContestOngoingResponse;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OngoingFragment extends Fragment {

    /**
     * Local broadcast action the receiver is registered for while the fragment is resumed; of
     * these broadcasts, only those whose IS_SHOW extra equals the ongoing string lead to a join
     * request.
     */
    public static final String BOTTOM_SHEET_ACTION = "BOTTOM_SHEET_ACTION";
    private static final String TAG = OngoingFragment.class.getName();

    private Activity activity;
    private View view;
    public RecyclerView recyclerView;
    public SwipeRefreshLayout swipeRefreshLayout;
    public TextView noDataTv;

    private OngoingAdapter ongoingAdapter;
    private ApiService api;
    private ProgressDialogManager progressManager;

    /**
     * The same list instance is handed to OngoingAdapter, so it is only changed in place with
     * clear and add, each time followed by notifyDataSetChanged.
     */
    private final List<ContestOngoingModel> contestList = new ArrayList<>();
    /**
     * Holds the id of every contest in contestList, so a contest that comes back on a later page
     * is added only once; it is cleared together with the list.
     */
    private final Set<Integer> contestIdSet = new HashSet<>();
    /**
     * One-based number of the next page to request; it advances only after a non-empty successful
     * page and goes back to 1 on every reset.
     */
    private int currentPage = 1;
    /**
     * Page size sent with each request; a page with fewer items than this marks the end of the
     * list.
     */
    private final int limit = 10;
    /**
     * isLoading blocks overlapping page requests; isLastPage stops paging after an error response,
     * an empty page or a short page, until the next reset.
     */
    private boolean isLoading = false, isLastPage = false;
    /** The page request in flight, cancelled by a reset so its reply cannot reach the new list. */
    private Call<ContestOngoingResponse> pageCall;

    /**
     * Forwards every intent matching the registered filter to handleBroadcast, which does its own
     * null and tag checks.
     */
    private final BroadcastReceiver colorBetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleBroadcast(intent);
        }
    };

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // When the context is not an Activity, activity stays null, and the toasts, intents and
        // preference reads that use it have no context.
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else {
            Log.e(TAG, "Context is not an Activity!");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_ongoing, container, false);
        // initView must run before initRecyclerView, because the latter uses the recyclerView
        // field that initView finds.
        initObject();
        initView();
        initRecyclerView();
        // A pull to refresh uses the same reset path as onResume, so it always reloads from page
        // one.
        swipeRefreshLayout.setOnRefreshListener(this::resetAndLoadContestOngoing);
        return view;
    }

    private void initObject() {
        api = ApiPaisaKamao.getApiService();
        progressManager = new ProgressDialogManager(getChildFragmentManager());
    }

    private void initView() {
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        recyclerView = view.findViewById(R.id.recyclerView);
        noDataTv = view.findViewById(R.id.noDataTv);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);
    }

    private void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // The click handler picks one of three cases from is_joined and parti2_status. With 0 and
        // 0, the bet sheet opens for the contest and its first participant. With 0 and a non-zero
        // status, a toast says the contest is unavailable. With is_joined equal to 1, the game
        // opens only if the user is one of the two participants. Any other combination does
        // nothing.
        ongoingAdapter = new OngoingAdapter(activity, contestList, contestOngoingModel -> {
            if (contestOngoingModel.getIs_joined() == 0 && contestOngoingModel.getParti2_status() == 0) {
                new BottomSheetColorBet(getString(R.string.ongoing),
                        contestOngoingModel.getId(),
                        contestOngoingModel.getMatch_fee(),
                        contestOngoingModel.getPrize(),
                        contestOngoingModel.getParti1_color(),
                        contestOngoingModel.getParti1_id(),
                        contestOngoingModel.getParti1_name(),
                        contestOngoingModel.getParti1_pic()).show(getChildFragmentManager(), "BottomSheet");
            } else if (contestOngoingModel.getIs_joined() == 0
                    && contestOngoingModel.getParti2_status() != 0) {
                Toast.makeText(activity,
                        getString(R.string.contest_temporary_not_available),
                        Toast.LENGTH_SHORT).show();
            } else if (contestOngoingModel.getIs_joined() == 1) {
                Intent intent = new Intent(activity, ColorGameActivity.class);
                // The stored user id string is parsed as an int and compared with the first
                // participant's id, then with the second's. Both branches send the same extras,
                // with winner id and won colour set to 0.
                if (Integer.parseInt(Preferences.getInstance(activity).getString("KEY_USER_ID")) ==
                        contestOngoingModel.getParti1_id()) {
                    intent.putExtra("ID_KEY", contestOngoingModel.getId());
                    intent.putExtra("FEE_KEY", contestOngoingModel.getMatch_fee());
                    intent.putExtra("PRIZE_KEY", contestOngoingModel.getPrize());
                    intent.putExtra("CURR_TIME_KEY", contestOngoingModel.getCurrent_time());
                    intent.putExtra("PLAY_TIME_KEY", contestOngoingModel.getPlay_time());
                    intent.putExtra("PARTI1_ID_KEY", contestOngoingModel.getParti1_id());
                    intent.putExtra("PARTI1_NAME_KEY", contestOngoingModel.getParti1_name());
                    intent.putExtra("PARTI1_PIC_KEY", contestOngoingModel.getParti1_pic());
                    intent.putExtra("PARTI1_COLOR_CODE", contestOngoingModel.getParti1_color());
                    intent.putExtra("PARTI2_ID_KEY", contestOngoingModel.getParti2_id());
                    intent.putExtra("PARTI2_NAME_KEY", contestOngoingModel.getParti2_name());
                    intent.putExtra("PARTI2_PIC_KEY", contestOngoingModel.getParti2_pic());
                    intent.putExtra("PARTI2_COLOR_CODE", contestOngoingModel.getParti2_color());
                    intent.putExtra("IS_JOIN_KEY", contestOngoingModel.getIs_joined());
                    intent.putExtra("WIN_ID_KEY", 0);
                    intent.putExtra("WON_COLOR_KEY", 0);
                    startActivity(intent);
                } else if (Integer.parseInt(Preferences.getInstance(activity).getString("KEY_USER_ID")) ==
                        contestOngoingModel.getParti2_id()) {
                    intent.putExtra("ID_KEY", contestOngoingModel.getId());
                    intent.putExtra("FEE_KEY", contestOngoingModel.getMatch_fee());
                    intent.putExtra("PRIZE_KEY", contestOngoingModel.getPrize());
                    intent.putExtra("CURR_TIME_KEY", contestOngoingModel.getCurrent_time());
                    intent.putExtra("PLAY_TIME_KEY", contestOngoingModel.getPlay_time());
                    intent.putExtra("PARTI1_ID_KEY", contestOngoingModel.getParti1_id());
                    intent.putExtra("PARTI1_NAME_KEY", contestOngoingModel.getParti1_name());
                    intent.putExtra("PARTI1_PIC_KEY", contestOngoingModel.getParti1_pic());
                    intent.putExtra("PARTI1_COLOR_CODE", contestOngoingModel.getParti1_color());
                    intent.putExtra("PARTI2_ID_KEY", contestOngoingModel.getParti2_id());
                    intent.putExtra("PARTI2_NAME_KEY", contestOngoingModel.getParti2_name());
                    intent.putExtra("PARTI2_PIC_KEY", contestOngoingModel.getParti2_pic());
                    intent.putExtra("PARTI2_COLOR_CODE", contestOngoingModel.getParti2_color());
                    intent.putExtra("IS_JOIN_KEY", contestOngoingModel.getIs_joined());
                    intent.putExtra("WIN_ID_KEY", 0);
                    intent.putExtra("WON_COLOR_KEY", 0);
                    startActivity(intent);
                }
            }
        });
        recyclerView.setAdapter(ongoingAdapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Returns before measuring when a page is already loading, paging has ended, or no
                // layout manager is set.
                if (layoutManager == null || isLoading || isLastPage) return;

                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                // Loads when the last item is on screen. For example, 4 children visible from
                // position 6 of 10 items gives 4 + 6 = 10 >= 10, so the next page is requested.
                if (canLoadMore() && (visibleItemCount + firstVisibleItemPosition >= totalItemCount)) {
                    getContestOngoing();
                }
            }
        });
    }

    private void resetAndLoadContestOngoing() {
        // Cancels the page still in flight so its reply cannot append to the cleared list; its
        // onFailure sees the cancellation and returns without touching the flags.
        if (pageCall != null) pageCall.cancel();
        currentPage = 1;
        isLastPage = false;
        // Cleared so the guard in getContestOngoing does not block the fresh first-page request
        // while a cancelled one was pending.
        isLoading = false;
        contestList.clear();
        contestIdSet.clear();
        // Hides the end marker and shows the shimmer while page one loads; stopShimmerAndUpdate
        // turns the shimmer off once a reply arrives.
        ongoingAdapter.setShowEnd(false);
        ongoingAdapter.notifyDataSetChanged();
        ongoingAdapter.startShimmer();

        getContestOngoing();
    }

    private void getContestOngoing() {
        // Silently ignores calls made while a page is loading or after the last page, so repeated
        // scroll events send at most one request.
        if (isLoading || isLastPage) return;
        isLoading = true;

        if (Function.checkNetworkConnection(activity)) {
            // Shows the list area before the reply, so the shimmer rows are visible instead of the
            // empty-state text.
            recyclerView.setVisibility(View.VISIBLE);
            noDataTv.setVisibility(View.GONE);

            // Sends the fixed string argument, the stored user id, the current page and the page
            // size.
            Call<ContestOngoingResponse> call = api.getContestOngoing(
                    "1234567890",
                    Preferences.getInstance(activity).getString("KEY_USER_ID"),
                    currentPage,
                    limit
            );
            // Kept so a later reset can cancel this request.
            pageCall = call;

            call.enqueue(new Callback<ContestOngoingResponse>() {
                @Override
                public void onResponse(@NonNull Call<ContestOngoingResponse> call, @NonNull Response<ContestOngoingResponse> response) {
                    // The loading flag and the refresh spinner are cleared before any branch, so a
                    // bad reply does not leave paging blocked.
                    isLoading = false;
                    swipeRefreshLayout.setRefreshing(false);

                    // On a non-2xx status or an empty body, currentPage and isLastPage are left
                    // unchanged, so a later scroll retries the same page.
                    if (!response.isSuccessful() || response.body() == null) {
                        Toast.makeText(activity, "Failed to load data", Toast.LENGTH_SHORT).show();
                        stopShimmerAndUpdate();
                        return;
                    }

                    ContestOngoingResponse responseBody = response.body();
                    Log.d(TAG, "API_SUCCESS: " + new Gson().toJson(responseBody));

                    // An error flag in the body is treated as the end of the list rather than as a
                    // retryable failure.
                    if (responseBody.isErrorResponse()) {
                        isLastPage = true;
                        ongoingAdapter.setShowEnd(true);
                    } else {
                        List<ContestOngoingModel> resultList = responseBody.getResult();
                        if (resultList == null || resultList.isEmpty()) {
                            isLastPage = true;
                            ongoingAdapter.setShowEnd(true);
                        } else {
                            // For example, if a page returns ids 5, 6 and 7 and 5 is already in
                            // the set, only 6 and 7 are appended.
                            for (ContestOngoingModel item : resultList) {
                                if (contestIdSet.add(item.getId())) {
                                    contestList.add(item);
                                }
                            }
                            ongoingAdapter.notifyDataSetChanged();
                            // The page counter advances even when every item on the page was a
                            // duplicate.
                            currentPage++;
                            // The size check counts duplicates too. For example, a page of 7 items
                            // is shorter than 10 and ends paging, while a full page of 10 repeats
                            // does not.
                            if (resultList.size() < limit) {
                                isLastPage = true;
                                ongoingAdapter.setShowEnd(true);
                            }
                        }
                    }
                    // Each non-error path of a successful reply, including the end-of-list cases,
                    // finishes through the delayed shimmer stop and empty-state update.
                    stopShimmerAndUpdate();
                }

                @Override
                public void onFailure(@NonNull Call<ContestOngoingResponse> call, @NonNull Throwable t) {
                    // A cancelled call was replaced by a reset; its replacement is in flight.
                    if (call.isCanceled()) return;
                    Log.e(TAG, "API_ERROR: " + t.getMessage(), t);
                    Toast.makeText(activity, "Failed to load", Toast.LENGTH_SHORT).show();
                    isLoading = false;
                    swipeRefreshLayout.setRefreshing(false);
                    stopShimmerAndUpdate();
                }
            });
        } else {
            // No request is made when offline; items loaded earlier stay, and the empty-state view
            // follows only the list contents.
            Log.e(TAG, "CONNECTION_ERROR: " + getString(R.string.no_internet));
            Toast.makeText(activity, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            isLoading = false;
            swipeRefreshLayout.setRefreshing(false);
            toggleNoDataView();
        }
    }

    private void stopShimmerAndUpdate() {
        // Runs on the main thread one second later. Every finished request, including failures,
        // reaches the shimmer stop and the empty-state toggle only through this delay.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            ongoingAdapter.stopShimmer();
            ongoingAdapter.notifyDataSetChanged();
            toggleNoDataView();
        }, 1000);
    }

    private void toggleNoDataView() {
        // The empty state depends only on whether contestList has items, not on why the last
        // request ended.
        boolean isEmpty = contestList.isEmpty();
        noDataTv.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    private boolean canLoadMore() {
        // True only when no page is loading and paging has not ended.
        return !isLoading && !isLastPage;
    }

    /**
     * Joins a contest with the chosen second-participant colour. On success, it opens the game
     * with the current user as the second participant. The progress dialog shown before the
     * request is hidden on every reply path.
     */
    private void predictColor(int contestId, String fee, String prize, int sPartiColorCode,
                              int fPartiId, String fPartiName, String fPartiPic, int fPartiColorCode) {
        if (Function.checkNetworkConnection(activity)) {
            progressManager.showProgressDialog();
            Call<ContestModel> call = api.joinContest2("1234567890",
                    Preferences.getInstance(getActivity()).getString("KEY_USER_ID"),
                    contestId,
                    fee,
                    prize,
                    sPartiColorCode);
            call.enqueue(new Callback<ContestModel>() {
                @Override
                public void onResponse(@NonNull Call<ContestModel> call, @NonNull Response<ContestModel> response) {
                    if (response.isSuccessful()) {
                        ContestModel contestModel = response.body();
                        if (contestModel != null) {
                            List<ContestModel.Result> res = contestModel.getResult();
                            // Only the first result entry is read, and a success value of 1 opens
                            // the game. The current time, winner id and won colour come from the
                            // server, and the play time is sent as 0.
                            if (res.get(0).getSuccess() == 1) {
                                long currentTime = res.get(0).getCurrentTime();
                                long playTime = 0;
                                int winnerId = res.get(0).getWinnerId();
                                int wonColor = res.get(0).getWonColor();
                                Intent intent = new Intent(activity, ColorGameActivity.class);
                                intent.putExtra("ID_KEY", contestId);
                                intent.putExtra("FEE_KEY", fee);
                                intent.putExtra("PRIZE_KEY", prize);
                                intent.putExtra("CURR_TIME_KEY", currentTime);
                                intent.putExtra("PLAY_TIME_KEY", playTime);
                                intent.putExtra("PARTI1_ID_KEY", fPartiId);
                                intent.putExtra("PARTI1_NAME_KEY", fPartiName);
                                intent.putExtra("PARTI1_PIC_KEY", fPartiPic);
                                intent.putExtra("PARTI1_COLOR_CODE", fPartiColorCode);
                                // The current user fills the second participant slot, using the
                                // id, full name and profile photo from preferences.
                                intent.putExtra("PARTI2_ID_KEY", Integer.parseInt(Preferences.getInstance(activity).getString("KEY_USER_ID")));
                                intent.putExtra("PARTI2_NAME_KEY", Preferences.getInstance(activity).getString("KEY_FULL_NAME"));
                                intent.putExtra("PARTI2_PIC_KEY", Preferences.getInstance(activity).getString("KEY_PROFILE_PHOTO"));
                                intent.putExtra("PARTI2_COLOR_CODE", sPartiColorCode);
                                intent.putExtra("IS_JOIN_KEY", 1);
                                intent.putExtra("WIN_ID_KEY", winnerId);
                                intent.putExtra("WON_COLOR_KEY", wonColor);
                                // Started from the activity, so the game opens even if this
                                // fragment was left before the reply.
                                activity.startActivity(intent);
                                // The dialog is hidden after the game activity is started, and
                                // then the server message is shown.
                                progressManager.hideProgressDialog();
                                Function.showToast(activity, res.get(0).getMsg());
                            } else {
                                progressManager.hideProgressDialog();
                                Function.showToast(activity, res.get(0).getMsg());
                            }
                        } else {
                            // A successful status with an empty body only hides the dialog and
                            // shows no message.
                            progressManager.hideProgressDialog();
                        }
                    } else {
                        // A non-2xx status hides the dialog and shows the generic error text.
                        progressManager.hideProgressDialog();
                        Function.showToast(activity, activity.getString(R.string.error_occurred));
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ContestModel> call, @NonNull Throwable t) {
                    // A transport failure hides the dialog and shows the network error text.
                    progressManager.hideProgressDialog();
                    Function.showToast(activity, activity.getString(R.string.network_error));
                }
            });
        } else {
            // When offline, no dialog was shown, so there is none to hide.
            Toast.makeText(activity, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }

    private void handleBroadcast(Intent intent) {
        if (intent == null) return;

        String isShow = intent.getStringExtra("IS_SHOW");
        // The tag is compared with the ongoing string, so only bets placed from this list start a
        // join here. A missing int extra reads as 0, and a missing string extra reads as null.
        if (isShow != null && isShow.equals(getString(R.string.ongoing))) {
            int contestId = intent.getIntExtra("ID_KEY", 0);
            String fee = intent.getStringExtra("FEE_KEY");
            String prize = intent.getStringExtra("PRIZE_KEY");
            int fPartiId = intent.getIntExtra("PARTI1_ID_KEY", 0);
            String fPartiName = intent.getStringExtra("PARTI1_NAME_KEY");
            String fPartiPicSt = intent.getStringExtra("PARTI1_PIC_KEY");
            int fPartiColorCode = intent.getIntExtra("PARTI1_COLOR_CODE", 0);
            int sPartiColorCode = intent.getIntExtra("PARTI2_COLOR_CODE", 0);

            predictColor(contestId, fee, prize, sPartiColorCode,
                    fPartiId, fPartiName, fPartiPicSt, fPartiColorCode);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause means bet results are handled only while
        // the fragment is resumed; each resume also reloads the list from page one.
        LocalBroadcastManager.getInstance(activity).registerReceiver(
                colorBetReceiver, new IntentFilter(BOTTOM_SHEET_ACTION));
        resetAndLoadContestOngoing();
    }

    @Override
    public void onPause() {
        // Unregistered before super.onPause, matching the registration made in onResume.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(colorBetReceiver);
        super.onPause();
    }
}
