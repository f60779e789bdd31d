/*
 * Robolectric tests drive the wallet tab, deposit, withdraw and history screens against the server
 * that the inherited AppTestCase helpers provide. They check balances, rows, refusals and the
 * finishing of each screen. Each test signs in, or builds a screen on its own, and reads results
 * from TextViews. Opening the wallet tab again reloads it, and awaitFirstRow then waits until the
 * list holds an exact number of items. Other tests cover what a blocked or inactive user meets:
 * the app writes "0" to the auto-login preference and starts LoginActivity, even after the screen
 * that asked is gone. A gallery pick is answered with a real media-store image whose file is
 * written to disk.
 */
package com.calveren.paisakamao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calveren.paisakamao.activity.DepositActivity;
import com.calveren.paisakamao.activity.LoginActivity;
import com.calveren.paisakamao.activity.MainActivity;
import com.calveren.paisakamao.activity.OfflinePaymentActivity;
import com.calveren.paisakamao.activity.SkillColorActivity;
import com.calveren.paisakamao.activity.TransactionActivity;
import com.calveren.paisakamao.activity.WithdrawActivity;
import com.calveren.paisakamao.api.ApiPaisaKamao;
import com.calveren.paisakamao.helper.AppConstant;
import com.calveren.paisakamao.helper.Preferences;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class WalletTest extends AppTestCase {

    @Test
    public void walletShowsTheBalancesAndTheFirstPageOfTransactions() throws Exception {
        View wallet = walletTab(signIn("priya", "priya123"));
        // The first row is read only after the list holds exactly 2 items.
        assertEquals("Deposit via UPI", remark(awaitFirstRow(wallet, R.id.remarkTv, 2)));
        assertEquals("₹300", text(wallet, R.id.withdrawAmtTxt));
        assertEquals("₹500", text(wallet, R.id.depositAmtTxt));
        assertEquals("₹50", text(wallet, R.id.bonusAmtTxt));
    }

    @Test
    public void blockedOrInactiveUserIsSentBackToSignIn() throws Exception {
        // The Preferences instance is the one the app reads, so values set here decide what the
        // next launch does.
        Preferences prefs = Preferences.getInstance(RuntimeEnvironment.getApplication());
        for (String userId : new String[]{"4", "5"}) {
            // Auto login is set back to "1" on every pass, because the previous pass left it at
            // "0".
            prefs.setString("KEY_IS_AUTO_LOGIN", "1");
            prefs.setString("KEY_USER_ID", userId);
            launch();
            // Opening the wallet is what makes the app ask about the user. The loop then polls in
            // 100 ms steps until the app has written "0".
            walletTab(next(MainActivity.class));
            await(() -> {
                advance(100);
                return "0".equals(prefs.getString("KEY_IS_AUTO_LOGIN"));
            });
            next(LoginActivity.class);
        }
    }

    @Test
    public void blockedUserWhoLeavesTheScreenBeforeTheAnswerIsStillSentBack() throws Exception {
        Preferences prefs = Preferences.getInstance(RuntimeEnvironment.getApplication());
        prefs.setString("KEY_IS_AUTO_LOGIN", "1");
        prefs.setString("KEY_USER_ID", "4");
        launch();
        MainActivity main = next(MainActivity.class);
        // The wallet asks two seconds after it shows; the user is back home before then.
        walletTab(main);
        ((BottomNavigationView) main.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.navigation_home);
        // Once the user is back home, the two-second wait lets the wallet's delayed request fire
        // after its fragment is gone. Sign-in must still follow.
        idle();
        advance(2000);
        next(LoginActivity.class);

        // The first half left auto login at "0", so it is set again for the second half.
        prefs.setString("KEY_IS_AUTO_LOGIN", "1");
        click(main, R.id.skillColorTv);
        // The controller is stopped and destroyed inside beforeAnyAnswer, so SkillColorActivity is
        // gone before its answer arrives.
        beforeAnyAnswer(() -> started(SkillColorActivity.class).pause().stop().destroy());
        next(LoginActivity.class);
    }

    @Test
    public void depositUploadsTheProofAndTheWalletShowsItPending() throws Exception {
        MainActivity main = signIn("rahul", "rahul123");
        walletTab(main).findViewById(R.id.depositTxt).performClick();
        DepositActivity deposit = next(DepositActivity.class);
        assertEquals("₹500", text(deposit.findViewById(R.id.main), R.id.depositAmtTxt));
        click(deposit, R.id.submitBt);
        // Submitting shows the payment-mode sheet under its tag, and its first row is tapped once
        // its 2 items are in.
        View sheet = deposit.getSupportFragmentManager().findFragmentByTag("BottomSheetPaymentMode").requireView();
        awaitFirstRow(sheet, R.id.titleTv, 2).performClick();

        OfflinePaymentActivity pay = next(OfflinePaymentActivity.class);
        View form = pay.findViewById(R.id.main);
        assertEquals("Pay Paisa Kamao by UPI", text(form, R.id.accountNameTxt));
        assertEquals("paisakamao@upi", text(form, R.id.accountIdTxt));
        // The returned path is the file the media store named; the form shows only its file name
        // in the slip field.
        Path proof = pick(pay, "proof.png", new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        assertEquals(proof.getFileName().toString(), text(form, R.id.slipEdt));
        type(pay, R.id.amountEdt, "200");
        type(pay, R.id.transactionEdt, "UPI998877");
        click(pay, R.id.submitBtn);
        awaitToast("Deposit request submitted, it will be added after verification");
        // A successful submit finishes the screen as well as raising the toast.
        assertTrue(pay.isFinishing());

        // Going back to the wallet reloads it, and the new deposit is the first of 6 items, with a
        // pending status.
        View row = awaitFirstRow(walletTab(main), R.id.remarkTv, 6);
        assertEquals("Deposit via UPI (UPI998877)", remark(row));
        assertEquals(text(R.string.payment_pending), text(row, R.id.statusTv));
    }

    @Test
    public void depositChecksRunInOrderAndTheUploadNeedsAPickedFile() throws Exception {
        // This screen is built alone, without sign-in, to check the form's refusals, which it
        // writes to remarkTv.
        OfflinePaymentActivity pay = Robolectric.buildActivity(OfflinePaymentActivity.class).setup().get();
        // The amount is checked first: the empty transaction id is never reached here. The limits
        // come back formatted with the rupee sign and a thousands comma.
        assertEquals("The minimum deposit amount is ₹50", depositRemark(pay, "10", ""));
        assertEquals("The maximum deposit amount is ₹5,000", depositRemark(pay, "6000", ""));
        assertEquals(text(R.string.attach_payment_screenshot), depositRemark(pay, "200", "UPI998877"));
        // A typed slip name passes the form check even though no image was picked.
        type(pay, R.id.slipEdt, "proof.png");
        // Once the slip passes, a transaction id with a space in it is refused.
        assertEquals(text(R.string.enter_valid_transaction), depositRemark(pay, "200", "UPI 98877"));

        // The form's checks pass, but without a picked image the upload is refused by toast, and
        // the screen stays open.
        depositRemark(pay, "200", "UPI998877");
        assertEquals(text(R.string.no_image_selected), ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isFinishing());

        // An image gone from the store by the time it is picked leaves the slip as it was.
        click(pay, R.id.uploadTxt);
        Intent request = shadowOf(pay).getNextStartedActivity();
        // The row is inserted and then deleted, so the Uri is well formed but no longer points to
        // an image.
        Uri gone = pay.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        pay.getContentResolver().delete(gone, null, null);
        shadowOf(pay).receiveResult(request, Activity.RESULT_OK, new Intent().setData(gone));
        assertEquals("proof.png", text(pay.findViewById(R.id.main), R.id.slipEdt));
    }

    @Test
    public void withdrawLowersTheWinningBalance() throws Exception {
        MainActivity main = signIn("rahul", "rahul123");
        walletTab(main).findViewById(R.id.withdrawTxt).performClick();
        WithdrawActivity withdraw = next(WithdrawActivity.class);
        assertEquals("₹300", text(withdraw.findViewById(R.id.main), R.id.withdrawAmtTxt));
        // The PhonePe choice and the number make up the row's remark, "Withdraw to PhonePe
        // 9000000001".
        click(withdraw, R.id.phonePeRb);
        type(withdraw, R.id.nameEdt, "Rahul Sharma");
        type(withdraw, R.id.numberEt, "9000000001");
        type(withdraw, R.id.amountEt, "120");
        click(withdraw, R.id.submitBt);
        awaitToast("Withdraw request submitted");
        assertTrue(withdraw.isFinishing());

        View wallet = walletTab(main);
        assertEquals("Withdraw to PhonePe 9000000001", remark(awaitFirstRow(wallet, R.id.remarkTv, 6)));
        // The balance may change after the row shows, so it is polled: 300 minus 120 gives ₹180.
        await(() -> {
            advance(100);
            return "₹180".equals(text(wallet, R.id.withdrawAmtTxt));
        });
    }

    @Test
    public void withdrawOverTheWinningBalanceIsRefused() throws Exception {
        // With no sign-in, the winning balance is set directly in the static field that the check
        // reads. A request of 400 over 300 is refused in remarkTv.
        AppConstant.Wallet.wonCoin = 300;
        WithdrawActivity withdraw = Robolectric.buildActivity(WithdrawActivity.class).setup().get();
        type(withdraw, R.id.nameEdt, "Rahul Sharma");
        type(withdraw, R.id.numberEt, "9000000001");
        type(withdraw, R.id.amountEt, "400");
        click(withdraw, R.id.submitBt);
        assertEquals(text(R.string.no_enough_amount), text(withdraw.findViewById(R.id.main), R.id.remarkTv));
        assertFalse(withdraw.isFinishing());
    }

    @Test
    public void historyListsAllTransactionsPageByPage() throws Exception {
        MainActivity main = signIn("rahul", "rahul123");
        for (int i = 0; i < 7; i++) {
            // Seven withdrawals of 1 are added before the screen opens, to carry the history past
            // one page of 10.
            ApiPaisaKamao.getApiService().postWithdraw(AppConstant.PURCHASE_KEY, "1", "Rahul", "9000000001", 1, "Paytm").execute();
        }
        walletTab(main).findViewById(R.id.viewAllTxt).performClick();
        TransactionActivity history = next(TransactionActivity.class);
        View list = history.findViewById(R.id.main);
        // The first page's 10 rows all show, so the last row in view asks for page 2: 11 rows
        // and the end marker.
        assertEquals("Withdraw to Paytm 9000000001", remark(awaitFirstRow(list, R.id.remarkTv, 12)));
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        // Position 10 is the 11th row, the first from page 2; scrolling and then a layout make its
        // holder exist.
        rv.scrollToPosition(10);
        layout(rv);
        assertEquals("Deposit via UPI", remark(rv.findViewHolderForAdapterPosition(10).itemView));
    }

    /** Shows the wallet tab afresh, as a user going back to it does. */
    private static View walletTab(MainActivity main) {
        BottomNavigationView nav = main.findViewById(R.id.bottomNavigationView);
        // Home is selected first, so the wallet selection is a real change and not a reselect of
        // the current item. That change makes the tab show afresh.
        nav.setSelectedItemId(R.id.navigation_home);
        nav.setSelectedItemId(R.id.navigation_wallet);
        idle();
        // The fragment in mainContainer is now the wallet's.
        return main.getSupportFragmentManager().findFragmentById(R.id.mainContainer).requireView();
    }

    /** Waits until the list under root holds count items and a real first row, and returns it. */
    private static View awaitFirstRow(View root, int rowViewId, int count) throws InterruptedException {
        RecyclerView rv = root.findViewById(R.id.recyclerView);
        View[] first = new View[1];
        await(() -> {
            advance(100);
            layout(rv);
            // A holder at position 0 must exist and hold rowViewId, and the adapter's count must
            // equal count exactly. Anything else keeps the loop polling in 100 ms steps.
            RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(0);
            first[0] = holder == null ? null : holder.itemView;
            return first[0] != null && first[0].findViewById(rowViewId) != null
                    && rv.getAdapter().getItemCount() == count;
        });
        return first[0];
    }

    private static void layout(RecyclerView rv) {
        // Layout is forced at a fixed 1080 by 2000 px, so the list binds its visible rows without
        // waiting for a frame.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 2000);
    }

    /** Answers the gallery pick as the phone does: a new image in the media store, by its Uri. */
    private static Path pick(Activity pay, String name, byte[] image) throws Exception {
        click(pay, R.id.uploadTxt);
        Intent request = shadowOf(pay).getNextStartedActivity();
        // The upload tap must start an ACTION_PICK request, which is then answered by hand.
        assertEquals(Intent.ACTION_PICK, request.getAction());
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        row.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri uri = pay.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        // The store names the file; the image is written there as the camera or a download would.
        Path path;
        // The DATA column gives the path the store chose; try-with-resources closes the cursor.
        try (Cursor file = pay.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            file.moveToFirst();
            path = Paths.get(file.getString(0));
            // The store's folder may not exist on disk yet, so it is created before the write.
            Files.createDirectories(path.getParent());
            Files.write(path, image);
        }
        // The result carries the image's Uri the way a gallery returns it, and the idle lets the
        // screen handle the result.
        shadowOf(pay).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
        return path;
    }

    private static String depositRemark(Activity pay, String amount, String transactionId) {
        type(pay, R.id.amountEdt, amount);
        type(pay, R.id.transactionEdt, transactionId);
        click(pay, R.id.submitBtn);
        // The remark is read straight after the tap, so only refusals made without waiting for the
        // server show here.
        return text(pay.findViewById(R.id.main), R.id.remarkTv);
    }

    private static String remark(View row) {
        return text(row, R.id.remarkTv);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
