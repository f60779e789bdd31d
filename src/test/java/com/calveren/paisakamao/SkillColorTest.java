/*
 * Exercises the colour betting game: the skill colour screen's upcoming, ongoing and completed
 * tabs, the bet sheet, and the game screen that polls for the round result. Most tests sign in,
 * open the screen, select a tab with list, tap a row's entry button with sheet, and confirm with
 * bet, which leads to ColorGameActivity. Time moves only through until, which advances 250 ms per
 * check, so network answers and posted delays land between checks. Another player's move comes
 * from joinAsAnotherPhone, and recreation tests use an ActivityController to rebuild the screen
 * while a join or sheet is pending.
 */
package com.calveren.paisakamao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calveren.paisakamao.activity.ColorGameActivity;
import com.calveren.paisakamao.activity.MainActivity;
import com.calveren.paisakamao.activity.SkillColorActivity;
import com.calveren.paisakamao.adapter.OngoingAdapter;
import com.calveren.paisakamao.bottomsheet.BottomSheetColorBet;
import com.calveren.paisakamao.model.ContestOngoingModel;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

public class SkillColorTest extends AppTestCase {

    @Test
    public void homeButtonOpensSkillColorWithThreeTabs() throws Exception {
        SkillColorActivity skill = skillColor(signIn("rahul", "rahul123"));
        TabLayout tabs = skill.findViewById(R.id.tabLayout);
        assertEquals(3, tabs.getTabCount());
        assertEquals(text(R.string.upcoming), tabs.getTabAt(0).getText().toString());
        assertEquals(text(R.string.ongoing), tabs.getTabAt(1).getText().toString());
        assertEquals(text(R.string.completed), tabs.getTabAt(2).getText().toString());
        // This user's completed tab holds three rows, end row included.
        list(skill, 2, 3);

        Toolbar toolbar = skill.findViewById(R.id.toolbar);
        // The toolbar's up arrow is its ImageButton child, so clicking every ImageButton taps it,
        // and that must finish the screen.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        assertTrue(skill.isFinishing());
    }

    @Test
    public void upcomingBetJoinsAsFirstPlayerAndPollingShowsTheResult() throws Exception {
        SkillColorActivity skill = skillColor(signIn("rahul", "rahul123"));
        // Upcoming shows five rows, end row included.
        RecyclerView upcoming = list(skill, 0, 5);
        ColorGameActivity game = bet(skill, 0, upcoming, true);

        assertEquals("#1", ((TextView) game.findViewById(R.id.roundIdTv)).getText().toString());
        assertEquals(text(R.string.searching_opponents), text(game, R.id.statusTv));
        assertEquals("Rahul Sharma", text(game, R.id.playerOneTv));
        assertEquals(text(R.string.searching), text(game, R.id.playerTwoTv));
        int left = countdown(game);
        // The countdown starts near two minutes; the lower bound of 110 s allows for time spent
        // loading.
        assertTrue(left > 110 && left <= 120);
        advance(30_000);
        // After 30 s of advanced time it shows 30 s fewer, within one second.
        assertEquals(left - 30, countdown(game), 1);
        assertEquals(text(R.string.searching_opponents), text(game, R.id.statusTv));

        // The joined contest now waits in Ongoing, so a refresh drops it from Upcoming.
        refresh(skill, 0);
        until(() -> shown(upcoming) == 4);

        // Priya joins from her phone with green; this screen's polling shows the result.
        boolean rahulWins = joinAsAnotherPhone("parti2=2&match_id=1&parti2_color=2").contains("\"winner_id\":1");
        // The screen's own polling picks up the finished round; until keeps advancing time until
        // the status text matches.
        until(() -> text(game, R.id.statusTv).equals(text(rahulWins ? R.string.you_win : R.string.you_loss)));
        assertEquals(text(rahulWins ? R.string.win_red : R.string.loss_red), text(game, R.id.redTv));
        assertEquals(rahulWins ? View.VISIBLE : View.GONE, game.findViewById(R.id.playerOneWinIv).getVisibility());
    }

