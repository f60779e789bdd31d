/*
 * Wraps one private SharedPreferences file as a single shared instance that stores the signed-in
 * user's details under the KEY_ constants and performs logout. The constructor keeps the
 * application context rather than the Context passed in. Reads fall back to an empty string or
 * zero when a key is missing, and writes use apply, which saves asynchronously. setLogout clears
 * the file, zeroes the wallet counts in AppConstant and starts the login screen.
 */
package com.calveren.paisakamao.helper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.calveren.paisakamao.activity.LoginActivity;

public class Preferences {

    /* ===================== KEYS ===================== */
    public static final String KEY_USER_ID           = "KEY_USER_ID";
    public static final String KEY_USERNAME          = "KEY_USERNAME";
    public static final String KEY_PASSWORD          = "KEY_PASSWORD";
    public static final String KEY_REFER_CODE        = "KEY_REFER_CODE";
    public static final String KEY_FULL_NAME         = "KEY_FULL_NAME";
    public static final String KEY_PROFILE_PHOTO     = "KEY_PROFILE_PHOTO";
    public static final String KEY_LOGIN_TYPE        = "KEY_LOGIN_TYPE";
    public static final String KEY_IS_AUTO_LOGIN     = "KEY_IS_AUTO_LOGIN";
    public static final String KEY_MOBILE            = "KEY_MOBILE";
    public static final String KEY_EMAIL             = "KEY_EMAIL";
    public static final String KEY_COUNTRY_CODE      = "KEY_COUNTRY_CODE";

    /* ===================== INTERNAL ===================== */
    private static final String PREF_NAME = "user_prefs";

    /**
     * Created on the first getInstance call; any Context passed to later calls is ignored.
     */
    private static Preferences instance;
    private final SharedPreferences sharedPref;
    private final Context context;

    private Preferences(Context context) {
        this.context = context.getApplicationContext();
        sharedPref = this.context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /* ===================== SINGLETON ===================== */
    public static synchronized Preferences getInstance(Context context) {
        // The synchronized method makes this null check and the creation one step, so concurrent
        // first calls still build a single instance.
        if (instance == null) {
            instance = new Preferences(context);
        }
        return instance;
    }

    /* ===================== GETTERS ===================== */
    public String getString(String key) {
        // A missing key gives an empty string, never null.
        return sharedPref.getString(key, "");
    }

    public int getInt(String key) {
        // A key that holds a value of another type makes getInt throw ClassCastException instead
        // of returning 0.
        return sharedPref.getInt(key, 0);
    }

    /**
     * Passing null as the value removes the key, so a later getString returns the empty default.
     */
    public void setString(String key, String value) {
        sharedPref.edit()
                .putString(key, value)
                .apply();
    }

    public void setInt(String key, int value) {
        sharedPref.edit()
                .putInt(key, value)
                .apply();
    }

    /* ===================== LOGOUT ===================== */
    public void setLogout() {
        // Clear all stored preferences
        sharedPref.edit().clear().apply();

        // Reset in-memory constants/static values
        AppConstant.Wallet.depositCoin = 0;
        AppConstant.Wallet.bonusCoin = 0;
        AppConstant.Wallet.wonCoin = 0;
        AppConstant.Wallet.totCoin = 0;
        // Clear user-specific values
        setString(KEY_USER_ID, null);

        // Start login activity
        Intent intent = new Intent(context, LoginActivity.class);
        // CLEAR_TASK together with NEW_TASK removes every activity in the task before
        // LoginActivity opens, so Back cannot return to signed-in screens. NEW_TASK is also needed
        // because context is the application context.
        intent.putExtra("finish", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
