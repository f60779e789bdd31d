/*
 * Builds service-account credentials from the constants, limited to the FCM messaging scope, then
 * makes a blocking request for an access token and returns its string. Each call builds new
 * credentials, so no token is cached between calls and every call costs a network round trip. Any
 * IOException ends as a logged message and a null return.
 */
package com.calveren.paisakamao.utils;

import android.util.Log;

import com.google.auth.oauth2.GoogleCredentials;
import com.google.auth.oauth2.ServiceAccountCredentials;

import java.io.IOException;
import java.util.Collections;

/**
 * Gets an OAuth 2 access token for FCM HTTP v1 from the app owner's service-account credentials.
 * The values below are placeholders: until they are replaced the key does not parse, no token is
 * fetched and getAccessToken returns null.
 */
public class AccessToken {

    private static final String TAG = AccessToken.class.getSimpleName();
    /**
     * The only scope requested, so the token can be used for FCM sends and nothing else.
     */
    private static final String FIREBASE_MESSAGING_SCOPE = "https://www.googleapis.com/auth/firebase.messaging";

    // From the service-account key file of the Firebase project.
    private static final String CLIENT_ID = "YOUR_SERVICE_ACCOUNT_CLIENT_ID";
    private static final String CLIENT_EMAIL = "YOUR_SERVICE_ACCOUNT_CLIENT_EMAIL";
    private static final String PRIVATE_KEY_ID = "YOUR_SERVICE_ACCOUNT_PRIVATE_KEY_ID";
    private static final String PRIVATE_KEY = "YOUR_SERVICE_ACCOUNT_PRIVATE_KEY";

    /** Asks Google's token service on the calling thread; null when that fails. */
    public String getAccessToken() {
        try {
            // fromPkcs8 parses PRIVATE_KEY as PEM PKCS#8. Key text that does not parse throws
            // IOException, which lands in the catch below.
            GoogleCredentials credentials = ServiceAccountCredentials.fromPkcs8(CLIENT_ID, CLIENT_EMAIL,
                    PRIVATE_KEY, PRIVATE_KEY_ID, Collections.singletonList(FIREBASE_MESSAGING_SCOPE));
            // New credentials hold no token, so this always performs the token request. It blocks
            // the calling thread until the reply arrives.
            credentials.refreshIfExpired();
            return credentials.getAccessToken().getTokenValue();
        } catch (IOException e) {
            // Only the message is logged. Callers receive null and must handle it.
            Log.e(TAG, "Error: " + e.getMessage());
            return null;
        }
    }
}
