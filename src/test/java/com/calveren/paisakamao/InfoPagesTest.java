/*
 * Checks that drawer and profile rows open WebviewActivity with the right toolbar title and load
 * the server's HTML as text/html through loadDataWithBaseURL. It also checks that the contact row
 * starts a mailto SENDTO only when some activity can take one, that an unknown page key sets the
 * title but loads nothing, and that with no network a toast shows and no dialog is left behind.
 * Page checks poll the shadow WebView until the HTML arrives.
 */
package com.calveren.paisakamao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.calveren.paisakamao.activity.MainActivity;
import com.calveren.paisakamao.activity.SettingActivity;
import com.calveren.paisakamao.activity.WebviewActivity;
import com.calveren.paisakamao.helper.AppConstant;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class InfoPagesTest extends AppTestCase {

    @Test
    public void drawerAndProfileRowsLoadTheirPages() throws Exception {
        MainActivity main = signIn("rahul", "rahul123");
        drawerRow(main, R.id.faqLyt);
        // Only the start of the HTML is compared, so the seeded page may continue past this
        // prefix.
        assertPage(R.string.menu_faq, "<h3>FAQ</h3><p><b>How do I play Skill Color?</b>");

        // profile selects the bottom tab and waits for SettingActivity. The rows below are clicked
        // on that screen, and each click starts a new WebviewActivity that assertPage reads.
        Activity profile = profile(main);
        click(profile, R.id.aboutLyt);
        assertPage(R.string.menu_about_us, "<h3>About us</h3>");
        click(profile, R.id.termsLyt);
        assertPage(R.string.menu_terms, "<h3>Terms and conditions</h3>");
        click(profile, R.id.policiesLyt);
        assertPage(R.string.menu_policy, "<h3>Privacy policy</h3>");
    }

    @Test
    public void contactOpensTheMailAppOnlyWhenOneIsInstalled() throws Exception {
        MainActivity main = signIn("rahul", "rahul123");
        drawerRow(main, R.id.contactLyt);
        // With no app registered for mailto, the drawer row starts nothing. The profile row is
        // then tried with a handler present, so both entry points are covered.
        assertNull(started());

        ComponentName mailApp = new ComponentName("mail.app", "mail.app.ComposeActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        // CATEGORY_DEFAULT is required for an implicit start to resolve to this activity; without
        // it the lookup still finds nothing.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("mailto");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(mailApp);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(mailApp, filter);
        click(profile(main), R.id.contactLyt);
        Intent mail = started();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The whole data URI is compared, so any extra part such as a subject would make this
        // fail.
        assertEquals("mailto:" + AppConstant.Support.EMAIL, mail.getDataString());
    }

    @Test
    public void unknownPageKeyLoadsNothing() throws Exception {
        // Starts the app first, so its providers are in place before the page is built directly.
        launch();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class)
                .putExtra("PAGE_KEY", "Refund policy");
        WebviewActivity page = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
        // A key that matches no page still becomes the title, shown exactly as given.
        assertEquals("Refund policy", ((Toolbar) page.findViewById(R.id.toolbar)).getTitle().toString());
        // A fixed wait, because there is no event to await for a request that should never be
        // made. A reply arriving later than 500 ms would go unnoticed.
        Thread.sleep(500); // time for an answer of the stand-in, had a page been asked for
        idle();
        // Null means loadDataWithBaseURL was never called on this WebView.
        assertNull(webView(page).getLastLoadDataWithBaseURL());
    }

    @Test
    public void withNoNetworkThePageShowsTheToastAndLoadsNothing() throws Exception {
        MainActivity main = signIn("rahul", "rahul123");
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // From now on getActiveNetworkInfo returns null for this test.
        shadowOf(cm).setActiveNetworkInfo(null);
        drawerRow(main, R.id.faqLyt);
        WebviewActivity page = next(WebviewActivity.class);
        assertEquals(text(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        assertNull(webView(page).getLastLoadDataWithBaseURL());
        // The progress dialog shown and hidden in the same pass is gone.
        assertNull(page.getSupportFragmentManager().findFragmentByTag("ProgressDialogFragment"));
    }

    private static void drawerRow(MainActivity main, int row) {
        Fragment drawer = main.getSupportFragmentManager().findFragmentById(R.id.drawerFragmentContainer);
        // requireView throws IllegalStateException if the drawer fragment has no view yet.
        drawer.requireView().findViewById(row).performClick();
        // Runs work the row posts with a delay of up to 250 ms. A longer delay would leave the
        // following next call waiting until await times out.
        advance(250);
    }

    private static Activity profile(MainActivity main) throws Exception {
        ((BottomNavigationView) main.findViewById(R.id.bottomNavigationView))
                .setSelectedItemId(R.id.navigation_profile);
        return next(SettingActivity.class);
    }

    private static void assertPage(int title, String html) throws Exception {
        WebviewActivity page = next(WebviewActivity.class);
        assertEquals(text(title), ((Toolbar) page.findViewById(R.id.toolbar)).getTitle().toString());
        ShadowWebView web = webView(page);
        // Polls because the page HTML comes from the server; it fails after 30 seconds if nothing
        // is ever loaded.
        await(() -> web.getLastLoadDataWithBaseURL() != null);
        assertTrue(web.getLastLoadDataWithBaseURL().data.startsWith(html));
        assertEquals("text/html", web.getLastLoadDataWithBaseURL().mimeType);
    }

    private static ShadowWebView webView(WebviewActivity page) {
        return shadowOf((WebView) page.findViewById(R.id.webView));
    }

    private static Intent started() {
        // Returns null when no start is pending, which the contact test relies on, and removes the
        // intent it returns.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
