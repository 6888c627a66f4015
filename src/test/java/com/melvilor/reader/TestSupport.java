package com.melvilor.reader;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melvilor.reader.activity.LoginActivity;
import com.melvilor.reader.activity.MainActivity;
import com.melvilor.reader.activity.SplashActivity;
import com.melvilor.reader.app.App;
import com.melvilor.reader.stub.StubServer;
import com.melvilor.reader.util.HttpHelper;
import com.melvilor.reader.util.Md5Utils;
import com.squareup.okhttp.Dispatcher;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test helpers: the stand-in server, waiting for the app's background requests, starting screens. */
public final class TestSupport {
    /** The account the logged-in starts use. */
    public static final String PHONE = "13800138000";
    public static final String PASSWORD = "secret1";
    /**
     * There is one server for the whole JVM. Tests call reset() on it in their setup instead of
     * starting another.
     */
    private static StubServer server;

    private TestSupport() {
    }

    /** The one stand-in server of this JVM, with the app's address settings pointed at it. */
    public static synchronized StubServer server() throws Exception {
        // The server is only pointed at on first start. A test that changes the reader.server
        // property must call pointAppAtMe() itself afterwards, because later calls here do not
        // repoint it.
        if (server == null) {
            server = StubServer.start();
            server.pointAppAtMe();
        }
        return server;
    }

    /** Runs the main looper until the condition holds (requests run on OkHttp's threads). */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is 10 s. The condition is checked before the deadline, so a condition that
        // turns true in the last round still passes.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idle first, so callbacks that requests posted to the main thread have run before the
            // condition is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                // Idling does not wait for OkHttp's threads. This short sleep gives them time to
                // answer.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets background requests finish for a while, running what they post to the main thread. */
    public static void settle(long millis) {
        // With millis 0 the loop never runs, and only the final idle happens. Tests use settle(0)
        // to run what a click posted.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // This final idle runs whatever was posted during the last sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() drives create, start, resume and visible. The idle then runs what those steps
        // posted.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** The next activity the app started, started for real (as Android would). */
    public static Activity followStarted(Activity from) {
        // An intent started from the application context is recorded on the application, not on
        // the activity. Returns null when neither has one.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return next == null ? null : startIntent(next);
    }

    @SuppressWarnings("unchecked")
    private static Activity startIntent(Intent next) {
        try {
            // Only explicit intents work here. An intent without a component fails on
            // getComponent().
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            return start(type, next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the launcher and follows it until it opens the next screen (MainActivity). */
    public static Activity startApp(Class<? extends Activity> launcher) {
        Activity splash = start(launcher);
        // getNextStartedActivity() removes the intent it returns, so it is kept in this array for
        // later. A lambda cannot assign a local variable, hence the array.
        final Intent[] intent = new Intent[1];
        waitFor(() -> (intent[0] = shadowOf(splash).getNextStartedActivity()) != null);
        // the config request started with the launcher answers while the splash is still shown
        settle(300);
        return startIntent(intent[0]);
    }

    /** A registered user (added unless the test did) whose phone and password LoginActivity saved earlier: the launcher logs it in. */
    public static MainActivity startLoggedIn(StubServer server) {
        // A user the test already added, possibly with another password, is left as it is.
        if (!server.hasUser(PHONE)) {
            server.addUser(PHONE, Md5Utils.md5(PASSWORD));
        }
        // The MD5 digest is stored, not the password itself. commit() writes synchronously, so the
        // launcher finds the values when it starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("MySelf", 0).edit()
                .putString("phone", PHONE).putString("password", Md5Utils.md5(PASSWORD)).commit();
        MainActivity main = (MainActivity) startApp(SplashActivity.class);
        assertTrue("the launcher logged in", App.getInstance().isLogin());
        // The full-version switch arrives with the config answer, which can come after the main
        // screen opens.
        waitFor(() -> App.getInstance().isFullVersion());
        return main;
    }

    /** Logs in on LoginActivity, as opened from the main screen's login banner. */
    public static void login(Activity main, String phone, String password) {
        main.findViewById(R.id.image_remind_go_to_login).performClick();
        // Runs what the click posted, so the login start is recorded before it is followed.
        settle(0);
        Activity login = followStarted(main);
        assertTrue(login instanceof LoginActivity);
        ((EditText) login.findViewById(R.id.et_login_phonenumber)).setText(phone);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        settle(0);
        // A successful login finishes the screen. A refused login leaves it open until the 10 s
        // timeout fails the test.
        waitFor(login::isFinishing);
    }

    /**
     * Run after each test: lets the app's requests in flight answer and runs what they post. A post that
     * lands while Robolectric sets up the next test runs before that test's Android is ready and fails it.
     */
    public static void awaitRequests() {
        // The wait needs both no running or queued calls and an idle main looper. A call can end
        // and still have a post pending.
        Dispatcher dispatcher = HttpHelper.getClient().getDispatcher();
        waitFor(() -> dispatcher.getRunningCallCount() + dispatcher.getQueuedCallCount() == 0
                && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** How many requests the server got whose "METHOD /path?query" contains part. */
    public static int count(StubServer server, String part) {
        int n = 0;
        for (String r : server.requests()) {
            // Each request counts once, however often part occurs in it.
            n += r.contains(part) ? 1 : 0;
        }
        return n;
    }

    public static String lastToast() {
        CharSequence text = ShadowToast.getTextOfLatestToast();
        return text == null ? null : text.toString();
    }

    /** The latest toast's text when it is a CustomToast (the app's banner toast), else null. */
    public static String customToast() {
        Toast t = ShadowToast.getLatestToast();
        // Gives null for no toast, a toast without a view, or a view without the custom label.
        View label = t == null || t.getView() == null ? null : t.getView().findViewById(R.id.txt_custom_toast);
        return label instanceof TextView ? ((TextView) label).getText().toString() : null;
    }

    /** The latest toast's text, plain or CustomToast. */
    public static String toast() {
        String custom = customToast();
        return custom != null ? custom : lastToast();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Whether a visible view under root shows exactly this text. */
    public static boolean shows(View root, String text) {
        return find(root, text) != null;
    }

    /** The visible view under root showing exactly text, or null. */
    public static View find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Exact match only. A text that merely contains the given text does not count.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Depth first in child order. The first match wins.
                View v = find(group.getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }
}
