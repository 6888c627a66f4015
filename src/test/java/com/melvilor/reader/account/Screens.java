package com.melvilor.reader.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.melvilor.reader.R;
import com.melvilor.reader.TestSupport;
import com.melvilor.reader.activity.LoginActivity;
import com.melvilor.reader.activity.MainActivity;
import com.melvilor.reader.activity.SplashActivity;
import com.melvilor.reader.app.App;
import com.melvilor.reader.constant.AppConstants;
import com.melvilor.reader.module.mine.view.MineFragment;
import com.melvilor.reader.stub.StubServer;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Driving the account screens the way a user does (typing, clicking real views). */
final class Screens {
    private Screens() {
    }

    /** Puts back the settings queryInitConfig writes (static, they outlive a test). */
    static void resetConfig() {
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
        TestSupport.settle(0);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits until the code button (id) counts down: the app got the server's answer that the code was sent. */
    static void waitForCountdown(Activity a, int id) {
        TestSupport.waitFor(() -> text(a, id).matches("0\\d:\\d\\d"));
    }

    /** The visible view under root showing exactly text, or null. */
    static View find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** Clicks the row of My page's menu that shows title (scrolled into view as a user would). */
    static void menu(MainActivity main, String title) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) {
                RecyclerView rv = (RecyclerView) f.getView().findViewById(R.id.rv);
                rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                View row = find(rv, title);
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
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
        ((AlertDialog) dialog).getButton(which).performClick();
        TestSupport.settle(0);
    }

    static void confirmDialog() {
        answerDialog(DialogInterface.BUTTON_NEGATIVE);
    }

    /** Logs in on LoginActivity, as opened from the main screen's login banner. */
    static void login(Activity main, String phone, String password) {
        click(main, R.id.image_remind_go_to_login);
        Activity login = TestSupport.followStarted(main);
        assertTrue(login instanceof LoginActivity);
        type(login, R.id.et_login_phonenumber, phone);
        type(login, R.id.et_login_password, password);
        click(login, R.id.btn_login);
        TestSupport.waitFor(login::isFinishing);
    }

    /** A new start of the app: the screens are gone, App reads its saved state again, the launcher runs. */
    static MainActivity restart() {
        App.getInstance().exitApp();
        App.getInstance().onCreate();
        return (MainActivity) TestSupport.startApp(SplashActivity.class);
    }

    static long count(StubServer server, String request) {
        List<String> all = server.requests();
        return all.stream().filter(r -> r.startsWith(request)).count();
    }
}
