/*
 * Base for end-to-end Robolectric tests. The first @Before starts one BackendServer for the whole
 * JVM and points the app's base-URL property at it. Later runs only reset the server's data, and
 * every test clears two process-wide singletons. Helpers type and click by view id, run the main
 * looper, and poll with await until network replies make a condition true; those replies reach the
 * main looper through ApiPaisaKamao's callback executor. The usual order is launch or signIn, then
 * type and click, then next or started to bring up the screen the app asked for.
 */
package com.calveren.paisakamao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calveren.paisakamao.activity.MainActivity;
import com.calveren.paisakamao.helper.Preferences;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.AppHost;
import stubs.BackendServer;

/**
 * Runs the app from its launcher under Robolectric against the backend stand-in, which is
 * restored to its seed data before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * Static, so one server serves every test of every subclass in the JVM.
     */
    private static BackendServer server;

    @Before
    public void resetBackendAndSession() throws Exception {
        if (server == null) {
            server = BackendServer.start(Paths.get("stubs/seed.json"));
            // Must be set before the app first calls ApiPaisaKamao.getApiService, which reads the
            // property once and caches the service. Later tests reuse both this server and the
            // property.
            System.setProperty("paisakamao.base_url", server.baseUrl());
        } else {
            // Restores the seed data, so records changed by one test do not leak into the next.
            server.reset();
        }
        // Preferences keeps the first context it saw; each test has a new application.
        Field instance = Preferences.class.getDeclaredField("instance");
        // Both fields are private statics, so reflection is the only way to clear them.
        instance.setAccessible(true);
        // The field is static, so the target argument is null.
        instance.set(null, null);
        // LocalBroadcastManager is process-wide too: drop the receivers of earlier tests' screens.
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
    }

    /** Starts the app as a phone does: the manifest's providers, then the launcher activity. */
    protected Activity launch() throws Exception {
        return AppHost.start().get();
    }

    /** Signs in from the launcher with the given account and returns the main screen. */
    protected MainActivity signIn(String username, String password) throws Exception {
        // Starts from the sign-in screen, since launch brings up the launcher activity.
        Activity login = launch();
        type(login, R.id.editTextEmail, username);
        type(login, R.id.editTextPassword, password);
        click(login, R.id.cirLoginButton);
        // Polls until the app asks to start an activity. A rejected login fails here after the
        // 30-second limit of await, and a different screen fails the class check.
        MainActivity main = next(MainActivity.class);
        // Runs the work MainActivity posted while it was being set up, so callers can assert
        // straight away.
        idle();
        return main;
    }

    protected static void type(Activity activity, int id, String text) {
        EditText edit = activity.findViewById(id);
        edit.setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // Fails with a clear message on a wrong id instead of a NullPointerException.
        assertNotNull(view);
        view.performClick();
        // Runs the work the click posted, so an intent it started is already recorded when the
        // call returns.
        idle();
    }

    /** Runs what the main looper holds now, including posted delays up to the present. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass on the main looper, running the delays the code posts. */
    protected static void advance(long millis) {
        // Moves the paused looper's clock forward. For example, work posted with a 250 ms delay
        // runs once advance(250) is called.
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    /** Waits for network answers, delivered on the main looper, until the condition holds. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // Uses the wall clock, not the looper clock, because replies come from real threads of the
        // HTTP client and the server.
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end) {
            // Idles before every check so that callbacks posted since the last pass run first.
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Gives the network threads time to post their replies.
            Thread.sleep(20);
        }
        fail("condition not met in time");
    }

    /** The next activity the app started: checks its class and brings it up as the system would. */
    protected static <T extends Activity> T next(Class<T> type) throws InterruptedException {
        return started(type).get();
    }

    /** As next, with the controller that takes the activity on through its lifecycle. */
    protected static <T extends Activity> ActivityController<T> started(Class<T> type) throws InterruptedException {
        // A one-element array, because the lambda cannot assign a local variable and the intent it
        // finds is needed after await returns.
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each call consumes one start.
        // await stops at the first non-null result.
        await(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // Checks only the target class; the intent's extras reach buildActivity unchanged.
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        // setup runs create, start, postCreate, resume and visible in order.
        return Robolectric.buildActivity(type, started[0]).setup();
    }

    /** Runs the steps while the stand-in holds back its answers, as a slow network would. */
    protected static void beforeAnyAnswer(Steps steps) throws Exception {
        // The steps must not wait for a reply: the server answers only after this lock is
        // released, so an await inside the steps would fail after 30 seconds.
        synchronized (server) {
            steps.run();
        }
    }

    protected interface Steps {
        void run() throws Exception;
    }

    /** Waits until a toast with this text shows. */
    protected static void awaitToast(String text) throws InterruptedException {
        // showedToast matches any toast shown so far in the test, including one shown before this
        // call.
        await(() -> ShadowToast.showedToast(text));
    }

    /** Another player's join, posted to the stand-in as that player's phone would send it; returns the answer. */
    protected static String joinAsAnotherPhone(String form) throws Exception {
        // Built from the same property the app uses, but it bypasses the app, so the server sees a
        // second client. The form is sent as given, so callers must URL-encode it.
        HttpURLConnection http = (HttpURLConnection) new URL(System.getProperty("paisakamao.base_url")
                + "optimized_api/post_join_contest").openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = http.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // Any status other than 200 fails here before the body is read.
        assertEquals(200, http.getResponseCode());
        try (java.io.InputStream in = http.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    protected static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    protected static FragmentActivity activity(Activity activity) {
        // Gives access to the support fragment manager. It throws ClassCastException if the screen
        // is not a FragmentActivity.
        return (FragmentActivity) activity;
    }
}
