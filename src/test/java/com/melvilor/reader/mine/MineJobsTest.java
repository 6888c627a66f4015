/*
 * Robolectric tests that each run one job of the My page from the app's start, against the shared
 * stub server. setUp resets that server and re-enables ButterKnife's click debouncer, because
 * Robolectric keeps static state across tests. Each test seeds server state (gold, balance, a
 * registered user, invited friends), drives MainActivity's tabs and the screens they open, and
 * follows each newly started activity with TestSupport.followStarted. Private helpers route an
 * intent to the running singleTask MainActivity, tell whether a fragment type is visible, and
 * simulate a pull-to-refresh gesture.
 */
package com.melvilor.reader.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.test.platform.app.InstrumentationRegistry;

import com.melvilor.reader.R;
import com.melvilor.reader.TestSupport;
import com.melvilor.reader.activity.LoginActivity;
import com.melvilor.reader.activity.MainActivity;
import com.melvilor.reader.activity.SplashActivity;
import com.melvilor.reader.app.App;
import com.melvilor.reader.fragment.NewsFragment;
import com.melvilor.reader.module.invite.view.InviteFragment;
import com.melvilor.reader.module.mine.view.FeedbackActivity;
import com.melvilor.reader.module.mine.view.IncomeDetailActivity;
import com.melvilor.reader.module.mine.view.PayoutDetailActivity;
import com.melvilor.reader.stub.StubServer;
import com.melvilor.reader.util.Md5Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

