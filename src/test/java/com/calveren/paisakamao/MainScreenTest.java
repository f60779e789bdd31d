/*
 * Checks the signed-in main screen. Bottom tabs swap the fragment in the main container, and the
 * menu button opens the navigation drawer. The drawer and the profile screen show the same user
 * data and server stats and open the same screens from their menu rows. ROWS and SCREENS are
 * parallel arrays pairing each row id with the activity its tap must start, and checkRows walks
 * them in order against either root view. The notification test shows that one stored preference
 * links the drawer's switch and the profile's switch.
 */
package com.calveren.paisakamao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.calveren.paisakamao.activity.FollowActivity;
import com.calveren.paisakamao.activity.LeaderBoardActivity;
import com.calveren.paisakamao.activity.MainActivity;
import com.calveren.paisakamao.activity.ProfileActivity;
import com.calveren.paisakamao.activity.ReferralActivity;
import com.calveren.paisakamao.activity.SettingActivity;
import com.calveren.paisakamao.activity.StatisticsActivity;
import com.calveren.paisakamao.activity.TransactionActivity;
import com.calveren.paisakamao.fragment.HomeFragment;
import com.calveren.paisakamao.fragment.LeaderboardFragment;
import com.calveren.paisakamao.fragment.SettingFragment;
import com.calveren.paisakamao.fragment.WalletFragment;
import com.calveren.paisakamao.helper.AppConstant;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MainScreenTest extends AppTestCase {

    /**
     * Order matters: SCREENS is indexed in step with this array, and checkRows treats the first
     * two entries, followers and following, specially.
     */
    private static final int[] ROWS = {R.id.followersLyt, R.id.followingLyt, R.id.accountLyt,
            R.id.historyLyt, R.id.statisticsLyt, R.id.leaderboardLyt, R.id.referLyt, R.id.followLyt};
    /**
     * Three rows lead to FollowActivity; for the first two, the page extra tells them apart.
     */
    private static final Class<?>[] SCREENS = {FollowActivity.class, FollowActivity.class,
            ProfileActivity.class, TransactionActivity.class, StatisticsActivity.class,
            LeaderBoardActivity.class, ReferralActivity.class, FollowActivity.class};

    /**
     * Taps each menu row under root and checks the screen it sends the user to. The info pages'
     * and contact rows are InfoPagesTest's; the logout row is LogoutTest's.
     */
    private static void checkRows(View root) {
        for (int i = 0; i < ROWS.length; i++) {
            // Each tap is paired with the next started intent popped from the application's queue,
            // so a row that started two activities would shift every later comparison by one.
            root.findViewById(ROWS[i]).performClick();
            // Time advances 250 ms before the queue is read, so a start posted after the click has
            // run.
            advance(250);
            Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(SCREENS[i].getName(), sent.getComponent().getClassName());
            // Only indices 0 and 1 carry the page title and user id extras; for i = 0 the
            // followers string and ID_KEY "1", the signed-in user's id, are expected.
            if (i < 2) {
                assertEquals(text(i == 0 ? R.string.followers : R.string.following), sent.getStringExtra("PAGE_KEY"));
                assertEquals("1", sent.getStringExtra("ID_KEY"));
            }
        }
    }

    private static SettingFragment drawer(MainActivity main) {
        // The cast fails if anything other than a SettingFragment sits in the drawer container.
        return (SettingFragment) main.getSupportFragmentManager().findFragmentById(R.id.drawerFragmentContainer);
    }

    private static void assertShown(View root, int id, String expected) {
        assertEquals(expected, ((TextView) root.findViewById(id)).getText().toString());
    }

    private static void assertStats(View root) {
        // Expected values come from the signed-in user's server data: 2 played with 100% won, and
        // the prize with the rupee sign.
        assertShown(root, R.id.followersTv, "2");
        assertShown(root, R.id.followingTv, "1");
        assertShown(root, R.id.skillScoreTv, "220");
        assertShown(root, R.id.playedTv, "2");
        assertShown(root, R.id.wonTv, "100%");
        assertShown(root, R.id.prizeTv, "₹36");
        assertShown(root, R.id.tvUserJoin, "2024-01-10");
    }

    @Test
    public void tabsSwitchScreensAndTheMenuButtonOpensTheDrawer() throws Exception {
        MainActivity main = signIn("rahul", "rahul123");
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.mainContainer) instanceof HomeFragment);
        BottomNavigationView nav = main.findViewById(R.id.bottomNavigationView);
        int[] tabs = {R.id.navigation_wallet, R.id.navigation_leaderboard, R.id.navigation_home};
        Class<?>[] shown = {WalletFragment.class, LeaderboardFragment.class, HomeFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            // Tabs go wallet, leaderboard, home, with the shown array indexed in step, so each
            // selection must replace the container's fragment.
            nav.setSelectedItemId(tabs[i]);
            // Pending main-thread work runs before the lookup, so the replaced fragment is in
            // place.
            idle();
            Fragment tab = main.getSupportFragmentManager().findFragmentById(R.id.mainContainer);
            assertEquals(shown[i], tab.getClass());
        }

        click(main, R.id.menuImg);
        // One second passes so the drawer's opening animation can start before the frame is drawn.
        advance(1000);
        // The drawer's slide advances when the screen is drawn.
        main.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)));
        idle();
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawerLayout)).isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void theDrawerShowsTheServersStatsAndEachRowOpensItsScreen() throws Exception {
        // The follower count is cleared first, so the await below waits for a fresh server answer
        // rather than passing on a value left by an earlier test.
        AppConstant.UserStats.totalFollowers = 0;
        MainActivity main = signIn("rahul", "rahul123");
        View drawer = drawer(main).requireView();
        assertShown(drawer, R.id.nameTv, "Rahul Sharma");
        assertShown(drawer, R.id.usernameTv, "@rahul");
        assertShown(drawer, R.id.balanceTv, "₹850");
        // The main screen's rank call answers well within the drawer's 2 s.
        await(() -> AppConstant.UserStats.totalFollowers == 2);
        // Advancing 2000 ms reaches the end of the drawer's wait, after which it copies the stats
        // into its text views.
        advance(2000);
        assertStats(drawer);

        // The menu button opens the drawer before its rows are tapped, as a user would.
        click(main, R.id.menuImg);
        checkRows(drawer);
    }

    @Test
    public void theProfileTabShowsTheUserWalletAndStatsAndOpensTheSameScreens() throws Exception {
        MainActivity main = signIn("rahul", "rahul123");
        ((BottomNavigationView) main.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.navigation_profile);
        // Selecting the profile tab starts SettingActivity rather than swapping a fragment, unlike
        // the other tabs.
        Activity profile = next(SettingActivity.class);
        View root = profile.findViewById(R.id.main);
        assertShown(root, R.id.nameTv, "Rahul Sharma");
        assertShown(root, R.id.phoneTv, "+91 9000000001");
        assertShown(root, R.id.balanceTv, "₹850");
        // The wait keys on the follower count because the stats arrive after the screen opens.
        await(() -> "2".contentEquals(((TextView) profile.findViewById(R.id.followersTv)).getText()));
        assertStats(root);

        // The same rows must open the same screens from the profile screen's root as from the
        // drawer.
        checkRows(root);
    }

    @Test
    public void aSwitchedOffNotificationChoiceIsStoredAndShownOnTheProfile() throws Exception {
        MainActivity main = signIn("rahul", "rahul123");
        SwitchCompat inDrawer = drawer(main).requireView().findViewById(R.id.notificationSwitch);
        // The switch starts checked; one click turns notifications off and stores the string
        // "false" under KEY_SUBSCRIPTION in notification_prefs.
        assertTrue(inDrawer.isChecked());
        inDrawer.performClick();
        assertEquals("false", main.getSharedPreferences("notification_prefs", 0).getString("KEY_SUBSCRIPTION", null));

        ((BottomNavigationView) main.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.navigation_profile);
        // The profile screen opened afterwards reads the stored choice, so its switch starts
        // unchecked; clicking it stores "true" again.
        SwitchCompat onProfile = next(SettingActivity.class).findViewById(R.id.notificationSwitch);
        assertFalse(onProfile.isChecked());
        onProfile.performClick();
        assertEquals("true", main.getSharedPreferences("notification_prefs", 0).getString("KEY_SUBSCRIPTION", null));
    }
}
