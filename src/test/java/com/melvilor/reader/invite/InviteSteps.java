package com.melvilor.reader.invite;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.melvilor.reader.R;
import com.melvilor.reader.TestSupport;
import com.melvilor.reader.app.App;
import com.melvilor.reader.stub.StubServer;
import com.umeng.socialize.ShareAction;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** t8's steps for the invite jobs: the server, the invite tab, the share popup. */
final class InviteSteps {
    private InviteSteps() {
    }

    static StubServer freshServer() throws Exception {
        // Every test uses the same server, emptied and aimed at again. The share records are
        // static and would pile up across tests.
        StubServer server = TestSupport.server();
        server.reset();
        server.pointAppAtMe();
        ShareAction.clearSharedRecords();
        return server;
    }

    /** Waits while letting the main looper's clock run (frames, layout of the lists). */
    static void until(BooleanSupplier condition) {
        TestSupport.waitFor(() -> {
            // Each check first runs the main looper 50 ms forward. Without that, a condition that
            // needs main-thread work would never turn true.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    static View inviteTab(Activity main) {
        main.findViewById(R.id.layout_invite).performClick();
        // iv_invite exists only once the invite fragment's view is attached.
        until(() -> main.findViewById(R.id.iv_invite) != null);
        return main.findViewById(R.id.rv_invite);
    }

    /** Logged in (saved account), on the invite tab, once the invite code has loaded. */
    static Activity inviteTabWithCode(StubServer server) {
        Activity main = TestSupport.startLoggedIn(server);
        inviteTab(main);
        until(() -> App.getInstance().getInviteCode() != null);
        return main;
    }

    /** The shown share popup's content, or null. */
    static View popup() {
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        for (String name : wm.getViewRootNames()) {
            View root = wm.getRootView(name);
            // The popup has its own window, so it is found among the window roots by its QQ entry.
            // A detached root is a popup already dismissed.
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
        // Waits for the popup to close, so the next popup() call cannot find this one.
        until(() -> popup() == null);
    }
}