    @Test
    public void secondPlayerJoinsFromOngoingAndSeesTheResult() throws Exception {
        // Rahul waits in contest 1 with red, joined from his phone.
        joinAsAnotherPhone("parti1=1&match_id=1&parti1_color=1");
        SkillColorActivity skill = skillColor(signIn("priya", "priya123"));
        RecyclerView ongoing = list(skill, 1, 2);
        // false: no colour is tapped on the sheet, as this is the second player on an ongoing
        // contest.
        ColorGameActivity second = bet(skill, 1, ongoing, false);
        int winner = second.getIntent().getIntExtra("WIN_ID_KEY", 0);
        int won = second.getIntent().getIntExtra("WON_COLOR_KEY", 0);
        // The winner always holds their own colour: user 1 with colour 1 or user 2 with colour 2.
        assertTrue(winner == 1 && won == 1 || winner == 2 && won == 2);

        // Priya has green against Rahul's red; the result shows after the 10 s countdown.
        advance(10_000);
        assertEquals(text(winner == 2 ? R.string.you_win : R.string.you_loss), text(second, R.id.statusTv));
        assertEquals(text(winner == 2 ? R.string.win_green : R.string.loss_green), text(second, R.id.greenTv));
        assertEquals(winner == 2 ? View.VISIBLE : View.GONE, second.findViewById(R.id.playerTwoWinIv).getVisibility());
        // Tapping player two's picture must open that player's profile.
        assertEquals("Priya Verma", profileOf(second, R.id.playerTwoIv));
    }

    @Test
    public void aJoinAnsweredAfterTheScreenTurnedStillOpensTheGameAndFreesTheScreen() throws Exception {
        joinAsAnotherPhone("parti1=1&match_id=1&parti1_color=1");
        click(signIn("priya", "priya123"), R.id.skillColorTv);
        // A controller over the running SkillColorActivity is needed to recreate it.
        ActivityController<SkillColorActivity> skill = started(SkillColorActivity.class);
        BottomSheetColorBet sheet = sheet(skill.get(), 1, list(skill.get(), 1, 2));
        // Confirming and recreating both happen before any network answer, so the join answer
        // arrives after the screen instance was replaced.
        beforeAnyAnswer(() -> {
            sheet.confirmBt.performClick();
            idle();
            skill.recreate();
        });
        // The game still opens, with user 2 as the second participant.
        assertEquals(2, next(ColorGameActivity.class).getIntent().getIntExtra("PARTI2_ID_KEY", 0));
        until(() -> fragment(skill.get(), 1) != null);
        // The recreated ongoing fragment holds no progress dialog, so the waiting state was
        // cleared rather than left behind.
        assertNull(fragment(skill.get(), 1).getChildFragmentManager().findFragmentByTag("ProgressDialogFragment"));
    }

    @Test
    public void theBetSheetOutlivesARecreation() throws Exception {
        click(signIn("rahul", "rahul123"), R.id.skillColorTv);
        ActivityController<SkillColorActivity> skill = started(SkillColorActivity.class);
        // The bid shown before recreation is kept to compare with the restored sheet.
        String bid = sheet(skill.get(), 0, list(skill.get(), 0, 5)).bidTv.getText().toString();
        skill.recreate();
        // The tab fragment and its sheet are restored by the fragment manager and found again
        // under the same tags.
        until(() -> fragment(skill.get(), 0) != null
                && fragment(skill.get(), 0).getChildFragmentManager().findFragmentByTag("BottomSheet") != null);
        BottomSheetColorBet again = (BottomSheetColorBet) fragment(skill.get(), 0)
                .getChildFragmentManager().findFragmentByTag("BottomSheet");
        assertEquals(bid, again.bidTv.getText().toString());
    }

    @Test
    public void leavingTheGameScreenStopsItsPolling() throws Exception {
        SkillColorActivity skill = skillColor(signIn("rahul", "rahul123"));
        confirm(sheet(skill, 0, list(skill, 0, 5)), true);
        ActivityController<ColorGameActivity> game = started(ColorGameActivity.class);
        // The handler and its runnable are private fields read by reflection.
        Handler handler = (Handler) field(game.get(), "mRepeatHandler");
        Runnable poll = (Runnable) field(game.get(), "mRepeatRunnable");
        assertTrue(handler.hasCallbacks(poll));
        // Pausing, stopping and destroying the screen must remove the pending poll from the
        // handler.
        game.pause().stop().destroy();
        assertFalse(handler.hasCallbacks(poll));
    }

    @Test
    public void ongoingRowsKeepAClosedContestShutAndShowHoursLeft() throws Exception {
        android.app.Activity host = launch();
        // Play time is 3725 s ahead, which is 1 h 2 min 5 s, so the timer reads 01:02:0 followed
        // by a digit the pattern leaves open, as a few seconds may pass before binding.
        long now = System.currentTimeMillis() / 1000;
        // The JSON is parsed into the same model the app binds; this combination must leave the
        // entry button disabled.
        ContestOngoingModel closed = new Gson().fromJson("{\"id\":4,\"is_joined\":0,\"parti2_status\":1,"
                + "\"play_time\":" + (now + 3725) + "}", ContestOngoingModel.class);
        RecyclerView rv = new RecyclerView(host);
        rv.setLayoutManager(new LinearLayoutManager(host));
        // The click callback does nothing, since the row is only bound, never tapped.
        OngoingAdapter adapter = new OngoingAdapter(host, List.of(closed), model -> { });
        // The shimmer is stopped so the adapter binds real rows.
        adapter.stopShimmer();
        rv.setAdapter(adapter);
        // Called for its measure and layout, which create the row's view holder.
        shown(rv);
        idle();
        View row = rv.findViewHolderForAdapterPosition(0).itemView;
        assertFalse(row.findViewById(R.id.entryBt).isEnabled());
        assertTrue(text(row, R.id.timerTv).matches(text(R.string.ends_in) + ": 01:02:0\\d"));
    }

