/*
 * Lets the user report an offline deposit. It shows account details and an HTML description taken
 * from the launching intent, lets the user pick a proof image from the gallery, checks the amount,
 * transaction ID and attachment, and then uploads them all in one multipart request. onCreate
 * builds the screen in a fixed order, and intent data is applied only after the views and the
 * WebView exist. A gallery pick stores the file path in realPath and shows the file name in
 * slipEdt. Validation checks slipEdt, while addMoney reads realPath. A successful response closes
 * the screen through the back dispatcher.
 */
package com.calveren.paisakamao.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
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

import java.io.File;
import java.text.MessageFormat;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OfflinePaymentActivity extends AppCompatActivity {

    /**
     * Tag for the debug logs written by the error paths.
     */
    private static final String TAG = OfflinePaymentActivity.class.getName();

    /**
     * Matched in onActivityResult, so only results from pickImage update the attachment.
     */
    private final static int REQUEST_CODE_PICK_GALLERY = 1;
    /**
     * onRequestPermissionsResult compares against this code and reopens the gallery picker when
     * the first permission is granted.
     */
    private static final int PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE = 218;

    private Context context;
    private ProgressDialogManager progressManager;
    private ApiService api;

    /**
     * Set only by a successful pick in onActivityResult. addMoney refuses to upload when no file
     * exists at this path.
     */
    private String realPath = "";
    private TextView remarkTv, amountTxt, slipTxt, transactionTxt, accountIdTxt, uploadTxt, accountNameTxt;
    private EditText transactionEdt, slipEdt, amountEdt;
    private Button submitBtn;
    /**
     * Written by validateAndDeposit and read again by addMoney for the amount part, so the upload
     * always sends the value that passed the range checks.
     */
    private int intAmount;
    /**
     * Filled from intent extras. accountName and accountNumber are not edited on screen, but they
     * are sent as the note and walletId parts of the upload.
     */
    private String accountName, accountNumber, transNo, transProof, transAmt;

    private WebView webView;
    /**
     * title is shown in accountNameTxt, and description is rendered as HTML in the WebView.
     */
    private String title,description;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_offline_payment);
        // In night mode the status bar icons are kept light so they stay visible on a dark
        // background.
        boolean isNightMode = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView())
                .setAppearanceLightStatusBars(!isNightMode);

        // With edge-to-edge on, the root view is padded by the system bar insets so content is not
        // drawn under the status or navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main),
                (v, insets) -> {
                    Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                    v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
                    return insets;
                });

        // initIntentData writes into views and the WebView, so it must run after initView and
        // loadWebView. initObject runs first because the listeners later use context and api.
        initObject();
        initToolbar();
        initView();
        loadWebView();
        initIntentData();
        initListener();
    }

    private void initObject(){
        context = OfflinePaymentActivity.this;
        api = ApiPaisaKamao.getApiService();
        progressManager=new ProgressDialogManager(getSupportFragmentManager());
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            // setSupportActionBar has just installed the toolbar, so the action bar is present and
            // the remaining calls can use it directly.
            Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setElevation(0);
            // The toolbar arrow goes through the back dispatcher, so it behaves the same as the
            // system back action.
            toolbar.setNavigationOnClickListener(view -> getOnBackPressedDispatcher().onBackPressed());
        }

    }

    private void initView(){
        accountNameTxt = findViewById(R.id.accountNameTxt);
        accountIdTxt = findViewById(R.id.accountIdTxt);
        transactionEdt = findViewById(R.id.transactionEdt);
        slipEdt = findViewById(R.id.slipEdt);
        amountEdt = findViewById(R.id.amountEdt);
        submitBtn = findViewById(R.id.submitBtn);
        remarkTv = findViewById(R.id.remarkTv);
        uploadTxt = findViewById(R.id.uploadTxt);
        transactionTxt = findViewById(R.id.transactionTxt);
        slipTxt = findViewById(R.id.slipTxt);
        amountTxt = findViewById(R.id.amountTxt);

        webView = findViewById(R.id.descTv);
    }

    private void loadWebView(){
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webView.setWebViewClient(new OfflinePaymentActivity.MyWebViewClient());
        // JavaScript is needed for the dark-mode style that MyWebViewClient injects after each
        // page load.
        webView.getSettings().setJavaScriptEnabled(true);
    }

    private void initIntentData() {
        // Without extras every field stays null and the views keep their layout text. Note that
        // accountNameTxt shows the TITLE extra, not AC_NAME.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            accountName = getIntent().getStringExtra("AC_NAME");
            accountNumber = getIntent().getStringExtra("AC_NO");
            transNo = getIntent().getStringExtra("TARNS_NO");
            transProof = getIntent().getStringExtra("TARNS_PROOF");
            transAmt = getIntent().getStringExtra("TARNS_AMT");
            title = getIntent().getStringExtra("TITLE");
            description = getIntent().getStringExtra("DESC");
            accountNameTxt.setText(title);
            accountIdTxt.setText(accountNumber);
            transactionTxt.setText(transNo);
            slipTxt.setText(transProof);
            amountTxt.setText(transAmt);
            // The HTML is loaded with no base URL, and the UTF-8 encoding applies to the
            // description string.
            webView.loadDataWithBaseURL(null, description,"text/html", "UTF-8", null);
        }
    }

    private void initListener(){
        submitBtn.setOnClickListener(v->{
            hideKeyboard();
            validateAndDeposit();
        });

        uploadTxt.setOnClickListener(v-> pickImage());

        // Tapping the account number copies its shown text. The same string resource serves as the
        // clip label and as the toast.
        accountIdTxt.setOnClickListener(v->{
            final String textToCopy =accountIdTxt.getText().toString().trim();
            final ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(CLIPBOARD_SERVICE);
            if (clipboardManager != null){
                clipboardManager.setPrimaryClip(ClipData.newPlainText(getString(R.string.copy_payment_id), textToCopy));
                Toast.makeText(context, R.string.copy_payment_id, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void validateAndDeposit() {

        try{
            // Empty or non-numeric input becomes 0, which the minimum check reports whenever
            // MIN_DEPOSIT is positive.
            intAmount = Integer.parseInt(amountEdt.getText().toString().trim());
        }catch (NumberFormatException nf){
            intAmount = 0;
        }

        String slip = slipEdt.getText().toString().trim();
        String paymentID = transactionEdt.getText().toString().trim();

        // The checks run in order and only the first failure is shown. For example, a valid amount
        // with no attachment shows the attach message even if the transaction ID is also invalid.
        remarkTv.setVisibility(View.VISIBLE);

        if (intAmount < AppConstant.Payment.MIN_DEPOSIT) {
            remarkTv.setText(MessageFormat.format("{0} {1}{2}", getString(R.string.minimum_deposit_amount), AppConstant.Config.CURRENCY_SIGN, AppConstant.Payment.MIN_DEPOSIT));
        } else if (intAmount > AppConstant.Payment.MAX_DEPOSIT) {
            remarkTv.setText(MessageFormat.format("{0} {1}{2}", getString(R.string.maximum_deposit_amount), AppConstant.Config.CURRENCY_SIGN, AppConstant.Payment.MAX_DEPOSIT));
        } else if (slip.isEmpty()) {
            remarkTv.setText(R.string.attach_payment_screenshot);
        } else if (paymentID.length() < 6 || paymentID.contains(" ")) {
            remarkTv.setText(R.string.enter_valid_transaction);
            // Only this branch sets a text color on the remark.
            remarkTv.setTextColor(Color.RED);
        } else {
            // The remark is hidden and the upload starts only when a connection is available.
            // Otherwise the form is left as it is.
            if (Function.checkNetworkConnection(context)) {
                remarkTv.setVisibility(View.GONE);
                addMoney(paymentID);
            }else{
                Toast.makeText(context,R.string.no_internet,Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void addMoney(String paymentID){

        // The dialog is shown before the file check, so the early return and both callbacks must
        // each hide it.
        progressManager.showProgressDialog();

        File file = new File(realPath);
        if (!file.exists()) {
            progressManager.hideProgressDialog();
            Toast.makeText(context, getString(R.string.no_image_selected), Toast.LENGTH_SHORT).show();
            return;
        }

        // A fixed value is sent as the cId part of every request.
        RequestBody cId = RequestBody.create(MediaType.parse("text/plain"), "1234567890");
        // The user id saved in Preferences identifies the depositor.
        RequestBody uid = RequestBody.create(MediaType.parse("text/plain"), Preferences.getInstance(context).getString("KEY_USER_ID"));
        RequestBody pid = RequestBody.create(MediaType.parse("text/plain"), paymentID);
        RequestBody amt = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(intAmount));
        RequestBody note = RequestBody.create(MediaType.parse("text/plain"), accountName);
        RequestBody walletId = RequestBody.create(MediaType.parse("text/plain"), accountNumber);

        RequestBody fileBody = RequestBody.create(MediaType.parse("image/*"), file);

        // The file goes in the form field "proof" under its on-disk name.
        MultipartBody.Part image = MultipartBody.Part.createFormData("proof", file.getName(), fileBody);

        Call<UserModel> call = api.addMoney(cId,uid,pid,amt,note,walletId,image);
        // Retrofit sends the call in the background and delivers these callbacks on the main
        // thread, so they can update the UI and hide the dialog.
        call.enqueue(new Callback<UserModel>(){
            @Override
            public void onResponse(@NonNull Call<UserModel> call, @NonNull Response<UserModel> response) {
                progressManager.hideProgressDialog();

                if(response.isSuccessful() && response.body() != null){
                    // Only the first entry of the result list is read, and its message is shown to
                    // the user.
                    UserModel.Result result = response.body().getResult().get(0);
                    Function.showToast(context,result.getMsg());
                    // After a successful submission the screen closes as if back had been pressed.
                    getOnBackPressedDispatcher().onBackPressed();
                }else{
                    // This covers non-2xx responses and responses with an empty body. The screen
                    // stays open so the user can retry.
                    Log.d(TAG,"Error: "+response.message());
                    Function.showToast(context,"Server error: "+response.message());
                }
            }

            @Override
            public void onFailure(@NonNull Call<UserModel> call, @NonNull Throwable t) {
                progressManager.hideProgressDialog();
                Function.showToast(context,"Error: "+t.getMessage());
            }
        });
    }

    /**
     * Hides the soft keyboard before validation so the remark text is not covered.
     */
    private void hideKeyboard(){
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            //Find the currently focused view, so we can grab the correct window token from it.
            View view = getCurrentFocus();
            if (view != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
            Log.d(TAG, "Error: " + e.getMessage());
        }
    }

    private void pickImage() {
        try {
            // The result comes back in onActivityResult under REQUEST_CODE_PICK_GALLERY.
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_CODE_PICK_GALLERY);
        } catch (ActivityNotFoundException e) {
            Log.d(TAG, "Error: " + e.getMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other request codes leave the current attachment as it was.
        if (requestCode == REQUEST_CODE_PICK_GALLERY && resultCode == RESULT_OK) {
            if (data != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    // slipEdt gets only the file name, and validation checks that field for
                    // emptiness. The upload itself reads the file at realPath. A pick whose file
                    // cannot be found leaves both as they were.
                    String path = Function.getRealPathFromURI(this, uri);
                    if (path != null) {
                        realPath = path;
                        File file = new File(realPath);
                        slipEdt.setText(file.getName());
                    }
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE) {
            // An empty result array or a denial does nothing.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickImage();
            }
        }
    }

    /**
     * Keeps link navigation inside this WebView and forces a dark page style in night mode.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true after loadUrl means this WebView loads the link itself instead of
            // handing it to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Night mode is checked again on every page finish, so pages reached through links are
            // darkened too.
            boolean isNightMode = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)== Configuration.UI_MODE_NIGHT_YES;
            if (isNightMode) {
                // The script adds a style rule that forces a dark background and white text on
                // every element, overriding the page's own colors with !important.
                String css = "var style = document.createElement('style');" +
                        "style.innerHTML = '* { " +
                        "background-color: #121212 !important; " +
                        "color: #FFFFFF !important; " +
                        "}';" +
                        "document.head.appendChild(style);";
                webView.evaluateJavascript(css, null);
            }

        }
    }
}
