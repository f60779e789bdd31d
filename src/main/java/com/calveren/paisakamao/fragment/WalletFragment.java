/*
 * Shows the user's three wallet balances and a paged list of their recent transactions, with
 * buttons that open the deposit, withdraw and full transaction screens. Each resume starts two
 * separate network requests. One is a user-details fetch, delayed two seconds, that rewrites the
 * static Wallet balances and the amount labels and may send the user to login. The other resets
 * the transaction list, cancelling any pending page request, and loads page one. getTransaction
 * and its callbacks share the paging state (currentPage, isLoading, isLastPage) together with the
 * list and its id set.
 */
package com.calveren.paisakamao.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calveren.paisakamao.R;
import com.calveren.paisakamao.activity.DepositActivity;
import com.calveren.paisakamao.activity.LoginActivity;
import com.calveren.paisakamao.activity.TransactionActivity;
import com.calveren.paisakamao.activity.WithdrawActivity;
import com.calveren.paisakamao.adapter.TransactionAdapter;
import com.calveren.paisakamao.api.ApiPaisaKamao;
import com.calveren.paisakamao.api.ApiService;
import com.calveren.paisakamao.helper.AppConstant.Config;
import com.calveren.paisakamao.helper.AppConstant.Payment;
import com.calveren.paisakamao.helper.AppConstant.Wallet;
import com.calveren.paisakamao.helper.Function;
import com.calveren.paisakamao.helper.Preferences;
import com.calveren.paisakamao.model.TransactionModel;
import com.calveren.paisakamao.model.TransactionResponseModel;
import com.calveren.paisakamao.model.UserModel;
import com.google.gson.Gson;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WalletFragment extends Fragment {

    /**
     * Uses the fully qualified class name as the log tag.
     */
    private static final String TAG = WalletFragment.class.getName();
    private Activity activity;
    private View view;
    private TextView depositRemarkTxt, depositAmtTxt, depositTxt, withdrawRemarkTxt, withdrawAmtTxt, withdrawTxt, viewAllTxt, bonusRemarkTxt, bonusAmtTxt, bonusTxt;
    private TextView noDataTxt;
    private RecyclerView recyclerView;
    /**
     * Cleared and appended in place, never replaced, because the adapter was handed this reference
     * in initRecyclerView.
     */
    private final List<TransactionModel> transactionsList = new ArrayList<>();
    /**
     * Ids of transactions already in transactionsList; Set.add returning false marks a duplicate.
     * It is cleared together with the list on reset so the two stay in step.
     */
    private final Set<Integer> transactionsIdSet = new HashSet<>();
    private TransactionAdapter transactionAdapter;
    private ApiService api;
    /**
     * Next page to request, starting at 1; it advances only after a successful, non-empty page.
     */
    private int currentPage = 1;
    /**
     * Page size sent to the API; a reply shorter than this is treated as the final page.
     */
    private final int limit = 10;
    /**
     * isLoading blocks a second concurrent request; isLastPage stops requests after an empty or
     * short page.
     */
    private boolean isLoading = false, isLastPage = false;
    /** The page request in flight, cancelled by a reset so its reply cannot reach the new list. */
    private Call<TransactionResponseModel> pageCall;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the context is not an Activity, activity stays null and initListener leaves the
        // buttons without handlers.
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else {
            Log.e(TAG, "Context is not an Activity!");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in a field because initView looks up every child through it.
        view = inflater.inflate(R.layout.fragment_wallet, container, false);
        // Order matters: api must exist before any request, views must be found before the
        // RecyclerView and labels are set up, and listeners attach to those views.
        initObject();
        initView();
        initRecyclerView();
        initWallet();
        initListener();
        return view;
    }

    private void initObject() {
        api = ApiPaisaKamao.getApiService();
    }

    private void initView() {

        depositRemarkTxt = view.findViewById(R.id.depositRemarkTxt);
        depositAmtTxt = view.findViewById(R.id.depositAmtTxt);
        depositTxt = view.findViewById(R.id.depositTxt);

        withdrawRemarkTxt = view.findViewById(R.id.withdrawRemarkTxt);
        withdrawAmtTxt = view.findViewById(R.id.withdrawAmtTxt);
        withdrawTxt = view.findViewById(R.id.withdrawTxt);

        viewAllTxt = view.findViewById(R.id.viewAllTxt);

        bonusRemarkTxt = view.findViewById(R.id.bonusRemarkTxt);
        bonusAmtTxt = view.findViewById(R.id.bonusAmtTxt);
        bonusTxt = view.findViewById(R.id.bonusTxt);

        recyclerView = view.findViewById(R.id.recyclerView);

        noDataTxt = view.findViewById(R.id.noDataTxt);
    }

    private void initRecyclerView() {
        DividerItemDecoration divider = new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(activity, R.drawable.bg_divider_line));
        recyclerView.addItemDecoration(divider);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // The adapter shares this fragment's list, so later appends appear after
        // notifyDataSetChanged.
        transactionAdapter = new TransactionAdapter(activity, transactionsList);
        recyclerView.setAdapter(transactionAdapter);
    }

    private void initWallet() {
        try {
            // Shows the cached Wallet values at once, so the labels are filled before
            // getUserRewards replaces them; each label is the currency sign followed directly by
            // the amount.
            depositAmtTxt.setText(String.format("%s%s", Config.CURRENCY_SIGN, Wallet.depositCoin));
            withdrawAmtTxt.setText(String.format("%s%s", Config.CURRENCY_SIGN, Wallet.wonCoin));
            bonusAmtTxt.setText(String.format("%s%s", Config.CURRENCY_SIGN, Wallet.bonusCoin));

            // MessageFormat puts a space after the remark and none between sign and minimum; if
            // the minimum is numeric it gets locale grouping, so 1000 shows as 1,000 in an English
            // locale.
            depositRemarkTxt.setText(MessageFormat.format("{0} {1}{2}",
                    getString(R.string.deposit_remark), Config.CURRENCY_SIGN, Payment.MIN_DEPOSIT));

            withdrawRemarkTxt.setText(MessageFormat.format("{0} {1}{2}",
                    getString(R.string.withdraw_remark), Config.CURRENCY_SIGN, Payment.MIN_WITHDRAW));

        } catch (NullPointerException e) {
            // A null anywhere in the block is only logged, and labels after the failing line stay
            // unset.
            Log.d(TAG, "Error: " + e.getMessage());
        }
    }

    private void initListener() {
        if (activity == null) return;

        depositTxt.setOnClickListener(v -> startActivity(new Intent(activity, DepositActivity.class)));
        withdrawTxt.setOnClickListener(v -> startActivity(new Intent(activity, WithdrawActivity.class)));
        viewAllTxt.setOnClickListener(v -> startActivity(new Intent(activity, TransactionActivity.class)));
    }

    private void resetAndLoadTransaction() {
        // Cancelling makes the old call's onFailure return early, so its reply neither clears
        // isLoading nor schedules a redraw of the new list.
        if (pageCall != null) pageCall.cancel();
        currentPage = 1;
        isLastPage = false;
        // Cleared by force because the cancelled call will not clear it, and getTransaction
        // returns at once while it is set.
        isLoading = false;

        transactionsList.clear();
        transactionsIdSet.clear();
        transactionAdapter.setShowEnd(false);
        // Pushes the emptied list so no old rows stay on screen while page one loads.
        transactionAdapter.notifyDataSetChanged();
        transactionAdapter.startShimmer();
        getTransaction();
    }

    private void getTransaction() {
        // Keeps at most one page request running, and none once the end has been reached.
        if (isLoading || isLastPage) return;
        isLoading = true;

        if (!Function.checkNetworkConnection(activity)) {
            Log.e(TAG, "CONNECTION_ERROR: " + getString(R.string.no_internet));
            Toast.makeText(activity, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            // Clearing the flag lets a later call retry; the empty view shows only if nothing is
            // listed.
            isLoading = false;
            toggleNoDataView();
            return;
        }

        recyclerView.setVisibility(View.VISIBLE);
        noDataTxt.setVisibility(View.GONE);

        // Requests the current page for the user id stored in preferences, with limit items per
        // page.
        Call<TransactionResponseModel> call = api.getTransaction("1234567890", Preferences.getInstance(activity).getString("KEY_USER_ID"), currentPage, limit);
        // Stored so the next reset can cancel this call.
        pageCall = call;
        call.enqueue(new Callback<TransactionResponseModel>() {
            @Override
            public void onResponse(@NonNull Call<TransactionResponseModel> call, @NonNull Response<TransactionResponseModel> response) {
                isLoading = false;

                // Only a 2xx reply whose body has success 1 is read; anything else shows a toast
                // and keeps the current list and page.
                if (response.isSuccessful() && response.body() != null && response.body().getSuccess() == 1) {
                    Log.d(TAG, "API_SUCCESS: " + new Gson().toJson(response.body()));

                    List<TransactionModel> resultList = response.body().getTransaction();

                    // A null or empty page ends paging and tells the adapter to show its end
                    // marker.
                    if (resultList == null || resultList.isEmpty()) {
                        isLastPage = true;
                        transactionAdapter.setShowEnd(true);
                    } else {
                        // Skip transactions already shown from an earlier page
                        for (TransactionModel item : resultList) {
                            if (transactionsIdSet.add(item.getId())) {
                                transactionsList.add(item);
                            }
                        }
                        // Advances even if every item was a duplicate, since the server still
                        // returned that page.
                        currentPage++;
                        // With limit 10, a page of 10 items moves currentPage to 2 and allows
                        // more; a page of 4 ends paging.
                        if (resultList.size() < limit) {
                            isLastPage = true;
                            transactionAdapter.setShowEnd(true);
                        }
                    }
                } else {
                    Toast.makeText(activity, "Failed to load data", Toast.LENGTH_SHORT).show();
                }
                // Both branches reach the redraw, so the shimmer always stops.
                stopShimmerAndUpdate();
            }

            @Override
            public void onFailure(@NonNull Call<TransactionResponseModel> call, @NonNull Throwable t) {
                // A cancelled call was replaced by a reset; its replacement is in flight.
                if (call.isCanceled()) return;
                Log.e(TAG, "API_ERROR: " + t.getMessage(), t);
                Toast.makeText(activity, "Failed to load", Toast.LENGTH_SHORT).show();
                isLoading = false;
                stopShimmerAndUpdate();
            }
        });
    }

    private void stopShimmerAndUpdate() {
        // Runs one second later on the main looper, so the shimmer stays visible at least that
        // long after the reply.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            transactionAdapter.stopShimmer();
            transactionAdapter.notifyDataSetChanged();
            toggleNoDataView();
        }, 1000);
    }

    private void toggleNoDataView() {
        // An empty list shows noDataTxt in place of the RecyclerView; otherwise the reverse.
        boolean isEmpty = transactionsList.isEmpty();
        noDataTxt.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    private void getUserRewards() {

        // requireActivity throws IllegalStateException if the fragment is not attached at this
        // point.
        if (Function.checkNetworkConnection(requireActivity())) {
            // The details request is sent two seconds after the check, not immediately.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                Call<UserModel> call = api.getUserDetails("1234567890", Preferences.getInstance(activity).getString("KEY_USER_ID"));
                call.enqueue(new Callback<UserModel>() {
                    @Override
                    public void onResponse(@NonNull Call<UserModel> call, @NonNull Response<UserModel> response) {
                        // Non-2xx replies and failures leave the cached balances unchanged.
                        if (response.isSuccessful()) {
                            UserModel userModel = response.body();
                            if (userModel != null) {

                                List<UserModel.Result> res = userModel.getResult();

                                if (res.get(0).getSuccess() == 1) {

                                    // These static fields are what initWallet reads the next time
                                    // the view is created. totCoin is their sum, so 100 deposit,
                                    // 50 won and 20 bonus give 170.
                                    Wallet.depositCoin = res.get(0).getDeposit_bal();
                                    Wallet.wonCoin = res.get(0).getWon_bal();
                                    Wallet.bonusCoin = res.get(0).getBonus_bal();
                                    Wallet.totCoin = Wallet.depositCoin + Wallet.wonCoin + Wallet.bonusCoin;

                                    depositAmtTxt.setText(String.format("%s%s", Config.CURRENCY_SIGN, Wallet.depositCoin));
                                    withdrawAmtTxt.setText(String.format("%s%s", Config.CURRENCY_SIGN, Wallet.wonCoin));
                                    bonusAmtTxt.setText(String.format("%s%s", Config.CURRENCY_SIGN, Wallet.bonusCoin));

                                    // Blocked or inactive users are sent back to login, from the
                                    // activity, as this fragment may have been left meanwhile.
                                    if (res.get(0).getIs_block() == 1) {
                                        // Auto-login is switched off first, so the next start does
                                        // not skip login; NEW_TASK with CLEAR_TASK empties the
                                        // task so Back cannot return here.
                                        Preferences.getInstance(activity).setString("KEY_IS_AUTO_LOGIN", "0");
                                        Intent i = new Intent(activity, LoginActivity.class);
                                        i.putExtra("finish", true);
                                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        activity.startActivity(i);
                                    } else if (res.get(0).getIs_active() == 0) {
                                        Preferences.getInstance(activity).setString("KEY_IS_AUTO_LOGIN", "0");
                                        Intent i = new Intent(activity, LoginActivity.class);
                                        i.putExtra("finish", true);
                                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        activity.startActivity(i);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<UserModel> call, @NonNull Throwable t) {
                    }
                });
            }, 2000);
        } else {
            Toast.makeText(activity, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both run on every resume, so returning from the deposit or withdraw screen refreshes the
        // balances and reloads the list from page one.
        getUserRewards();
        resetAndLoadTransaction();
    }
}
