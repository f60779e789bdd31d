/*
 * Shows the referral screen: the reward each side gets, the user's stored username as the referral
 * code, and buttons to copy or share an invite. onCreate sets up edge-to-edge insets, then the
 * toolbar, views, stored username and click listeners in that order. initSession fills strUsername
 * before the listeners are attached, and the listeners read it when clicked. Sharing is handed to
 * Function.shareApp, with a target package name for the app-specific icons and without one for the
 * general share and invite buttons.
 */
package com.calveren.paisakamao.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.calveren.paisakamao.R;
import com.calveren.paisakamao.helper.AppConstant;
import com.calveren.paisakamao.helper.Function;
import com.calveren.paisakamao.helper.Preferences;

import java.text.MessageFormat;
import java.util.Objects;

public class ReferralActivity extends AppCompatActivity {

    TextView referCodeTv;
    ImageView telegramIv, whatsappIv, facebookIv, mailIv, shareIv;
    TextView referTv, referralTv, inviteTv;
    /**
     * The stored username, used as the referral code in both the copied text and the shared
     * message.
     */
    private String strUsername;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_referral);
        // In night mode the status bar icons are kept light so they stay visible on a dark
        // background.
        boolean isNightMode = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView())
                .setAppearanceLightStatusBars(!isNightMode);

        // The root view is padded by the system bar insets so edge-to-edge content stays clear of
        // the bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main),
                (v, insets) -> {

                    Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                    v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
                    return insets;
                });

        initToolbar();
        initView();
        initSession();
        initListener();
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            toolbar.setNavigationOnClickListener(view -> getOnBackPressedDispatcher().onBackPressed());
        }
    }

    private void initView(){
        referCodeTv = findViewById(R.id.referCodeTv);
        telegramIv = findViewById(R.id.telegramIv);
        whatsappIv = findViewById(R.id.whatsappIv);
        facebookIv = findViewById(R.id.facebookIv);
        mailIv = findViewById(R.id.mailIv);
        shareIv = findViewById(R.id.shareIv);

        referTv = findViewById(R.id.referTv);
        referralTv = findViewById(R.id.referralTv);
        inviteTv = findViewById(R.id.inviteTv);

        // The pattern puts the currency sign directly before the bonus, with spaces around the
        // text pieces, giving "<you_will_get> <sign><bonus> <reward>".
        referTv.setText(MessageFormat.format("{0} {1}{2} {3}", getString(R.string.you_will_get), AppConstant.Config.CURRENCY_SIGN, AppConstant.Refer.sharedBonus, getString(R.string.reward)));
        referralTv.setText(MessageFormat.format("{0} {1}{2} {3}", getString(R.string.you_friend_get), AppConstant.Config.CURRENCY_SIGN, AppConstant.Refer.usedBonus, getString(R.string.reward)));

        // initSession sets this same text again right afterwards from the same preference.
        referCodeTv.setText(Preferences.getInstance(this).getString("KEY_USERNAME"));
    }

    private void initSession(){
        strUsername =Preferences.getInstance(this).getString("KEY_USERNAME");
        referCodeTv.setText(strUsername);
    }

    private void initListener(){
        // Tapping the code copies a full invite message with the username and app name. No toast
        // confirms the copy.
        referCodeTv.setOnClickListener(view->copyToClipBoard("Win Prize by playing our games.\n\nPlay Games & Earn Money\n\nInput my code and get bonus rewards\n\nCode:"
                + strUsername + "\n\nInstall " + getText(R.string.app_name)
                + " Android App - https://app.example/"));

        // Each icon passes a package name, so Function.shareApp can aim the share at that app.
        telegramIv.setOnClickListener(view -> shareApp("org.telegram.messenger"));

        whatsappIv.setOnClickListener(view -> shareApp("com.whatsapp"));

        facebookIv.setOnClickListener(view -> shareApp("com.facebook.katana"));

        mailIv.setOnClickListener(view -> shareApp("com.google.android.gm"));

        // The general share icon and the invite text both use the overload without a package.
        shareIv.setOnClickListener(view-> Function.shareApp(this,strUsername));

        inviteTv.setOnClickListener(view-> Function.shareApp(this,strUsername));

    }

    private void copyToClipBoard(String str_copy) {
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("label", str_copy);

        // The clip is built before this check, and nothing is copied when the service is
        // unavailable.
        if (clipboardManager == null) {
            return;
        }

        clipboardManager.setPrimaryClip(clipData);
    }

    /**
     * Wraps the three-argument helper so each icon only supplies the package name.
     */
    private void shareApp(String name) {
        Function.shareApp(this,strUsername,name);
    }
}
