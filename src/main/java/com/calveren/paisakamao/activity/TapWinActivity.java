/*
 * Shows the game's placeholder screen. onCreate draws it edge to edge, pads the root view by the
 * system bar insets, picks the status bar icon contrast from night mode, and sets up the toolbar
 * with a back arrow and the game's title.
 */
package com.calveren.paisakamao.activity;

import android.content.res.Configuration;
import android.os.Bundle;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.calveren.paisakamao.R;

import java.util.Objects;

/**
 * The game's screen: its name in the toolbar and the under-construction text. The game itself has
 * no rules, API or model yet.
 */
public class TapWinActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_tap_win);
        // Day mode gets dark status bar icons, night mode light ones.
        boolean isNightMode = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView())
                .setAppearanceLightStatusBars(!isNightMode);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        initToolbar();
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            // The toolbar becomes the action bar before setTitle runs, so the title set below
            // appears in it.
            setSupportActionBar(toolbar);
            Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            // Back goes through the dispatcher so registered back callbacks get the press first.
            toolbar.setNavigationOnClickListener(v -> getOnBackPressedDispatcher().onBackPressed());
        }
        // The home button's two-line label, on one line.
        setTitle(getString(R.string.tap_and_nwin_more).replace('\n', ' '));
    }
}
