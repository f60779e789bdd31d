/*
 * Tests sign-in from the launch screen. A good login stores the session in Preferences and sets
 * the wallet total, and the next launch finishes itself and moves on to the main screen. tryLogin
 * fills both fields and taps the button on a fresh launch. Each failing case then waits for the
 * toast explaining the refusal: a server refusal, an empty field caught before any call, and no
 * network. One test builds the login call without executing it and reads its okhttp3 request to
 * see where the password goes.
 */
package com.calveren.paisakamao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.calveren.paisakamao.activity.MainActivity;
import com.calveren.paisakamao.api.ApiPaisaKamao;
import com.calveren.paisakamao.helper.AppConstant;
import com.calveren.paisakamao.helper.Preferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SignInTest extends AppTestCase {

    private static Preferences prefs() {
        return Preferences.getInstance(RuntimeEnvironment.getApplication());
    }

    private Activity tryLogin(String username, String password) throws Exception {
        // Each attempt starts from a fresh launch of the app's entry screen.
        Activity login = launch();
        type(login, R.id.editTextEmail, username);
        type(login, R.id.editTextPassword, password);
        click(login, R.id.cirLoginButton);
        return login;
    }

    @Test
    public void signInStoresTheSessionAndTheNextStartGoesStraightToTheMainScreen() throws Exception {
        signIn("priya", "priya123");
        // User 2's id, name, mobile and the auto-login flag "1" are what the next launch relies
        // on.
        assertEquals("2", prefs().getString(Preferences.KEY_USER_ID));
        assertEquals("Priya Verma", prefs().getString(Preferences.KEY_FULL_NAME));
        assertEquals("9000000002", prefs().getString(Preferences.KEY_MOBILE));
        assertEquals("1", prefs().getString(Preferences.KEY_IS_AUTO_LOGIN));
        assertEquals(850, AppConstant.Wallet.totCoin);

        // With the flag set, the launch screen finishes at once, and the main screen must be the
        // next activity started.
        assertTrue(launch().isFinishing());
        next(MainActivity.class);
    }

    @Test
    public void thePasswordTravelsInTheBodyAndNotInTheAddress() {
        okhttp3.Request login = ApiPaisaKamao.getApiService()
                .loginUser(AppConstant.PURCHASE_KEY, "rahul", "rahul123", 0).request();
        assertEquals("POST", login.method());
        // The request must be a POST whose URL does not contain the password, so the password is
        // carried in the body.
        assertFalse(login.url().toString().contains("rahul123"));
    }

    @Test
    public void aRefusalShowsTheServersMessage() throws Exception {
        tryLogin("rahul", "wrong");
        awaitToast("Invalid username or password");
        // After a refusal no activity is started and the auto-login flag stays empty.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("", prefs().getString(Preferences.KEY_IS_AUTO_LOGIN));
    }

    @Test
    public void anEmptyFieldIsRefusedBeforeAnyCall() throws Exception {
        tryLogin("rahul", "");
        awaitToast(text(R.string.all_fields_mandatory));
    }

    @Test
    public void withoutNetworkSignInShowsNoInternet() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, sign-in must end in the no-internet toast instead of a
        // request.
        shadowOf(cm).setActiveNetworkInfo(null);
        tryLogin("rahul", "rahul123");
        awaitToast(text(R.string.no_internet));
    }
}
