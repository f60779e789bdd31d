/*
 * Shows the Skill Color contests as three swipeable pages under matching tabs. onCreate lays the
 * screen out edge to edge, pads the root view by the system bar insets and sets the status bar
 * icon contrast from night mode. It then wires the toolbar and, last, the pager. Pages come from
 * SkillColorPagerAdapter and tab labels from TAB_TITLES, which TabLayoutMediator joins.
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
import androidx.viewpager2.widget.ViewPager2;

import com.calveren.paisakamao.R;
import com.calveren.paisakamao.adapter.SkillColorPagerAdapter;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.Objects;

/**
 * Skill Color contests in three tabs: upcoming, ongoing and completed.
 */
public class SkillColorActivity extends AppCompatActivity {

    private static final String TAG = SkillColorActivity.class.getName();
    /**
     * Tab labels by pager position; the adapter must not report more pages than this array holds,
     * or the mediator's lookup throws.
     */
    private static final int[] TAB_TITLES = {R.string.upcoming, R.string.ongoing, R.string.completed};

    private TabLayout tabLayout;
    private ViewPager2 viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_skill_color);
        // Masks out the night bits of uiMode; day mode gets dark status bar icons for a light
        // background, night mode light ones.
        boolean isNightMode = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView())
                .setAppearanceLightStatusBars(!isNightMode);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            // Edge-to-edge drawing puts content under the bars, so the root is padded by their
            // insets; returning them unconsumed leaves them for child views.
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        initToolbar();
        initView();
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

    private void initView() {
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new SkillColorPagerAdapter(this));
        new TabLayoutMediator(tabLayout, viewPager,
                (tab, position) -> tab.setText(TAB_TITLES[position])).attach();
    }
}
