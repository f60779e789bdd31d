package com.calveren.paisakamao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.calveren.paisakamao.R;
import com.calveren.paisakamao.api.ApiPaisaKamao;
import com.calveren.paisakamao.api.ApiService;
import com.calveren.paisakamao.helper.AppConstant;
import com.calveren.paisakamao.helper.Function;
import com.calveren.paisakamao.helper.Preferences;
import com.calveren.paisakamao.helper.ProgressDialogManager;
import com.calveren.paisakamao.model.UserModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sign-in screen and the app's launcher. A stored auto-login goes straight on to MainActivity.
 */
public class LoginActivity extends AppCompatActivity {

    private static final String TAG = LoginActivity.class.getSimpleName();
    // Sign-in with username and password, as opposed to Google or Facebook.
    private static final int LOGIN_TYPE = 0;

    private EditText usernameEdt, passwordEdt;
    private ProgressDialogManager progressDialogManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ("1".equals(Preferences.getInstance(this).getString(Preferences.KEY_IS_AUTO_LOGIN))) {
            openMain();
            return;
        }
        setContentView(R.layout.activity_login);
        progressDialogManager = new ProgressDialogManager(getSupportFragmentManager());
        usernameEdt = findViewById(R.id.editTextEmail);
        passwordEdt = findViewById(R.id.editTextPassword);
        Button loginBtn = findViewById(R.id.cirLoginButton);
        loginBtn.setOnClickListener(v -> login());
    }

    private void login() {
        final String username = usernameEdt.getText().toString().trim();
        final String password = passwordEdt.getText().toString().trim();
        if (username.isEmpty() || password.isEmpty()) {
            Function.showToast(this, getString(R.string.all_fields_mandatory));
            return;
        }
        if (!Function.checkNetworkConnection(this)) {
            Function.showToast(this, getString(R.string.no_internet));
            return;
        }
        progressDialogManager.showProgressDialog();
        ApiService api = ApiPaisaKamao.getApiService();
        api.loginUser(AppConstant.PURCHASE_KEY, username, password, LOGIN_TYPE).enqueue(new Callback<UserModel>() {
            @Override
            public void onResponse(Call<UserModel> call, Response<UserModel> response) {
                progressDialogManager.hideProgressDialog();
                if (!response.isSuccessful() || response.body() == null
                        || response.body().getResult() == null || response.body().getResult().isEmpty()) {
                    Function.showToast(LoginActivity.this, getString(R.string.error_occurred));
                    return;
                }
                UserModel.Result user = response.body().getResult().get(0);
                if (user.getSuccess() != 1) {
                    Function.showToast(LoginActivity.this, user.getMsg());
                    return;
                }
                saveUser(user, password);
                openMain();
            }

            @Override
            public void onFailure(Call<UserModel> call, Throwable t) {
                progressDialogManager.hideProgressDialog();
                Log.d(TAG, "Error: " + t.getMessage());
                Function.showToast(LoginActivity.this, getString(R.string.network_error));
            }
        });
    }

    private void saveUser(UserModel.Result user, String password) {
        Preferences pref = Preferences.getInstance(this);
        pref.setString(Preferences.KEY_USER_ID, String.valueOf(user.getId()));
        pref.setString(Preferences.KEY_USERNAME, user.getUsername());
        pref.setString(Preferences.KEY_PASSWORD, password);
        pref.setString(Preferences.KEY_FULL_NAME, user.getFull_name());
        pref.setString(Preferences.KEY_PROFILE_PHOTO, user.getProfile_img());
        pref.setString(Preferences.KEY_MOBILE, user.getMobile());
        pref.setString(Preferences.KEY_EMAIL, user.getEmail());
        pref.setString(Preferences.KEY_COUNTRY_CODE, user.getCountry_code());
        pref.setInt(Preferences.KEY_LOGIN_TYPE, LOGIN_TYPE);
        pref.setString(Preferences.KEY_IS_AUTO_LOGIN, "1");
        AppConstant.Wallet.depositCoin = user.getDeposit_bal();
        AppConstant.Wallet.wonCoin = user.getWon_bal();
        AppConstant.Wallet.bonusCoin = user.getBonus_bal();
        AppConstant.Wallet.totCoin = user.getDeposit_bal() + user.getWon_bal() + user.getBonus_bal();
    }

    private void openMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