import static com.melvilor.reader.TestSupport.PHONE;
import static com.melvilor.reader.TestSupport.text;
import static com.melvilor.reader.mine.MineApp.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One test per job of the My page, each from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class MineJobsTest {
    /**
     * Set in every setUp from TestSupport's shared instance, then reset.
     */
    private StubServer server;

    @After
    public void tearDown() {
        // Awaits requests still in flight, so they do not land on the server after the next test
        // has reset it.
        TestSupport.awaitRequests();
    }

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        server.reset();
        // Without this, a debouncer left disabled by an earlier test's tap would swallow this
        // test's first tap.
        MineApp.freshProcess();
    }

    @Test
    public void ownInfoOnMinePageAndToolbar() throws Exception {
        MainActivity main = TestSupport.startLoggedIn(server);
        // Seeded after the app started, so the figures below can only come from the My page's own
        // load when the tab is opened.
        server.addGold(PHONE, 1200);
        server.addBalance(PHONE, 12.35);
        MineApp.inviteFriend(server, "13900139000");
        View mine = MineApp.mineTab(main);
        // 2200 is the 1200 seeded plus the 1000 coins the server grants for the friend invited
        // above.
        TestSupport.waitFor(() -> text(mine, R.id.txt_user_coins).equals("2200"));
        assertEquals("12.35", text(mine, R.id.txt_user_money));
        // Today's invited-friend count is 1, for the single friend registered above.
        assertEquals("1", text(mine, R.id.txt_today_tudi));
        assertEquals(View.GONE, mine.findViewById(R.id.txt_touxiang_remind).getVisibility());

        // shown again after another tab: the server's new coins, and the toolbar's today coins
        server.addGold(PHONE, 50);
        main.findViewById(R.id.layout_news).performClick();
        TestSupport.waitFor(() -> text(main, R.id.txt_today_code).equals("+2250"));
        MineApp.mineTab(main);
        // The same fragment view is reused when the tab is shown again, so the earlier mine
        // reference still reads the updated text.
        TestSupport.waitFor(() -> text(mine, R.id.txt_user_coins).equals("2250"));

        main.findViewById(R.id.image_user_details_income).performClick();
        assertTrue(TestSupport.followStarted(main) instanceof IncomeDetailActivity);
    }

    @Test
    public void loggedOutMinePage() {
        // Starts from the splash screen with no saved login. The wait on the full-version flag
        // makes sure start-up has finished before anything is tapped.
        MainActivity main = (MainActivity) TestSupport.startApp(SplashActivity.class);
        TestSupport.waitFor(() -> App.getInstance().isFullVersion());
        main.findViewById(R.id.image_user_details_income).performClick();
        // An empty last toast and no started activity: while logged out, the toolbar's income icon
        // does nothing at all.
        assertEquals("", TestSupport.lastToast());
        assertNull(TestSupport.followStarted(main));

        View mine = MineApp.mineTab(main);
        // Each of these four entries must refuse with a please-log-in toast and open nothing. The
        // toast reset in each round makes every assertion check only its own tap.
        for (int id : new int[]{R.id.rl_money, R.id.ll_tasks, R.id.ll_income_detail, R.id.ll_payout}) {
            ShadowToast.reset();
            MineApp.tap(mine.findViewById(id));
            assertEquals("请先登录", TestSupport.lastToast());
            assertNull(TestSupport.followStarted(main));
        }
        ShadowToast.reset();
        // The feedback row sits in the page's list; row() scrolls until it finds it. It refuses in
        // the same way.
        row((RecyclerView) mine.findViewById(R.id.rv), "建议反馈").performClick();
        assertEquals("请先登录", TestSupport.lastToast());
        assertTrue(TestSupport.shows(mine, "点击头像登录"));
        // Tapping the avatar is the one route to the login screen from this page.
        mine.findViewById(R.id.iv_touxiang).performClick();
        assertTrue(TestSupport.followStarted(main) instanceof LoginActivity);
    }

    @Test
    public void moneyPopupOpensAboveTipIcon() {
        MainActivity main = TestSupport.startLoggedIn(server);
        View mine = MineApp.mineTab(main);
        // Opens the money tip popup; the shadow application keeps the latest popup window.
        MineApp.tap(mine.findViewById(R.id.rl_money));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        int[] icon = new int[2];
        mine.findViewById(R.id.iv_tips).getLocationInWindow(icon);
        WindowManager.LayoutParams at = (WindowManager.LayoutParams) popup.getContentView().getRootView().getLayoutParams();
        // Both values must be positive, or the placement check below could pass trivially.
        assertTrue(icon[1] > 0 && popup.getHeight() > 0);
        // The popup's y is the icon's top minus the popup height minus an 8 px gap. For example,
        // an icon at y 400 and a popup 100 high give y 292.
        assertEquals(icon[1] - popup.getHeight() - 8, at.y);
    }

    @Test
    public void newcomerTasksOpenTheirTabs() throws Exception {
        MainActivity main = TestSupport.startLoggedIn(server);
        MineApp.inviteFriend(server, "13900139000");
        View mine = MineApp.mineTab(main);
        // The invite state becomes 1 once the registered friend is known; the tasks list reads it
        // to mark the invite task done.
        TestSupport.waitFor(() -> App.getInstance().getInviteState() == 1);
        MineApp.tap(mine.findViewById(R.id.ll_tasks));
        Activity tasks = TestSupport.followStarted(main);
        RecyclerView list = (RecyclerView) tasks.findViewById(R.id.rv);
        // The share and reading tasks still show their to-do label, while the invite task shows
        // its done label.
        assertTrue(TestSupport.shows(row(list, "首次分享成功，奖励50金币"), "去完成"));
        assertTrue(TestSupport.shows(row(list, "首次成功邀请好友，直接奖励1000金币"), "已完成"));
        assertTrue(TestSupport.shows(row(list, "首次有效阅读，奖励20金币"), "去完成"));

        // The task row starts MainActivity with an intent that selects the invite tab; deliver
        // hands that intent to the running instance.
        row(list, "首次成功邀请好友，直接奖励1000金币").performClick();
        deliver(tasks, main);
        assertTrue(main.findViewById(R.id.layout_invite).isSelected());
        assertTrue(shown(main, InviteFragment.class));
        // The reading task leads to the news tab in the same way.
        row(list, "首次有效阅读，奖励20金币").performClick();
        deliver(tasks, main);
        assertTrue(main.findViewById(R.id.layout_news).isSelected());
        assertTrue(shown(main, NewsFragment.class));
    }

    /** MainActivity is singleTask: the intent a task started reaches the running one. */
    private static void deliver(Activity from, MainActivity main) {
        // Reads the intent the task screen started, instead of letting Robolectric create a second
        // MainActivity.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Calls onNewIntent on the existing MainActivity, as a singleTask activity would receive
        // it, then gives the looper 50 ms to switch tabs.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, next);
        TestSupport.settle(50);
    }

    private static boolean shown(MainActivity main, Class<?> type) {
        // The first fragment of the type decides. It counts as shown only if it is not hidden; if
        // no fragment of the type was ever added, the result is false.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return !f.isHidden();
            }
        }
        return false;
    }

    @Test
    public void incomeDetails() throws Exception {
        // Every figure is seeded before the app starts, so the test checks the data the start-up
        // itself loads, without a visit to the My page.
        server.addUser(PHONE, Md5Utils.md5(TestSupport.PASSWORD));
        server.addBalance(PHONE, 12.35);
        MineApp.inviteFriend(server, "13900139000");
        server.addGold(PHONE, 300);
        // Read back from the server rather than computed, so the expected number includes the
        // invite reward as well as the 300.
        String coins = String.valueOf(server.gold(PHONE));
        MainActivity main = TestSupport.startLoggedIn(server);
        // no visit to 我的: the start's own info reaches the invite tab and the toolbar's income icon
        TestSupport.waitFor(() -> text(main, R.id.txt_today_code).equals("+" + coins));
        main.findViewById(R.id.layout_invite).performClick();
        // tv_friend exists only after the invite fragment has inflated its view, hence the null
        // check before reading it.
        TestSupport.waitFor(() -> main.findViewById(R.id.tv_friend) != null && text(main, R.id.tv_friend).equals("邀请好友：1人"));
        main.findViewById(R.id.image_user_details_income).performClick();
        Activity income = TestSupport.followStarted(main);
        assertEquals("12.35", text(income, R.id.tv_money));
        assertEquals(coins, text(income, R.id.tv_coin));
        assertEquals("1.00", text(income, R.id.tv_rate));
        income.findViewById(R.id.iv_rate).performClick();
        // Tapping the rate icon opens an explanation popup.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        View page = income.findViewById(R.id.vp);
        TestSupport.waitFor(() -> TestSupport.shows(page, "+300金币"));
        assertTrue(TestSupport.shows(page, "系统奖励"));
        // A TabLayout's first child holds the tab views, in the order coins, balance, payouts.
        ViewGroup tabs = (ViewGroup) ((TabLayout) income.findViewById(R.id.tl)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        TestSupport.waitFor(() -> TestSupport.shows(page, "+12.35元"));
        tabs.getChildAt(2).performClick();
        // The payouts tab has no records, so it shows its empty-list message.
        TestSupport.waitFor(() -> TestSupport.shows(page, "您还没有提现呢，赶快去提现吧！"));

        // pull to refresh on the coin tab
        tabs.getChildAt(0).performClick();
        // Added after the coin list loaded, so the record only appears through the refresh.
        server.addGold(PHONE, 7);
        SwipeRefreshLayout refresh = null;
        // The pager keeps neighbouring pages as children, so the loop picks the one that shows the
        // coin record; if several match, the last one wins.
        for (int i = 0; i < ((ViewGroup) page).getChildCount(); i++) {
            if (TestSupport.shows(((ViewGroup) page).getChildAt(i), "+300金币")) {
                refresh = (SwipeRefreshLayout) ((ViewGroup) page).getChildAt(i).findViewById(R.id.srl);
            }
        }
        pull(refresh);
        TestSupport.waitFor(() -> TestSupport.shows(page, "+7金币"));
        // The spinner has stopped once the refreshed list has arrived.
        assertFalse(refresh.isRefreshing());

        // the system recreates the screen (a rotation): each tab keeps its income type
        ActivityController<IncomeDetailActivity> again = Robolectric.buildActivity(IncomeDetailActivity.class).setup().recreate();
        TestSupport.waitFor(() -> TestSupport.shows(again.get().findViewById(R.id.vp), "+7金币"));
    }

    /** A downward drag that starts the spinner; Robolectric draws no frames, so the spinner's end calls the listener here. */
    private static void pull(SwipeRefreshLayout v) {
        // All events share downTime t, so they form a single gesture.
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        for (int i = 1; i <= 10; i++) {
            // The moves step y from 65 to 605 in 60 px steps, 10 ms apart, far past the distance
            // that starts a refresh.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, 5 + i * 60, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, 605, 0));
        // Refreshing after the up event shows the drag triggered the spinner. The listener is then
        // called by hand, because no frames run to end the spinner's animation.
        assertTrue(v.isRefreshing());
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(v, "mListener")).onRefresh();
    }

    @Test
    public void payoutByAlipay() {
        MainActivity main = TestSupport.startLoggedIn(server);
        server.addBalance(PHONE, 12.35);
        View mine = MineApp.mineTab(main);
        // Waiting for the balance makes sure the My page has loaded it before the payout center
        // opens.
        TestSupport.waitFor(() -> text(mine, R.id.txt_user_money).equals("12.35"));
        MineApp.tap(mine.findViewById(R.id.ll_payout));
        Activity payout;
        // While this block holds the server's monitor, the amounts-table reply is held back, so
        // the Alipay tap meets an unloaded table and only toasts a loading message.
        synchronized (server) { // the server answers once this test lets it
            payout = TestSupport.followStarted(main);
            MineApp.tap(payout.findViewById(R.id.ll_alipay));
            assertEquals("正在获取提现额度表，请稍后", TestSupport.lastToast());
        }
        // After the monitor is released, 300 ms lets the held reply arrive, so the second tap
        // opens the form.
        TestSupport.settle(300);
        MineApp.tap(payout.findViewById(R.id.ll_alipay));
        Activity form = TestSupport.followStarted(payout);
        assertTrue(form instanceof PayoutDetailActivity);
        // The Alipay form asks for an account and a real name, and neither a phone number nor a QQ
        // number.
        assertTrue(TestSupport.shows(form.getWindow().getDecorView(), "支付宝账号"));
        assertTrue(TestSupport.shows(form.getWindow().getDecorView(), "真实姓名"));
        assertFalse(TestSupport.shows(form.getWindow().getDecorView(), "手机号码"));
        assertFalse(TestSupport.shows(form.getWindow().getDecorView(), "QQ号码"));
        assertTrue(text(form, R.id.tv_balance).contains("12.35元"));

        RecyclerView amounts = (RecyclerView) form.findViewById(R.id.rv);
        row(amounts, "10元").performClick();
        ((EditText) form.findViewById(R.id.et_account)).setText("pay@example.com");
        ((EditText) form.findViewById(R.id.et_name)).setText("张三");
        // Submitting 10 of the 12.35 leaves 2.35 on the server and finishes the form with the
        // submitted toast.
        MineApp.tap(form.findViewById(R.id.tv_payout));
        TestSupport.waitFor(form::isFinishing);
        assertEquals("提现记录已提交，请耐心等待审核", TestSupport.lastToast());
        assertEquals(2.35, server.balance(PHONE), 0.001);
        // The type "3" list holds the payout records; the single one carries the negative amount
        // and the entered account and name.
        List<Map<String, Object>> records = server.incomeDetails(PHONE, "3");
        assertEquals(1, records.size());
        assertEquals("-10", records.get(0).get("amount"));
        assertEquals("pay@example.com", records.get(0).get("account"));
        assertEquals("张三", records.get(0).get("name"));
    }

    @Test
    public void feedback() {
        MainActivity main = TestSupport.startLoggedIn(server);
        View mine = MineApp.mineTab(main);
        row((RecyclerView) mine.findViewById(R.id.rv), "建议反馈").performClick();
        Activity feedback = TestSupport.followStarted(main);
        assertTrue(feedback instanceof FeedbackActivity);
        // Submitting with no content only toasts that the feedback is empty; the screen stays
        // open.
        MineApp.tap(feedback.findViewById(R.id.tv_commit));
        assertEquals("反馈内容为空", TestSupport.lastToast());
        ((EditText) feedback.findViewById(R.id.et_content)).setText("希望多些科技新闻");
        MineApp.tap(feedback.findViewById(R.id.tv_commit));
        TestSupport.waitFor(feedback::isFinishing);
        assertEquals("提交成功", TestSupport.lastToast());
        // The server stores exactly the one submitted text for this user.
        assertEquals(List.of("希望多些科技新闻"), server.feedback(PHONE));
    }
}
