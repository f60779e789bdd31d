/*
 * Collects a withdrawal request and sends it to the API. The submit button runs
 * validateAndWithdraw, which parses the amount into the intAmount field and shows the first failed
 * check in remarkTv. Only when every check passes and a connection exists does postWithdraw send
 * intAmount, the name, the number and the checked method's label. A progress dialog covers the
 * request, and a success reply closes the screen.
 */
package com.calveren.paisakamao.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

import com.calveren.paisakamao.R;
import com.calveren.paisakamao.api.ApiPaisaKamao;
import com.calveren.paisakamao.api.ApiService;
import com.calveren.paisakamao.helper.AppConstant;
import com.calveren.paisakamao.helper.Function;
import com.calveren.paisakamao.helper.Preferences;
import com.calveren.paisakamao.helper.ProgressDialogManager;
import com.calveren.paisakamao.model.UserModel;

import java.text.MessageFormat;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Takes the account name, number, amount and method, checks the amount against the limits and the
 * winning balance, then sends the withdraw request.
 */
public class WithdrawActivity extends AppCompatActivity {

    private static final String TAG = WithdrawActivity.class.getName();

    private Context context;
    private ProgressDialogManager progressManager;
    private ApiService api;

    private TextView withdrawAmtTxt, remarkTv;
    private EditText nameEdt, numberEt, amountEt;
    private RadioGroup radioGroup;
    private Button submitBt;
    /**
     * Parsed amount shared by the two steps: validateAndWithdraw sets it and postWithdraw sends
     * it, so postWithdraw must run after a validation.
     */
    private int intAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_withdraw);
        boolean isNightMode = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView())
                .setAppearanceLightStatusBars(!isNightMode);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        initObject();
        initToolbar();
        initView();
        initListener();
    }

    private void initObject() {
        context = WithdrawActivity.this;
        api = ApiPaisaKamao.getApiService();
        progressManager = new ProgressDialogManager(getSupportFragmentManager());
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
        withdrawAmtTxt = findViewById(R.id.withdrawAmtTxt);
        remarkTv = findViewById(R.id.remarkTv);
        nameEdt = findViewById(R.id.nameEdt);
        numberEt = findViewById(R.id.numberEt);
        amountEt = findViewById(R.id.amountEt);
        radioGroup = findViewById(R.id.radioGroup);
        submitBt = findViewById(R.id.submitBt);
        // The winning balance WalletFragment last loaded.
        withdrawAmtTxt.setText(String.format("%s%s", AppConstant.Config.CURRENCY_SIGN, AppConstant.Wallet.wonCoin));
    }

    private void initListener() {
        // Keeps the number field's hint matched to the checked method each time the choice
        // changes.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> numberEt.setHint(numberHint()));
        submitBt.setOnClickListener(v -> validateAndWithdraw());
    }

    /** The number prompt of the checked method. */
    private int numberHint() {
        int checked = radioGroup.getCheckedRadioButtonId();
        // Any id other than the PhonePe and Google Pay buttons, including -1 when none is checked,
        // falls through to the Paytm prompt.
        return checked == R.id.phonePeRb ? R.string.enter_phonepe_number
                : checked == R.id.googlePayRb ? R.string.enter_google_number : R.string.enter_paytm_number;
    }

    /**
     * Checks run in a fixed order, as for a deposit: minimum, maximum, winning balance, name,
     * number. Only the first failure is shown in remarkTv; an unreadable amount counts as 0.
     */
    private void validateAndWithdraw() {
        try {
            // Trimmed before parsing, so spaces around the digits are accepted; decimals such as
            // 12.5, grouped digits such as 1,000 and values beyond int range throw.
            intAmount = Integer.parseInt(amountEt.getText().toString().trim());
        } catch (NumberFormatException nf) {
            intAmount = 0;
        }
        String name = nameEdt.getText().toString().trim();
        String number = numberEt.getText().toString().trim();

        // Shown before the checks and hidden again only when all of them pass, so a failed check
        // always leaves its message visible.
        remarkTv.setVisibility(View.VISIBLE);

        if (intAmount < AppConstant.Payment.MIN_WITHDRAW) {
            remarkTv.setText(MessageFormat.format("{0} {1}{2}", getString(R.string.minimum_withdraw_amount), AppConstant.Config.CURRENCY_SIGN, AppConstant.Payment.MIN_WITHDRAW));
        } else if (intAmount > AppConstant.Payment.MAX_WITHDRAW) {
            remarkTv.setText(MessageFormat.format("{0} {1}{2}", getString(R.string.maximum_withdraw_amount), AppConstant.Config.CURRENCY_SIGN, AppConstant.Payment.MAX_WITHDRAW));
        } else if (intAmount > AppConstant.Wallet.wonCoin) {
            remarkTv.setText(R.string.no_enough_amount);
        } else if (name.isEmpty()) {
            remarkTv.setText(R.string.enter_register_name);
        } else if (number.isEmpty()) {
            // The missing-number message is the same prompt as the field's hint for the checked
            // method.
            remarkTv.setText(numberHint());
        } else {
            if (Function.checkNetworkConnection(context)) {
                remarkTv.setVisibility(View.GONE);
                // The label of the checked button is what is sent as the method.
                RadioButton method = findViewById(radioGroup.getCheckedRadioButtonId());
                postWithdraw(name, number, method.getText().toString());
            } else {
                Toast.makeText(context, R.string.no_internet, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void postWithdraw(String name, String number, String method) {
        // Shown before the call and hidden first in both callbacks, so every outcome dismisses it.
        progressManager.showProgressDialog();
        String userId = Preferences.getInstance(context).getString("KEY_USER_ID");
        Call<UserModel> call = api.postWithdraw(AppConstant.PURCHASE_KEY, userId, name, number, intAmount, method);
        call.enqueue(new Callback<UserModel>() {
            @Override
            public void onResponse(@NonNull Call<UserModel> call, @NonNull Response<UserModel> response) {
                progressManager.hideProgressDialog();
                if (response.isSuccessful() && response.body() != null) {
                    // The message is shown; the screen closes once the request was taken.
                    UserModel.Result result = response.body().getResult().get(0);
                    Function.showToast(context, result.getMsg());
                    if (result.getSuccess() == 1) {
                        getOnBackPressedDispatcher().onBackPressed();
                    }
                } else {
                    // An HTTP error keeps the screen open and shows the status message.
                    Log.d(TAG, "Error: " + response.message());
                    Function.showToast(context, "Server error: " + response.message());
                }
            }

            @Override
            public void onFailure(@NonNull Call<UserModel> call, @NonNull Throwable t) {
                progressManager.hideProgressDialog();
                // A network failure also keeps the screen open, so the user can submit again.
                Function.showToast(context, "Error: " + t.getMessage());
            }
        });
    }
}
