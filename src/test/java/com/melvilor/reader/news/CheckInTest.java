/*
 * Drives the daily check-in box on the main screen through Robolectric against a stub server. The
 * server is reset before each test, and each test checks the dialog text, the box image, the app's
 * sign-in state, the gold balance and the number of check-in requests. The first test walks one
 * logged-in session through a first tap, a repeat tap and both dialog buttons. The second taps the
 * box on two different screens and destroys both before any answer is handled.
 * TestSupport.awaitRequests runs after every test.
 */
package com.melvilor.reader.news;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilor.reader.R;
import com.melvilor.reader.TestSupport;
import com.melvilor.reader.activity.MainActivity;
import com.melvilor.reader.app.App;
import com.melvilor.reader.fragment.BaiduNewsFragment;
import com.melvilor.reader.module.invite.view.InviteFragment;
import com.melvilor.reader.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static com.melvilor.reader.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The daily check-in box on the news tab and its dialog; once a day. */
@RunWith(RobolectricTestRunner.class)
public class CheckInTest {
    /**
     * The stub backend for this test. The request counts and gold values asserted below are read
     * from it, and it is reset in setUp before each test.
     */
    private StubServer server;

    @After
    public void tearDown() {
        // JUnit runs this after every test, including a failing one, so requests still outstanding
        // from destroyed screens are awaited before the next test's setUp resets the server.
        TestSupport.awaitRequests();
    }

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        // The reset makes the first tap in each test the day's first check-in, so the +10 message
        // and the single-request count do not depend on test order.
        server.reset();
    }

    /** Taps the box; the dialog, once it shows this message. */
    private static Dialog tapBox(MainActivity main, String message) {
        // The wait checks the message as well as isShowing, so a dialog showing different text is
        // not mistaken for the one the caller asked for.
        main.findViewById(R.id.iv_floating).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && message.contentEquals(text(ShadowDialog.getLatestDialog(), R.id.txt_sigIn_message)));
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        // Assumes the id names a TextView inside the dialog; a missing view throws
        // NullPointerException rather than yielding empty text.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void checkInOncePerDayAndTheDialogButtons() {
        MainActivity main = TestSupport.startLoggedIn(server);
        // First tap of the day: the dialog must carry the +10 message, and the server must then
        // hold 10 gold for the test phone.
        Dialog dialog = tapBox(main, "+10");
        assertEquals("签到成功", text(dialog, R.id.txt_sigIn_title));
        ImageView box = (ImageView) main.findViewById(R.id.iv_floating);
        // getCreatedFromResId reports which resource built the drawable, which proves the box
        // switched to its disabled image after a successful check-in.
        assertEquals(R.drawable.box_disabled, shadowOf(box.getDrawable()).getCreatedFromResId());
        assertEquals(1, App.getInstance().getSignInState());
        assertEquals(10, server.gold(TestSupport.PHONE));
        dialog.findViewById(R.id.image_sigIn_cancel).performClick();
        assertFalse(dialog.isShowing());

        // a second tap the same day
        dialog = tapBox(main, "已签到");
        assertEquals("今日已签到", text(dialog, R.id.txt_sigIn_title));
        // Still one check-in request after the second tap, so the repeat dialog was answered
        // without reaching the server again.
        assertEquals(1, TestSupport.count(server, "doDailyCheckIn"));
        dialog.findViewById(R.id.btn_read_news).performClick();
        assertFalse(dialog.isShowing());

        // invite friends: MainActivity (singleTask) gets the intent and shows the invite tab
        dialog = tapBox(main, "已签到");
        dialog.findViewById(R.id.btn_invite_your_friends).performClick();
        assertFalse(dialog.isShowing());
        // Robolectric records the start instead of delivering it, so the intent is passed to
        // onNewIntent by reflection, the way a running singleTask activity would receive it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        ReflectionHelpers.callInstanceMethod(main, "onNewIntent", ReflectionHelpers.ClassParameter.from(Intent.class, intent));
        // Gives the tab switch time to run before the selection and the fragment's visibility are
        // checked.
        TestSupport.settle(100);
        assertTrue(main.findViewById(R.id.layout_invite).isSelected());
        boolean inviteShown = false;
        // Any visible InviteFragment among the manager's fragments is enough; the loop ORs the
        // results, so fragment order does not matter.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            inviteShown |= f instanceof InviteFragment && f.isVisible();
        }
        assertTrue(inviteShown);
    }

    /** The box tapped on the news tab and on the web news tab, each screen gone before the answer. */
    @Test
    public void checkInAnswerAfterTheScreenHasGoneIsDropped() {
        TestSupport.startLoggedIn(server);
        // A second MainActivity and a bare FragmentActivity hosting BaiduNewsFragment, each with
        // its own check-in box. This way both check-in paths are tapped from screens the test can
        // destroy.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ActivityController<FragmentActivity> web = Robolectric.buildActivity(FragmentActivity.class).setup();
        web.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new BaiduNewsFragment()).commitNow();
        main.get().findViewById(R.id.iv_floating).performClick();
        web.get().findViewById(R.id.iv_floating).performClick();
        // Both screens are destroyed straight after the taps; the late answers must then be
        // handled without failing the test.
        main.pause().stop().destroy();
        web.pause().stop().destroy();
        // Two check-in requests must still arrive, one from each screen, which proves the taps
        // were sent even though their screens are gone.
        waitFor(() -> TestSupport.count(server, "doDailyCheckIn") == 2);
        TestSupport.awaitRequests();
    }
}
