package com.melvilor.reader.invite;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;
import android.widget.Toast;

import com.melvilor.reader.R;
import com.melvilor.reader.TestSupport;
import com.melvilor.reader.activity.SplashActivity;
import com.melvilor.reader.app.App;
import com.melvilor.reader.stub.StubServer;
import com.melvilor.reader.util.Md5Utils;
import com.umeng.socialize.ShareAction;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** t8's steps for the invite jobs: starts, the invite tab, the share popup, toasts. */
final class InviteSteps {
    static final String PHONE = "13812345678";
    static final String PASSWORD = "secret1";

    private InviteSteps() {
    }

    static StubServer freshServer() throws Exception {
        StubServer server = TestSupport.server();
        server.reset();
        server.pointAppAtMe();
        ShareAction.clearSharedRecords();
        return server;
    }

    /** Waits while letting the main looper's clock run (frames, layout of the lists). */
    static void until(BooleanSupplier condition) {
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    /** A restart with a saved account (the stores LoginActivity writes): the launcher logs in again. */
    static Activity startLoggedIn(StubServer server) {
        server.addUser(PHONE, Md5Utils.md5(PASSWORD));
        SharedPreferences.Editor e = RuntimeEnvironment.getApplication().getSharedPreferences("MySelf", 0).edit();
        e.putString("phone", PHONE).putString("password", PASSWORD).commit();
        Activity main = TestSupport.startApp(SplashActivity.class);
        until(() -> App.getInstance().isLogin());
        return main;
    }

    static View inviteTab(Activity main) {
        main.findViewById(R.id.layout_invite).performClick();
        until(() -> main.findViewById(R.id.iv_invite) != null);
        return main.findViewById(R.id.rv_invite);
    }

    /** The shown share popup's content, or null. */
    static View popup() {
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        for (String name : wm.getViewRootNames()) {
            View root = wm.getRootView(name);
            if (root != null && root.findViewById(R.id.ll_qq) != null && root.isAttachedToWindow()) {
                return root;
            }
        }
        return null;
    }

    /** Opens the share popup from the invite button and clicks one of its entries. */
    static void shareVia(Activity main, int entry) {
        main.findViewById(R.id.iv_invite).performClick();
        until(() -> popup() != null);
        popup().findViewById(entry).performClick();
        until(() -> popup() == null);
    }

    static int requests(StubServer server, String part) {
        int n = 0;
        for (String r : server.requests()) {
            if (r.contains(part)) n++;
        }
        return n;
    }

    /** Whether the latest toast is a CustomToast (the app's banner toast) with this text. */
    static boolean banner(String text) {
        Toast latest = ShadowToast.getLatestToast();
        View view = latest == null ? null : latest.getView();
        View label = view == null ? null : view.findViewById(R.id.txt_custom_toast);
        return label instanceof TextView && text.contentEquals(((TextView) label).getText());
    }
}
