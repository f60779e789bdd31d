/*
 * Signs in with seeded accounts and checks the home screen's entries. The refer row must start a
 * chooser wrapping an ACTION_SEND whose text carries the username, and each game button must start
 * its own screen. Two games are also checked for their toolbar title and an under-construction
 * text, and must finish when the toolbar's up button is clicked. The local started() reads the
 * next intent without waiting, which works because click already idled the looper.
 */
package com.calveren.paisakamao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.calveren.paisakamao.activity.BreakEggActivity;
import com.calveren.paisakamao.activity.MainActivity;
import com.calveren.paisakamao.activity.SkillColorActivity;
import com.calveren.paisakamao.activity.TapWinActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class HomeTest extends AppTestCase {

    @Test
    public void shareEntrySharesTheInviteWithTheStoredUsername() throws Exception {
        // An account from the seed data that AppTestCase loads before every test.
        MainActivity main = signIn("rahul", "rahul123");
        click(main, R.id.referLyt);
        // No waiting is needed: the share intent is started without a network reply and click has
        // already idled the looper.
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The trailing newline makes the match exact, so a stored username such as rahul12 would
        // fail it.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Code: rahul\n"));
    }

    @Test
    public void gameButtonsOpenTheirScreens() throws Exception {
        MainActivity main = signIn("priya", "priya123");
        click(main, R.id.skillColorTv);
        // Only the intent is checked; SkillColorActivity is never built here.
        assertEquals(SkillColorActivity.class.getName(), started().getComponent().getClassName());

        click(main, R.id.breakEggTv);
        // next builds each game screen through setup, so its toolbar and views exist before the
        // checks.
        checkUnderConstruction(next(BreakEggActivity.class), "Break Egg");
        click(main, R.id.tapWinTv);
        checkUnderConstruction(next(TapWinActivity.class), "Tap & Win More");
    }

    private static void checkUnderConstruction(Activity game, String name) {
        Toolbar toolbar = game.findViewById(R.id.toolbar);
        assertEquals(name, toolbar.getTitle().toString());
        assertTrue(shows(game.findViewById(R.id.main), text(R.string.under_construction)));
        // In a Toolbar with a navigation icon, the up button is an ImageButton child. Clicking
        // every such child therefore presses it, and its handler must finish the activity.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        // True once finish has been called, even though the activity is not yet destroyed.
        assertTrue(game.isFinishing());
    }

    /**
     * Depth-first search of the view tree. A matching TextView that is not shown, because it or an
     * ancestor is hidden, yields false for that branch while its siblings are still searched.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static Intent started() {
        // Returns null when no start is pending, and removes the intent it returns.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
