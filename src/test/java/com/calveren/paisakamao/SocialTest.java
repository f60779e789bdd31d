/*
 * Robolectric tests sign in as rahul and open the social screens from the main screen's drawer,
 * from the find-players menu item and from the bottom navigation. They find list rows by the exact
 * text of one of their views and tap a row to raise a profile sheet tagged "BottomSheet". The
 * tests then read the names, counts and follow-button labels that the server's answers put on
 * screen. FollowActivity's pages are ViewPager2 fragments, and each page shows its sheet in its
 * own child fragment manager. UsersActivity and LeaderBoardActivity use their own managers.
 * Clocks, waiting and sign-in come from the inherited AppTestCase helpers.
 */
package com.calveren.paisakamao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.calveren.paisakamao.activity.FollowActivity;
import com.calveren.paisakamao.activity.LeaderBoardActivity;
import com.calveren.paisakamao.activity.MainActivity;
import com.calveren.paisakamao.activity.UsersActivity;
import com.calveren.paisakamao.bottomsheet.BottomSheetUserProfile;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;


/** Followers, following, find players, profile sheets and the leaderboard, from the drawer. */
public class SocialTest extends AppTestCase {

    /** Taps a row of the main screen's drawer (not the home tab's) and brings up the screen it starts. */
    static <T extends Activity> T fromDrawer(MainActivity main, int row, Class<T> type) throws Exception {
        // The lookup is scoped to the drawer's container, so the click lands on the drawer's view
        // with that id and not on another view elsewhere in the main screen that shares it.
        main.findViewById(R.id.drawerFragmentContainer).findViewById(row).performClick();
        idle();
        // The clock moves on 250 ms before the started screen is looked for; the test that opens
        // followers by hand does the same before starting its controller.
        advance(250);
        return next(type);
    }

    /** Waits until the list, after its one-second refresh delay, shows a row holding text. */
    static View row(RecyclerView list, String text) throws Exception {
        // A one-element array lets the lambda hand the matched row out, because the locals it
        // captures must be effectively final.
        View[] found = new View[1];
        await(() -> {
            advance(1000);
            // A forced measure and layout at a fixed 1080 by 2000 px makes the list bind its rows
            // now instead of waiting for a frame. Only rows that fall inside that height become
            // children, so the text must be on a row near the top.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 2000);
            for (int i = 0; i < list.getChildCount(); i++) {
                // The assignment stores the match and yields true, since a child is never null;
                // the first matching child wins.
                if (contains(list.getChildAt(i), text)) return (found[0] = list.getChildAt(i)) != null;
            }
            return false;
        });
        return found[0];
    }

