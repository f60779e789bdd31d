/*
 * Shows a bottom sheet that loads payment modes from the API into a list and opens
 * OfflinePaymentActivity for the mode the user taps. onCreateView sets up the API service, the
 * views, the adapter and the close listener, then clears the list, starts the adapter's shimmer
 * and sends the request, so the adapter must exist before the load begins. Each response or
 * failure ends in stopShimmerAndUpdate. After a one-second delay, that method stops the shimmer,
 * refreshes the list and switches between the list and the empty-state text.
 */
package com.calveren.paisakamao.bottomsheet;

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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calveren.paisakamao.R;
import com.calveren.paisakamao.activity.OfflinePaymentActivity;
import com.calveren.paisakamao.adapter.PaymentModeAdapter;
import com.calveren.paisakamao.api.ApiPaisaKamao;
import com.calveren.paisakamao.api.ApiService;
import com.calveren.paisakamao.helper.Function;
import com.calveren.paisakamao.model.PaymentModeModel;
import com.calveren.paisakamao.model.PaymentModeResponse;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BottomSheetPaymentMode extends BottomSheetDialogFragment {

    private static final String TAG = BottomSheetPaymentMode.class.getName();
    private ApiService api;
    private ImageView closeIv;
    private TextView noDataTxt;

    private RecyclerView recyclerView;
    /**
     * Final, so after being handed to the adapter it is cleared and filled in place and never
     * replaced.
     */
    private final List<PaymentModeModel> paymentModelList = new ArrayList<>();
    private PaymentModeAdapter paymentModeAdapter;
    private Activity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A context that is not an Activity fails at once; the adapter, the toasts and the network
        // check all use this field.
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else {
            throw new IllegalStateException("Context must be an Activity");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_sheet_payment_mode, container, false);
        initObject();
        initViews(view);
        initRecyclerView();
        initListener();
        resetAndLoadPaymentMode();
        return view;
    }

    private void initObject() {
        api = ApiPaisaKamao.getApiService();
    }

    private void initViews(View v) {
        closeIv = v.findViewById(R.id.closeIv);
        noDataTxt = v.findViewById(R.id.noDataTv);
        recyclerView = v.findViewById(R.id.recyclerView);
    }

    private void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // Tapping a mode copies its account name and number, the three transaction labels, the
        // title and the description into extras. It then starts the offline payment screen and
        // closes the sheet.
        paymentModeAdapter = new PaymentModeAdapter(activity, paymentModelList, model -> {
            Intent intent = new Intent(activity, OfflinePaymentActivity.class);
            intent.putExtra("AC_NAME", model.getAccountName());
            intent.putExtra("AC_NO", model.getAccountNumber());
            intent.putExtra("TARNS_NO", model.getLabelTransNo());
            intent.putExtra("TARNS_PROOF", model.getLabelTransProof());
            intent.putExtra("TARNS_AMT", model.getLabelTransAmt());
            intent.putExtra("TITLE", model.getTitle());
            intent.putExtra("DESC", model.getDescription());
            startActivity(intent);
            dismiss();
        });
        recyclerView.setAdapter(paymentModeAdapter);
    }

    private void initListener() {
        closeIv.setOnClickListener(view -> dismiss());
    }

    private void resetAndLoadPaymentMode() {
        // Clearing first keeps a reload from adding to old entries, and the adapter is notified
        // before the shimmer starts.
        paymentModelList.clear();
        paymentModeAdapter.notifyDataSetChanged(); // Clear RecyclerView
        paymentModeAdapter.startShimmer(); // Show shimmer
        getPaymentMode(); // Trigger data load
    }

    private void getPaymentMode() {
        // Without a connection the sheet shows a toast and closes without calling the API, and the
        // shimmer that was already started is left as it is.
        if (!Function.checkNetworkConnection(activity)) {
            Toast.makeText(activity, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            Log.e(TAG, "CONNECTION_ERROR: " + getString(R.string.no_internet));
            dismiss();
            return;
        }

        String APIKey = "1234567890";
        // The request runs asynchronously, so onCreateView returns while only the shimmer is
        // showing.
        api.getPaymentMode(APIKey).enqueue(new Callback<PaymentModeResponse>() {
            @Override
            public void onResponse(Call<PaymentModeResponse> call, Response<PaymentModeResponse> response) {
                // Success needs an HTTP success code, a body, and a success field equal to 1; any
                // other response shows a toast and leaves the list empty. A success with a null or
                // empty mode list also leaves the list empty, which later brings up the no-data
                // text.
                if (response.isSuccessful() && response.body() != null && response.body().getSuccess() == 1) {
                    Log.d(TAG, "API_SUCCESS: " + new Gson().toJson(response.body()));
                    List<PaymentModeModel> newData = response.body().getPaymentModes();
                    if (newData != null && !newData.isEmpty()) {
                        paymentModelList.addAll(newData);
                    }
                } else {
                    Toast.makeText(activity, "Failed to load data", Toast.LENGTH_SHORT).show();
                }
                stopShimmerAndUpdate();
            }

            @Override
            public void onFailure(Call<PaymentModeResponse> call, Throwable t) {
                Log.e(TAG, "API_ERROR: " + t.getMessage(), t);
                Toast.makeText(activity, "Failed to load", Toast.LENGTH_SHORT).show();
                stopShimmerAndUpdate();
            }
        });
    }

    private void stopShimmerAndUpdate() {
        // Results appear only after a 1000 ms delay on the main thread, whether the call succeeded
        // or failed.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            paymentModeAdapter.stopShimmer(); // Stop shimmer
            paymentModeAdapter.notifyDataSetChanged(); // Update RecyclerView
            toggleNoDataView();
        }, 1000);
    }

    private void toggleNoDataView() {
        // An empty list shows the no-data text and hides the list; a filled list does the reverse.
        boolean isEmpty = paymentModelList.isEmpty();
        noDataTxt.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }
}
