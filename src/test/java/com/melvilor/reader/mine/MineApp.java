package com.melvilor.reader.mine;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import com.melvilor.reader.R;
import com.melvilor.reader.TestSupport;
import com.melvilor.reader.activity.MainActivity;
import com.melvilor.reader.stub.StubServer;
import com.melvilor.reader.module.mine.view.MineFragment;
import com.melvilor.reader.util.Md5Utils;

import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** t7's helpers: the mine tab, rows of a list, a friend invited. */
final class MineApp {
    private MineApp() {
    }

    /** Robolectric keeps classes between tests: ButterKnife's click debouncer starts enabled, as in a new process. */
    static void freshProcess() {
        // A test that ended right after a tap can leave the debouncer off, and then the next
        // test's first tap would be ignored.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
    }

    /** Taps the mine tab; the My page's view. */
    static View mineTab(MainActivity main) {
        main.findViewById(R.id.layout_mine).performClick();
        TestSupport.settle(100);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no mine page");
    }

    /** Taps a view (ButterKnife's listeners take the next tap once the main looper ran). */
    static void tap(View v) {
        v.performClick();
        // After a tap the debouncer ignores clicks until the main looper runs. These 20 ms let it
        // turn back on.
        TestSupport.settle(20);
    }

    /** The row of a list that shows this text, scrolled into view as a user would. */
    static View row(RecyclerView list, String text) {
        // The adapter can hold items before any child is attached, so this waits for the first
        // layout.
        TestSupport.waitFor(() -> list.getChildCount() > 0);
        for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
            // Only attached children can be searched, so each position is scrolled into view in
            // turn. A text on no row fails after the last position.
            list.scrollToPosition(p);
            TestSupport.settle(0);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (TestSupport.shows(list.getChildAt(i), text)) {
                    return list.getChildAt(i);
                }
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** A friend registers with the user's invite code (SMS code, then register), as the register screen does. */
    static void inviteFriend(StubServer server, String friend) throws Exception {
        // doSms comes first, as on the register screen, so doRegister finds an SMS code sent to
        // this phone.
        post(server, "doSms", "phoneNum=" + friend + "&msgCode=4321");
        // The password goes as its MD5, as the app sends it. The invite code is URL-encoded
        // because it sits in a form body.
        post(server, "doRegister", "phoneNum=" + friend + "&userPwd=" + Md5Utils.md5("x") + "&msgCode=4321&inviteCode="
                + URLEncoder.encode(server.inviteCode(TestSupport.PHONE), "UTF-8"));
    }

    private static void post(StubServer server, String name, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/reader-api/api/reader/" + name).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // Closing the stream ends the body before the answer is read.
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // Any answer without code 200 fails at once, so a refused registration never counts as a
        // friend invited.
        if (!new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"code\":200")) {
            throw new AssertionError(name + " refused");
        }
    }
}