    private static boolean contains(View view, String text) {
        // The match is exact on the whole text, so "@amit" would not match "@amit2". A Button is a
        // TextView, so a button label also matches.
        if (view instanceof TextView) return text.contentEquals(((TextView) view).getText());
        // Views that are neither text nor groups, such as images, never match; groups are searched
        // depth first.
        if (!(view instanceof ViewGroup)) return false;
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (contains(group.getChildAt(i), text)) return true;
        }
        return false;
    }

    static String textOf(View view, int id) {
        // A missing id gives a NullPointerException, and an id that is not a TextView gives a
        // ClassCastException.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static RecyclerView page(FollowActivity follow, int position) {
        idle();
        // FragmentStateAdapter tags each page fragment "f" plus its item id, which by default is
        // the position, so "f0" is the first page. The idle before it lets the pager's fragment
        // transaction run.
        Fragment page = follow.getSupportFragmentManager().findFragmentByTag("f" + position);
        assertNotNull(page);
        return page.requireView().findViewById(R.id.recyclerView);
    }

    /** The profile sheet the host shows in the given fragment manager, once it is up. */
    private static View sheet(FragmentManager fm) throws Exception {
        // The loop polls until the tag is registered. The idle after it lets the sheet build its
        // view before requireView.
        await(() -> fm.findFragmentByTag("BottomSheet") != null);
        idle();
        return ((BottomSheetUserProfile) fm.findFragmentByTag("BottomSheet")).requireView();
    }

    /** Taps the row's follow button twice: the server toggles and the row's rebind keeps each state. */
    private static void toggleTwice(RecyclerView list, String username, String unfollowed, String followed,
                                           boolean followsFirst) throws Exception {
        // followsFirst gives the row's starting state. With false, for Priya on the following
        // page, the first tap expects "Unfollowed" and the follow label, and the second tap
        // expects "Followed" and the following label.
        String[] states = followsFirst ? new String[]{followed, unfollowed} : new String[]{unfollowed, followed};
        String[] toasts = followsFirst ? new String[]{"Followed", "Unfollowed"} : new String[]{"Unfollowed", "Followed"};
        for (int i = 0; i < 2; i++) {
            // The reset drops the previous tap's toast, so awaitToast sees only this tap's toast.
            ShadowToast.reset();
            // The row is found again on every tap and check, because the rebind after each answer
            // may put the username on a different View.
            row(list, "@" + username).findViewById(R.id.followBt).performClick();
            awaitToast(toasts[i]);
            assertEquals(states[i], textOf(row(list, "@" + username), R.id.followBt));
        }
    }

    @Test
    public void followersFromTheDrawerOpenAProfileSheet() throws Exception {
        MainActivity main = signIn("rahul", "rahul123");
        FollowActivity follow = fromDrawer(main, R.id.followersLyt, FollowActivity.class);
        // The followers row opens the pager on its first page.
        assertEquals(0, ((ViewPager2) follow.findViewById(R.id.viewPager)).getCurrentItem());

        row(page(follow, 0), "@amit").performClick();
        // The sheet lives in the page fragment's child manager, not in the activity's.
        View sheet = sheet(follow.getSupportFragmentManager().findFragmentByTag("f0").getChildFragmentManager());
        assertEquals("Amit Kumar", textOf(sheet, R.id.nameTv));
        assertEquals("0", textOf(sheet, R.id.followersTv));
        assertEquals("1", textOf(sheet, R.id.followingTv));
    }

    @Test
    public void followThenUnfollowFromEachList() throws Exception {
        MainActivity main = signIn("rahul", "rahul123");
        FollowActivity follow = fromDrawer(main, R.id.followingLyt, FollowActivity.class);
        ViewPager2 pager = follow.findViewById(R.id.viewPager);
        // The following row opens the same screen on its second page.
        assertEquals(1, pager.getCurrentItem());
        toggleTwice(page(follow, 1), "priya", text(R.string.follow), text(R.string.following), false);

        // Switching without smooth scroll makes page 0 current at once, with no animation to wait
        // through.
        pager.setCurrentItem(0, false);
        // Rahul does not follow Amit back at first, so the row starts on the follow-back label and
        // the first tap follows.
        toggleTwice(page(follow, 0), "amit", text(R.string.follow_back), text(R.string.following), true);

        // The menu's follow item opens the find-players list.
        shadowOf(follow).clickMenuItem(R.id.follow);
        UsersActivity users = next(UsersActivity.class);
        toggleTwice(users.findViewById(R.id.recyclerView), "neha", text(R.string.follow), text(R.string.following), true);
    }

    @Test
    public void findPlayersSheetCountsMoveWithItsFollowButton() throws Exception {
        MainActivity main = signIn("rahul", "rahul123");
        FollowActivity follow = fromDrawer(main, R.id.followLyt, FollowActivity.class);
        // This drawer row also opens FollowActivity, and on its first page.
        assertEquals(0, ((ViewPager2) follow.findViewById(R.id.viewPager)).getCurrentItem());
        shadowOf(follow).clickMenuItem(R.id.follow);
        UsersActivity users = next(UsersActivity.class);

        // Rahul and Priya follow each other.
        row(users.findViewById(R.id.recyclerView), "@priya").performClick();
        View sheet = sheet(users.getSupportFragmentManager());
        // Both counts start at 1 because the two players follow each other.
        assertEquals("1", textOf(sheet, R.id.followersTv));
        assertEquals("1", textOf(sheet, R.id.followingTv));
        assertEquals(text(R.string.following), textOf(sheet, R.id.followBtn));

        sheet.findViewById(R.id.followBtn).performClick();
        awaitToast(text(R.string.unfollowed));
        // The open sheet updates its own count and label after the answer, without being shown
        // again.
        assertEquals("0", textOf(sheet, R.id.followersTv));
        assertEquals(text(R.string.follow), textOf(sheet, R.id.followBtn));
        sheet.findViewById(R.id.followBtn).performClick();
        awaitToast(text(R.string.followed));
        assertEquals("1", textOf(sheet, R.id.followersTv));
    }

    @Test
    public void aProfileAnsweredWhileTheScreenIsAwayShowsOnReturnAndOutlivesARecreation() throws Exception {
        MainActivity main = signIn("rahul", "rahul123");
        main.findViewById(R.id.drawerFragmentContainer).findViewById(R.id.followersLyt).performClick();
        advance(250);
        // A controller is kept, rather than only the activity, so the test can stop, resume and
        // recreate it.
        ActivityController<FollowActivity> follow = started(FollowActivity.class);
        View amit = row(page(follow.get(), 0), "@amit");
        // The tap and the stop both happen before any server answer comes back, so the profile
        // answer arrives while the screen is stopped.
        beforeAnyAnswer(() -> {
            amit.performClick();
            follow.pause().stop();
        });
        FragmentManager followers = follow.get().getSupportFragmentManager().findFragmentByTag("f0").getChildFragmentManager();
        // The sheet must be registered while the screen is still stopped; its text is read only
        // after the resume.
        await(() -> followers.findFragmentByTag("BottomSheet") != null);
        follow.start().resume();
        assertEquals("Amit Kumar", textOf(sheet(followers), R.id.nameTv));

        shadowOf(follow.get()).clickMenuItem(R.id.follow);
        ActivityController<UsersActivity> users = started(UsersActivity.class);
        View priya = row(users.get().findViewById(R.id.recyclerView), "@priya");
        beforeAnyAnswer(() -> {
            priya.performClick();
            users.pause().stop();
        });
        await(() -> users.get().getSupportFragmentManager().findFragmentByTag("BottomSheet") != null);
        users.start().resume();
        assertEquals("Priya Verma", textOf(sheet(users.get().getSupportFragmentManager()), R.id.nameTv));

        // Priya's sheet, after an unfollow, as a turned phone builds it again.
        sheet(users.get().getSupportFragmentManager()).findViewById(R.id.followBtn).performClick();
        awaitToast(text(R.string.unfollowed));
        // Recreate destroys the activity and builds a new one, so every lookup after it goes
        // through users.get() again.
        users.recreate();
        View again = sheet(users.get().getSupportFragmentManager());
        assertEquals("Priya Verma", textOf(again, R.id.nameTv));
        // The rebuilt sheet still shows the follow label, so the unfollow outlives the recreation.
        assertEquals(text(R.string.follow), textOf(again, R.id.followBtn));
    }

    @Test
    public void leaderboardSummaryAndSheetMoveWithAPlayedRound() throws Exception {
        MainActivity main = signIn("rahul", "rahul123");
        LeaderBoardActivity board = fromDrawer(main, R.id.leaderboardLyt, LeaderBoardActivity.class);
        Fragment fragment = board.getSupportFragmentManager().findFragmentById(R.id.mainContainer);
        View priya = row(fragment.requireView().findViewById(R.id.recyclerView), "Priya Verma");
        assertEquals("2", textOf(priya, R.id.posTv));
        // findViewById returns the first posTv in tree order, so this reads the summary's field
        // and not a list row's field.
        assertEquals("1", textOf(fragment.requireView(), R.id.posTv));
        assertEquals("2", textOf(fragment.requireView(), R.id.wonTv));
        // The expected summary figures carry two decimals after the round, such as 66.67%.
        assertEquals("100%", textOf(fragment.requireView(), R.id.prizeTv));
        priya.performClick();
        assertEquals("2", textOf(sheet(fragment.getChildFragmentManager()), R.id.contestTv));

        // Priya opens a round on contest 1 and Rahul joins with the same colour: the first player wins.
        joinAsAnotherPhone("match_id=1&parti1=2&parti1_color=1&match_fee=10&prize=18");
        // Both calls name the same match_id, so the second joins the round the first opened.
        joinAsAnotherPhone("match_id=1&parti2=1&parti2_color=1&match_fee=10&prize=18");

        ((BottomNavigationView) main.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.navigation_leaderboard);
        idle();
        Fragment tab = main.getSupportFragmentManager().findFragmentById(R.id.mainContainer);
        priya = row(tab.requireView().findViewById(R.id.recyclerView), "Priya Verma");
        assertEquals("1", textOf(priya, R.id.posTv));
        assertEquals("3", textOf(priya, R.id.wonTv));
        assertEquals("2", textOf(tab.requireView(), R.id.posTv));
        assertEquals("3", textOf(tab.requireView(), R.id.wonTv));
        assertEquals("66.67%", textOf(tab.requireView(), R.id.prizeTv));
        priya.performClick();
        assertEquals("3", textOf(sheet(tab.getChildFragmentManager()), R.id.contestTv));
    }
}