    @Test
    public void completedListsFinishedRoundsWithWinnerAndColour() throws Exception {
        SkillColorActivity skill = skillColor(signIn("priya", "priya123"));
        RecyclerView completed = list(skill, 2, 3);
        // Row 0 is a round user 2 won with green and row 1 one user 1 won with red, so the status
        // reads won or lost from the signed-in user's side.
        View won = completed.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Priya Verma", text(won, R.id.winnerNameTv));
        assertEquals(text(R.string.won_colon), text(won, R.id.statusTv));
        assertEquals(R.drawable.ic_round_green, drawable(won, R.id.winnerColorIv));
        View lost = completed.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Rahul Sharma", text(lost, R.id.winnerNameTv));
        assertEquals(text(R.string.loss_colon), text(lost, R.id.statusTv));
        assertEquals(R.drawable.ic_round_red, drawable(lost, R.id.winnerColorIv));
    }

    @Test
    public void historyPagesOnScrollAndPlayerPictureOpensProfile() throws Exception {
        // Rahul has two seeded rounds; nine more make a full first page and a short second one.
        for (int i = 0; i < 9; i++) playRound("1", "2");
        SkillColorActivity skill = skillColor(signIn("rahul", "rahul123"));
        // The game screen's history list first shows one page of ten rounds.
        ColorGameActivity game = bet(skill, 0, list(skill, 0, 5), true);
        RecyclerView history = game.findViewById(R.id.recyclerView);
        until(() -> shown(history) == 10);

        NestedScrollView scroll = game.findViewById(R.id.nestedScrollView);
        // The scroll view gets a 1000 px height and is scrolled to its content's height, its
        // bottom, which makes the screen load the next page.
        scroll.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        scroll.layout(0, 0, 1080, 1000);
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight());
        // The short page ends the list: 11 rounds and the end row.
        until(() -> shown(history) == 12);

