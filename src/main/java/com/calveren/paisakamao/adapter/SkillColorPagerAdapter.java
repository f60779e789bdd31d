/*
 * Supplies a three-page ViewPager2 with fragments, creating a new UpcomingFragment,
 * OngoingFragment or CompletedFragment for pages 0, 1 and 2.
 */
package com.calveren.paisakamao.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.calveren.paisakamao.fragment.CompletedFragment;
import com.calveren.paisakamao.fragment.OngoingFragment;
import com.calveren.paisakamao.fragment.UpcomingFragment;

public class SkillColorPagerAdapter extends FragmentStateAdapter {

    public SkillColorPagerAdapter(FragmentActivity fm) {
        super(fm);
    }

    @Override
    public Fragment createFragment(int position) {
        // Any position outside 0 to 2 falls back to a new UpcomingFragment, so this method never
        // returns null.
        switch (position) {
            case 0:
                return new UpcomingFragment();
            case 1:
                return new OngoingFragment();
            case 2:
                return new CompletedFragment();
            default:
                return new UpcomingFragment();
        }
    }

    @Override
    public int getItemCount() {
        // Must stay equal to the number of switch cases above; a larger count without a new case
        // would add extra UpcomingFragment pages.
        return 3;
    }
}
