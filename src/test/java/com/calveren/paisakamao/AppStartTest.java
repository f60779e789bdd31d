/*
 * Launches the app from a fresh start and checks that the first screen is LoginActivity. The
 * username hint is read from resources, so the test follows changes to the string.
 */
package com.calveren.paisakamao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.calveren.paisakamao.activity.LoginActivity;

import org.junit.Test;

public class AppStartTest extends AppTestCase {

    @Test
    public void startsOnTheSignInScreen() throws Exception {
        Activity activity = launch();
        assertTrue(activity instanceof LoginActivity);
        EditText username = activity.findViewById(R.id.editTextEmail);
        assertEquals(text(R.string.login_username_hint), username.getHint().toString());
    }
}
