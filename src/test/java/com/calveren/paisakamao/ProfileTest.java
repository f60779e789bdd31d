/*
 * Covers the screens reached from the drawer's account, statistics and refer rows, using
 * SocialTest's fromDrawer, row and textOf helpers. Profile tests type into the edit fields, tap
 * save or update, and check both the toast and the value stored in Preferences. Steps depend on
 * one another: the password change uses the password the user signed in with. Photo tests go
 * through the chooser dialog, whose item index picks camera or gallery, and then feed a result
 * back to the activity as the system would.
 */
package com.calveren.paisakamao;

import static com.calveren.paisakamao.SocialTest.fromDrawer;
import static com.calveren.paisakamao.SocialTest.row;
import static com.calveren.paisakamao.SocialTest.textOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.calveren.paisakamao.activity.MainActivity;
import com.calveren.paisakamao.activity.ProfileActivity;
import com.calveren.paisakamao.activity.ReferralActivity;
import com.calveren.paisakamao.activity.StatisticsActivity;
import com.calveren.paisakamao.helper.Preferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;

/** Edit profile, statistics and referral, from the drawer. */
public class ProfileTest extends AppTestCase {

    private static String stored(String key) {
        // Reads through the app's Preferences singleton, so it sees what the screens under test
        // wrote.
        return Preferences.getInstance(RuntimeEnvironment.getApplication()).getString(key);
    }

    /** Taps the photo, picks a mode in the dialog and returns what the app asked the system for. */
    private static ShadowActivity.IntentForResult pick(ProfileActivity profile, int mode) {
        click(profile, R.id.photoIv);
        // Item 0 starts the camera capture intent and item 1 the gallery pick, as the tests
        // calling this assert.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(mode);
        idle();
        return shadowOf(profile).getNextStartedActivityForResult();
    }

    private static void changePassword(ProfileActivity profile, String current, String next, String confirm) {
        type(profile, R.id.oldPasswordEdt, current);
        type(profile, R.id.newPasswordEdt, next);
        type(profile, R.id.confirmPasswordEdt, confirm);
        // Update sends all three fields at once; passwordChecksStopTheUpdate shows each rule is
        // checked on this click.
        click(profile, R.id.updateButton);
    }

    @Test
    public void editProfileChangesNamePasswordAndPhoto() throws Exception {
        ProfileActivity profile = fromDrawer(signIn("rahul", "rahul123"), R.id.accountLyt, ProfileActivity.class);
        assertEquals("Rahul Sharma", textOf(profile.findViewById(R.id.main), R.id.nameEdt));

        type(profile, R.id.nameEdt, "Rahul S");
        click(profile, R.id.saveButton);
        // The toast is awaited before reading storage, since the name is stored after the server
        // answers.
        awaitToast("Name updated");
        assertEquals("Rahul S", stored(Preferences.KEY_FULL_NAME));

        changePassword(profile, "rahul123", "rahul456", "rahul456");
        awaitToast("Password updated");
        assertEquals("rahul456", stored(Preferences.KEY_PASSWORD));

        ShadowActivity.IntentForResult gallery = pick(profile, 1);
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        Uri image = Uri.parse("content://media/external/images/media/7");
        // The content resolver is given three bytes for the image uri so the app has something to
        // read and upload.
        shadowOf(profile.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        // RESULT_OK with the picked uri as data, as the system delivers after the user chooses an
        // image.
        shadowOf(profile).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(image));
        awaitToast("Photo updated");
        // The stored path is the one the server returns for user 1's upload.
        assertEquals("uploads/profile/1_1.jpg", stored(Preferences.KEY_PROFILE_PHOTO));
    }

    @Test
    public void passwordChecksStopTheUpdate() throws Exception {
        ProfileActivity profile = fromDrawer(signIn("rahul", "rahul123"), R.id.accountLyt, ProfileActivity.class);
        // Three failing attempts in turn: wrong current password, a three-letter new password, and
        // a confirm field that differs; afterwards the stored password is unchanged.
        changePassword(profile, "wrong123", "rahul456", "rahul456");
        awaitToast(text(R.string.invalid_curr_password));
        changePassword(profile, "rahul123", "abc", "abc");
        awaitToast(text(R.string.minimum_password_length));
        changePassword(profile, "rahul123", "rahul456", "rahul789");
        awaitToast(text(R.string.password_mismatch));
        assertEquals("rahul123", stored(Preferences.KEY_PASSWORD));
    }

    @Test
    public void aCancelledPickSendsNothing() throws Exception {
        ProfileActivity profile = fromDrawer(signIn("rahul", "rahul123"), R.id.accountLyt, ProfileActivity.class);
        ShadowActivity.IntentForResult camera = pick(profile, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // A cancelled result carries no data intent; the app answers with the no-image toast and
        // stores no photo.
        shadowOf(profile).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        awaitToast(text(R.string.no_image_selected));
        assertEquals("", stored(Preferences.KEY_PROFILE_PHOTO));
    }

    @Test
    public void statisticsListTheUsersContests() throws Exception {
        StatisticsActivity stats = fromDrawer(signIn("rahul", "rahul123"), R.id.statisticsLyt, StatisticsActivity.class);
        // Rows are found by their contest label, so order does not matter: contest #3 shows its
        // prize and contest #1 the user's finishing position.
        assertEquals("₹18", textOf(row(stats.findViewById(R.id.recyclerView), text(R.string.contest_id) + " #3"), R.id.prizeTv));
        assertEquals("2", textOf(row(stats.findViewById(R.id.recyclerView), text(R.string.contest_id) + " #1"), R.id.posTv));
    }

    @Test
    public void referralCopiesAndSharesTheCode() throws Exception {
        MainActivity main = signIn("rahul", "rahul123");
        ReferralActivity referral = fromDrawer(main, R.id.referLyt, ReferralActivity.class);
        // The referral code shown is the username.
        assertEquals("rahul", textOf(referral.findViewById(R.id.main), R.id.referCodeTv));

        click(referral, R.id.referCodeTv);
        ClipboardManager clipboard = (ClipboardManager) referral.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text only has to contain the code label, not equal it.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("Code:rahul"));

        click(referral, R.id.shareIv);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

        // With activity checking on, a start that resolves to no activity throws, so the messaging
        // icon's tap reaches the app's not-found toast naming the package.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(referral, R.id.whatsappIv);
        awaitToast("App not found: com.whatsapp");
    }
}
