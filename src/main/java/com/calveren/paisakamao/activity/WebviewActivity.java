/*
 * Shows one text page, such as the FAQ or the terms, fetched as HTML from the API and rendered in
 * a WebView. The "PAGE_KEY" extra picks the page: loadPreference compares it with menu string
 * resources and calls one of six fetch methods. Each fetch method shows a progress dialog, runs
 * its call, hides the dialog and hands the reply to handleWebResponse, with a name that selects
 * the matching field. Links open inside the same WebView, the back key walks its history through a
 * handler message, and in night mode a dark style is injected after each page finishes.
 */
package com.calveren.paisakamao.activity;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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
import com.calveren.paisakamao.helper.Function;
import com.calveren.paisakamao.helper.ProgressDialogManager;
import com.calveren.paisakamao.model.ConfigurationModel;

import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WebviewActivity extends AppCompatActivity {
    /**
     * Title of the page being shown, read from the intent extra; it is also the key that decides
     * which content is fetched.
     */
    public String pageSt;
    private ApiService api;
    public Toolbar toolbar;
    private ProgressDialogManager progressManager;
    private WebView webView;
    /**
     * Runs on the main thread. Message 1 moves the WebView one step back in its history, and any
     * other message is consumed and ignored.
     */
    Handler handler = new Handler(Looper.getMainLooper(), message -> {
        if (message.what == 1) {
            webViewGoBack();
        }
        return true;
    });
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_webview);
        int nightModeFlags = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        boolean isDarkTheme = (nightModeFlags == Configuration.UI_MODE_NIGHT_YES);
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView())
                .setAppearanceLightStatusBars(!isDarkTheme);
        // With edge-to-edge drawing the content would sit under the system bars, so the root view
        // is padded by their insets.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        initObject();
        initToolbar();
        loadWebView();
        loadPreference();
    }
    /**
     * Both objects are created before any fetch runs, since every fetch method uses api and
     * progressManager.
     */
    private void initObject() {
        api = ApiPaisaKamao.getApiService();
        progressManager = new ProgressDialogManager(getSupportFragmentManager());
    }
    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            // The toolbar's up arrow acts like the system back button.
            toolbar.setNavigationOnClickListener(v -> getOnBackPressedDispatcher().onBackPressed());
        }
    }
    @SuppressWarnings("deprecation")
    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebView() {
        webView = findViewById(R.id.webView);
        // A transparent background lets the layout's own background show behind the page.
        webView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Links go through MyWebViewClient, so they open here rather than being handed to another
        // app.
        webView.setWebViewClient(new MyWebViewClient());
        // JavaScript has to be on for the dark style that onPageFinished injects to run.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setOnKeyListener((v, keyCode, event) -> {
            // Only the key release is handled, and only while the WebView has history. Otherwise
            // the listener returns false, so the activity handles back and closes.
            if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP) && webView.canGoBack()) {
                // Going back is posted to the handler rather than done inside the key listener
                // itself.
                handler.sendEmptyMessage(1);
                return true;
            }
            return false;
        });
    }
    private void loadPreference() {
        // Without extras nothing is fetched and the WebView stays empty.
        if (getIntent().getExtras() != null) {
            pageSt = getIntent().getExtras().getString("PAGE_KEY");
            // A title set on the toolbar alone is replaced by the activity label in onPostCreate.
            setTitle(pageSt);
            // The extra is matched against localized string resources, so callers must pass that
            // same resource text. A value that matches none of the six loads nothing and shows no
            // dialog.
            if (pageSt.equals(getString(R.string.menu_faq))) {
                getFAQ();
            } else if (pageSt.equals(getString(R.string.menu_policy))) {
                getPrivacyPolicy();
            } else if (pageSt.equals(getString(R.string.menu_legal))) {
                getLegalPolicy();
            } else if (pageSt.equals(getString(R.string.menu_about_us))) {
                getAboutUs();
            } else if (pageSt.equals(getString(R.string.menu_terms))) {
                getTermsCondition();
            } else if (pageSt.equals(getString(R.string.rules_policy))) {
                getRulesPolicy();
            }
        }
    }
    /**
     * All six fetch methods below follow the same steps: show the dialog, check the network,
     * enqueue the call, and hide the dialog on every outcome.
     */
    private void getFAQ() {
        progressManager.showProgressDialog();
        if (Function.checkNetworkConnection(WebviewActivity.this)) {
            Call<ConfigurationModel> call = api.getFAQ("1234567890");
            call.enqueue(new Callback<>() {
                @Override
                public void onResponse(@NonNull Call<ConfigurationModel> call, @NonNull Response<ConfigurationModel> response) {
                    // The dialog closes before the reply is checked, so it also closes when the
                    // reply carries no usable content.
                    progressManager.hideProgressDialog();
                    // The name passed here must match a case in handleWebResponse; any other name
                    // loads an empty page.
                    handleWebResponse(response, "getFaq");
                }
                @Override
                public void onFailure(@NonNull Call<ConfigurationModel> call, @NonNull Throwable t) {
                    // A failed call closes the dialog and says so, as the offline path does.
                    progressManager.hideProgressDialog();
                    Toast.makeText(WebviewActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // When offline the dialog is shown and hidden at once, and no call is made.
            progressManager.hideProgressDialog();
            Toast.makeText(WebviewActivity.this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }
    private void getPrivacyPolicy() {
        progressManager.showProgressDialog();
        if (Function.checkNetworkConnection(WebviewActivity.this)) {
            Call<ConfigurationModel> call = api.getPrivacyPolicy("1234567890");
            call.enqueue(new Callback<>() {
                @Override
                public void onResponse(@NonNull Call<ConfigurationModel> call, @NonNull Response<ConfigurationModel> response) {
                    progressManager.hideProgressDialog();
                    // "getPrivacy_policy" selects the privacy text from the first result entry.
                    handleWebResponse(response, "getPrivacy_policy");

                }
                @Override
                public void onFailure(@NonNull Call<ConfigurationModel> call, @NonNull Throwable t) {
                    progressManager.hideProgressDialog();
                    Toast.makeText(WebviewActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            progressManager.hideProgressDialog();
            Toast.makeText(WebviewActivity.this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }
    private void getLegalPolicy() {
        progressManager.showProgressDialog();
        if (Function.checkNetworkConnection(WebviewActivity.this)) {
            Call<ConfigurationModel> call = api.getLegalPolicy("1234567890");
            call.enqueue(new Callback<>() {
                @Override
                public void onResponse(@NonNull Call<ConfigurationModel> call, @NonNull Response<ConfigurationModel> response) {
                    progressManager.hideProgressDialog();
                    // "getLegal_policy" selects the legal text from the first result entry.
                    handleWebResponse(response, "getLegal_policy");
                }

                @Override
                public void onFailure(@NonNull Call<ConfigurationModel> call, @NonNull Throwable t) {
                    progressManager.hideProgressDialog();
                    Toast.makeText(WebviewActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            progressManager.hideProgressDialog();
            Toast.makeText(WebviewActivity.this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }
    private void getAboutUs() {
        progressManager.showProgressDialog();
        if (Function.checkNetworkConnection(WebviewActivity.this)) {
            Call<ConfigurationModel> call = api.getAboutUs("1234567890");
            call.enqueue(new Callback<>() {
                @Override
                public void onResponse(@NonNull Call<ConfigurationModel> call, @NonNull Response<ConfigurationModel> response) {
                    progressManager.hideProgressDialog();
                    // "getAbout_us" selects the about text from the first result entry.
                    handleWebResponse(response, "getAbout_us");
                }

                @Override
                public void onFailure(@NonNull Call<ConfigurationModel> call, @NonNull Throwable t) {
                    progressManager.hideProgressDialog();
                    Toast.makeText(WebviewActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            progressManager.hideProgressDialog();
            Toast.makeText(WebviewActivity.this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }
    private void getTermsCondition() {
        progressManager.showProgressDialog();
        if (Function.checkNetworkConnection(WebviewActivity.this)) {
            Call<ConfigurationModel> call = api.getTermsCondition("1234567890");
            call.enqueue(new Callback<>() {
                @Override
                public void onResponse(@NonNull Call<ConfigurationModel> call, @NonNull Response<ConfigurationModel> response) {
                    progressManager.hideProgressDialog();
                    // "getTerms_condition" selects the terms text from the first result entry.
                    handleWebResponse(response, "getTerms_condition");
                }

                @Override
                public void onFailure(@NonNull Call<ConfigurationModel> call, @NonNull Throwable t) {
                    progressManager.hideProgressDialog();
                    Toast.makeText(WebviewActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            progressManager.hideProgressDialog();
            Toast.makeText(WebviewActivity.this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }
    private void getRulesPolicy() {
        progressManager.showProgressDialog();
        if (Function.checkNetworkConnection(WebviewActivity.this)) {
            // The rules page is reached through the rules_policy string rather than a menu string,
            // and it calls getRules.
            Call<ConfigurationModel> call = api.getRules("1234567890");
            call.enqueue(new Callback<>() {
                @Override
                public void onResponse(@NonNull Call<ConfigurationModel> call, @NonNull Response<ConfigurationModel> response) {
                    progressManager.hideProgressDialog();
                    handleWebResponse(response, "getRules");
                }
                @Override
                public void onFailure(@NonNull Call<ConfigurationModel> call, @NonNull Throwable t) {
                    progressManager.hideProgressDialog();
                    Toast.makeText(WebviewActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            progressManager.hideProgressDialog();
            Toast.makeText(WebviewActivity.this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Only the first entry of the result list is read, and only when its success flag is 1.
     * Otherwise nothing is loaded and the WebView keeps whatever it showed before.
     */
    private void handleWebResponse(Response<ConfigurationModel> response, String methodName) {
        if (response.isSuccessful() && response.body() != null) {
            List<ConfigurationModel.Result> results = response.body().getResult();
            if (results != null && !results.isEmpty() && results.get(0).getSuccess() == 1) {
                // methodName picks which field of that entry to show. Each of the six names the
                // fetch methods pass has a case, and any other name falls to the default and loads
                // an empty page.
                String data = switch (methodName) {
                    case "getFaq" -> results.get(0).getFaq();
                    case "getPrivacy_policy" -> results.get(0).getPrivacy_policy();
                    case "getLegal_policy" -> results.get(0).getLegal_policy();
                    case "getAbout_us" -> results.get(0).getAbout_us();
                    case "getTerms_condition" -> results.get(0).getTerms_condition();
                    case "getRules" -> results.get(0).getRules();
                    default -> "";
                };
                // With a null base URL the page's base is about:blank, so only absolute links and
                // resources load. The text is treated as UTF-8 HTML.
                webView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
            }
        }
    }
    private void webViewGoBack() {
        // Reached only through handler message 1, which the key listener sends after checking
        // canGoBack.
        webView.goBack();
    }
    /**
     * Keeps navigation inside this WebView and restyles each finished page for night mode.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps every link in this view, and the
            // WebView's history then lets the back key return to the earlier page.
            view.loadUrl(url);
            return true;
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Check for dark mode
            boolean isDarkMode = (getResources().getConfiguration().uiMode
                    & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;

            if (isDarkMode) {
                // Inject CSS to force dark mode
                String css = "var style = document.createElement('style');" +
                        "style.innerHTML = '* { background-color: #121212 !important; color: #FFFFFF !important; }';" +
                        "document.head.appendChild(style);";
                // The script appends a style tag to the page head; its !important rules override
                // the page's own colors on every element.
                webView.evaluateJavascript(css, null);
            }
        }
    }
}
