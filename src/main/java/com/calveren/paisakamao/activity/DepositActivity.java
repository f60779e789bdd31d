package com.calveren.paisakamao.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.calveren.paisakamao.R;
import com.calveren.paisakamao.bottomsheet.BottomSheetPaymentMode;
import com.calveren.paisakamao.helper.AppConstant;

import java.util.Objects;

/**
 * Shows the deposit balance and opens the payment-mode sheet, whose rows lead to
 * OfflinePaymentActivity.
 */
public class DepositActivity extends AppCompatActivity {

    private TextView depositAmtTxt;
    private Button submitBt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_deposit);
        boolean isNightMode = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView())
                .setAppearanceLightStatusBars(!isNightMode);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        initToolbar();
        initView();
        initListener();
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
        depositAmtTxt = findViewById(R.id.depositAmtTxt);
        submitBt = findViewById(R.id.submitBt);
        // The balance WalletFragment last loaded; a pending deposit does not change it.
        depositAmtTxt.setText(String.format("%s%s", AppConstant.Config.CURRENCY_SIGN, AppConstant.Wallet.depositCoin));
    }

    private void initListener() {
        submitBt.setOnClickListener(v -> new BottomSheetPaymentMode()
                .show(getSupportFragmentManager(), "BottomSheetPaymentMode"));
    }
}
