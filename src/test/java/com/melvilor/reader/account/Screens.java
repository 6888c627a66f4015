package com.melvilor.reader.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.melvilor.reader.R;
import com.melvilor.reader.TestSupport;
import com.melvilor.reader.activity.MainActivity;
import com.melvilor.reader.activity.SplashActivity;
import com.melvilor.reader.app.App;
import com.melvilor.reader.constant.AppConstants;
import com.melvilor.reader.module.mine.view.MineFragment;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Driving the account screens the way a user does (typing, clicking real views). */
final class Screens {
    private Screens() {
    }

    /** Puts back the settings queryInitConfig writes (static, they outlive a test). */
    static void resetConfig() {
        // These are the values from before any config load. Tests that read AppConstants depend on
        // this reset running first.
        AppConstants.READ_NEED_TIME = 30;
        AppConstants.READ_FREQUENCY = 1;
        AppConstants.FAQ_URL = "";
        AppConstants.REWARD_RULE_URL = "";
        AppConstants.USER_AGREEMENT_URL = "";
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Lets the work the click queued on the main thread run, so the caller sees the screen
        // after the click.
        TestSupport.settle(0);
    }

    /** Waits until the code button (id) counts down: the app got the server's answer that the code was sent. */
    static void waitForCountdown(Activity a, int id) {
        // Only a label such as 00:59 matches. A countdown from ten minutes or more would never
        // match, and this would wait until it times out.
        TestSupport.waitFor(() -> TestSupport.text(a, id).matches("0\\d:\\d\\d"));
    }

    /** Clicks the row of My page's menu that shows title (scrolled into view as a user would). */
    static void menu(MainActivity main, String title) {
        // The click happens in every MineFragment found. If none is attached, nothing is clicked
        // and nothing fails.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) {
                RecyclerView rv = (RecyclerView) f.getView().findViewById(R.id.rv);
                // Scrolls to the last row first, so rows near the end are attached to the list and
                // can be found.
                rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
                // Runs the main looper's clock 100 ms forward so the scroll's layout happens.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                View row = TestSupport.find(rv, title);
                // find can return a view nested inside a row. This climbs to the list's direct
                // child, the item view a user taps.
                while (row.getParent() != rv) {
                    row = (View) row.getParent();
                }
                row.performClick();
                TestSupport.settle(0);
            }
        }
    }

    /** Clicks a button of the alert dialog shown last. */
    static void answerDialog(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails here rather than clicking a dialog that is gone or is not an AlertDialog.
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
        ((AlertDialog) dialog).getButton(which).performClick();
        TestSupport.settle(0);
    }

    static void confirmDialog() {
        answerDialog(DialogInterface.BUTTON_NEGATIVE);
    }

    /** A new start of the app: the screens and App's memory are gone, the launcher reads the saved account. */
    static MainActivity restart() {
        // App's memory is cleared only after exitApp, so the splash screen can learn the account
        // only from what was saved.
        App.getInstance().exitApp();
        App.getInstance().setLoggedIn(false);
        App.getInstance().setPhone(null);
        App.setAccessToken(null);
        return (MainActivity) TestSupport.startApp(SplashActivity.class);
    }
}
