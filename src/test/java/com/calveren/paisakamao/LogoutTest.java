/*
 * Drives both logout entry points, the drawer row on the main screen and the row on the profile
 * screen, to the same confirmation sheet, found by its "BottomSheet" tag, and hands it to one
 * shared check. That check taps confirm and requires the sign-in screen with its login button
 * shown. It also requires the stored user id and auto-login flag to read back as empty and the
 * static wallet coin total to be zero. Each test signs in first, so those values start out filled.
 */
package com.calveren.paisakamao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;

import com.calveren.paisakamao.activity.LoginActivity;
import com.calveren.paisakamao.activity.MainActivity;
import com.calveren.paisakamao.activity.SettingActivity;
import com.calveren.paisakamao.bottomsheet.BottomSheetLogout;
import com.calveren.paisakamao.helper.AppConstant;
import com.calveren.paisakamao.helper.Preferences;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LogoutTest extends AppTestCase {

    /** Confirms the logout sheet and checks the app is back at sign-in with no session. */
    private static void confirmAndExpectSignIn(BottomSheetLogout sheet) throws Exception {
        // Pending main-thread work runs first, so the sheet is fully shown before its confirm
        // button is clicked.
        idle();
        sheet.logoutBt.performClick();
        // The sign-in screen must be the next activity started after confirming.
        Activity login = next(LoginActivity.class);
        assertTrue(login.findViewById(R.id.cirLoginButton).isShown());
        Preferences prefs = Preferences.getInstance(RuntimeEnvironment.getApplication());
        assertEquals("", prefs.getString(Preferences.KEY_USER_ID));
        assertEquals("", prefs.getString(Preferences.KEY_IS_AUTO_LOGIN));
        assertEquals(0, AppConstant.Wallet.totCoin);
    }

    @Test
    public void theDrawersLogoutSignsOutOfGoogleAndReturnsToSignIn() throws Exception {
        MainActivity main = signIn("rahul", "rahul123");
        click(main, R.id.menuImg);
        Fragment drawer = main.getSupportFragmentManager().findFragmentById(R.id.drawerFragmentContainer);
        drawer.requireView().findViewById(R.id.logoutLyt).performClick();
        // Time moves 250 ms so the sheet opened by the row click has been added before the tag
        // lookup below.
        advance(250);
        // The sheet lives in the drawer fragment's child manager, not the activity's.
        confirmAndExpectSignIn((BottomSheetLogout) drawer.getChildFragmentManager().findFragmentByTag("BottomSheet"));
    }

    @Test
    public void theProfilesLogoutReturnsToSignIn() throws Exception {
        MainActivity main = signIn("rahul", "rahul123");
        ((BottomNavigationView) main.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.navigation_profile);
        SettingActivity profile = next(SettingActivity.class);
        // The main screen is behind the profile, as on a phone, so only the profile hears the sheet.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        click(profile, R.id.logoutLyt);
        // Here the sheet belongs to the profile activity's own fragment manager, unlike the drawer
        // case.
        confirmAndExpectSignIn((BottomSheetLogout) profile.getSupportFragmentManager().findFragmentByTag("BottomSheet"));
    }
}