        // Tapping player one's picture opens a profile sheet with that player's name.
        assertEquals("Rahul Sharma", profileOf(game, R.id.playerOneIv));
    }

    @Test
    public void completedRefreshedTwiceWhileLoadingKeepsEveryPage() throws Exception {
        // Rahul has two seeded rounds; nine more make a full first page and a short second one.
        for (int i = 0; i < 9; i++) playRound("1", "2");
        SkillColorActivity skill = skillColor(signIn("rahul", "rahul123"));
        // Twelve rows: ten from the full first page, one from the short second page, and the end
        // row.
        RecyclerView completed = list(skill, 2, 12);
        // Two pulls before any answer: the first one's answer belongs to a list already dropped.
        beforeAnyAnswer(() -> {
            refresh(skill, 2);
            refresh(skill, 2);
        });
        // Waits for more than ten rows, then requires exactly twelve, so a page added twice or
        // lost would fail.
        until(() -> shown(completed) > 10);
        assertEquals(12, shown(completed));
    }

    @Test
    public void betNeedsAColourAndEnoughBalance() throws Exception {
        // This user's balance is too low for a bet.
        SkillColorActivity skill = skillColor(signIn("amit", "amit123"));
        RecyclerView upcoming = list(skill, 0, 5);
        BottomSheetColorBet sheet = sheet(skill, 0, upcoming);
        // The first confirm has no colour picked, so the sheet must stay open with the not-predict
        // toast.
        sheet.confirmBt.performClick();
        idle();
        awaitToast(text(R.string.not_predict_color));
        assertTrue(sheet.isAdded());

        sheet.redCv.performClick();
        sheet.confirmBt.performClick();
        idle();
        awaitToast("Insufficient balance, add money to join");
        // No game screen is started after the balance refusal.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    // ---- helpers ----

    private static SkillColorActivity skillColor(MainActivity main) throws Exception {
        click(main, R.id.skillColorTv);
        return next(SkillColorActivity.class);
    }

    private static Fragment fragment(SkillColorActivity skill, int tab) {
        // Tab fragments are found by the tags "f0", "f1" and "f2", so a tab index maps to "f" plus
        // the index.
        return skill.getSupportFragmentManager().findFragmentByTag("f" + tab);
    }

    /** Selects the tab and waits until its list shows rows rows (the end row included). */
    private static RecyclerView list(SkillColorActivity skill, int tab, int rows) throws Exception {
        ((TabLayout) skill.findViewById(R.id.tabLayout)).getTabAt(tab).select();
        // The fragment must be resumed, not only added, before its list is read.
        until(() -> fragment(skill, tab) != null && fragment(skill, tab).isResumed());
        RecyclerView rv = fragment(skill, tab).getView().findViewById(R.id.recyclerView);
        // Time keeps advancing until the count matches exactly, which also waits past the
        // shimmer's -1.
        until(() -> shown(rv) == rows);
        return rv;
    }

    /** Rows after the shimmer, laid out; -1 while the shimmer shows. */
    private static int shown(RecyclerView rv) {
        // A 20000 px height lets every row lay out at once, so view holders exist for each
        // position.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        RecyclerView.Adapter<?> a = rv.getAdapter();
        // View type 2 at position 0 marks the shimmer; an empty adapter gives 0. For example,
        // three rounds plus the end row give 4.
        return a.getItemCount() > 0 && a.getItemViewType(0) == 2 ? -1 : a.getItemCount();
    }

    private static BottomSheetColorBet sheet(SkillColorActivity skill, int tab, RecyclerView rv) {
        // Only the first row's entry button is tapped; the sheet it opens is in the tab fragment's
        // child manager.
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.entryBt).performClick();
        idle();
        return (BottomSheetColorBet) fragment(skill, tab).getChildFragmentManager().findFragmentByTag("BottomSheet");
    }

    /** Bets on the first row (red when a colour is to be chosen) and returns the game screen. */
    private static ColorGameActivity bet(SkillColorActivity skill, int tab, RecyclerView rv, boolean red) throws Exception {
        confirm(sheet(skill, tab, rv), red);
        return next(ColorGameActivity.class);
    }

    private static void confirm(BottomSheetColorBet sheet, boolean red) {
        // With red false no colour is tapped, which is how a second player confirms and how the
        // missing-colour refusal is reached.
        if (red) sheet.redCv.performClick();
        sheet.confirmBt.performClick();
        idle();
    }

    /** Pulls the tab's list down, as a user's swipe does. */
    private static void refresh(SkillColorActivity skill, int tab) throws Exception {
        // The swipe gesture is skipped: the layout's private listener is fetched by reflection and
        // called directly.
        SwipeRefreshLayout refresh = fragment(skill, tab).getView().findViewById(R.id.swipeRefreshLayout);
        ((SwipeRefreshLayout.OnRefreshListener) field(refresh, "mListener")).onRefresh();
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, so the field must be declared
        // there, not in a superclass.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Taps a player's picture and returns the name on the profile sheet that opens. */
    private static String profileOf(ColorGameActivity game, int picture) throws Exception {
        game.findViewById(picture).performClick();
        // The sheet appears after the tap's work has run, so time advances until it is there.
        until(() -> game.getSupportFragmentManager().findFragmentByTag("BottomSheet") != null);
        Fragment profile = game.getSupportFragmentManager().findFragmentByTag("BottomSheet");
        return text(profile.getView(), R.id.nameTv);
    }

    /** Seconds the game screen's countdown shows. */
    private static int countdown(ColorGameActivity game) {
        // The four digit views form MM and SS: digits 1, 5, 3, 0 give 15 * 60 + 30 = 930 s.
        return Integer.parseInt(text(game, R.id.firstTv) + text(game, R.id.secondTv)) * 60
                + Integer.parseInt(text(game, R.id.thirdTv) + text(game, R.id.fourthTv));
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static int drawable(View v, int id) {
        // The shadow reports the resource id the drawable was created from, so callers compare
        // against drawable ids.
        return shadowOf(((android.widget.ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Lets time pass until the condition holds (network answers and posted delays). */
    private static void until(BooleanSupplier condition) throws InterruptedException {
        await(() -> {
            // Each check first moves time 250 ms, so posted work and answers can land.
            advance(250);
            return condition.getAsBoolean();
        });
    }

    /** A round on contest 1 between two other phones, through the stand-in's join API. */
    private static void playRound(String parti1, String parti2) throws Exception {
        // Two joins on contest 1, the first with colour 1 and the second with colour 2, make one
        // finished round between the two given user ids.
        joinAsAnotherPhone("parti1=" + parti1 + "&match_id=1&parti1_color=1");
        joinAsAnotherPhone("parti2=" + parti2 + "&match_id=1&parti2_color=2");
    }
}
