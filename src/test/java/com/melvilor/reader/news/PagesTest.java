/*
 * Covers screens reached from the main screen: reading history, pages opened in the in-app web
 * view, the web-page news tab, and the back key. Navigation is followed through the activity each
 * screen starts. Web pages are checked by the address their WebView last loaded, which is built
 * from the stub server's url plus a fixed path. The helper menu opens the My tab and clicks the
 * entry showing a title. The helper webPage expects the next started screen to be
 * WebViewWithShareWxActivity.
 */
package com.melvilor.reader.news;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.melvilor.reader.R;
import com.melvilor.reader.TestSupport;
import com.melvilor.reader.activity.HistoryNewsActivity;
import com.melvilor.reader.activity.MainActivity;
import com.melvilor.reader.activity.WebViewWithShareWxActivity;
import com.melvilor.reader.bean.NewsBean;
import com.melvilor.reader.fragment.BaiduNewsFragment;
import com.melvilor.reader.stub.StubServer;
import com.melvilor.reader.util.Md5Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.melvilor.reader.TestSupport.shows;
import static com.melvilor.reader.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 4-7: reading history, the web pages, the web-page news tab, back twice on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {
    /**
     * Path on the stub server under which the configurable pages live; each check appends the page
     * name.
     */
    private static final String PAGES = "/reader-api/api/reader/";
    private StubServer server;

    @After
    public void tearDown() {
        TestSupport.awaitRequests();
    }

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        server.reset();
    }

    /** Clicks the My page menu entry with this title. */
    private static void menu(MainActivity main, String title) {
        // Switches to the My tab; the settle and layout that follow give the menu list attached
        // rows to search.
        main.findViewById(R.id.layout_mine).performClick();
        TestSupport.settle(50);
        NewsFlow.layout(main);
        RecyclerView menu = (RecyclerView) main.findViewById(R.id.rv);
        // Only rows attached as children are searched, and every row whose text matches is
        // clicked.
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (shows(menu.getChildAt(i), title)) {
                menu.getChildAt(i).performClick();
            }
        }
    }

    /** The next screen: a web page; the address it shows. */
    private static String webPage(Activity from) {
        // A one-element array lets the wait lambda store the started activity, since a captured
        // local must be effectively final.
        Activity[] page = new Activity[1];
        waitFor(() -> (page[0] = TestSupport.followStarted(from)) != null);
        // The failure message names the screen that actually started when it is of another type.
        assertTrue(String.valueOf(page[0]), page[0] instanceof WebViewWithShareWxActivity);
        // The shadow reports the last URL loaded into the WebView, and callers compare this value
        // with the expected address.
        return shadowOf((WebView) page[0].findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void historyListsTheArticlesReadAndOpensThem() {
        MainActivity main = TestSupport.startLoggedIn(server);
        menu(main, "浏览历史");
        // With no reads recorded, the history entry only shows the empty-history toast instead of
        // opening a screen.
        waitFor(() -> "暂时没历史记录".equals(TestSupport.lastToast()));

        main.findViewById(R.id.layout_news).performClick();
        // Opens the second row's article and finishes the article screen at once; the read record
        // must still reach the server.
        NewsFlow.row(main, NewsFlow.loadedList(main), 1).findViewById(R.id.layout_item_second_news).performClick();
        TestSupport.followStarted(main).finish();
        waitFor(() -> server.readHistoryCount(TestSupport.PHONE) == 1);

        menu(main, "浏览历史");
        Activity[] opened = new Activity[1];
        waitFor(() -> (opened[0] = TestSupport.followStarted(main)) != null);
        HistoryNewsActivity history = (HistoryNewsActivity) opened[0];
        RecyclerView list = (RecyclerView) history.findViewById(R.id.recycleView_history_news);
        // Exactly one entry: the article just read, which the tap below must open as toutiao-2.
        assertEquals(1, list.getAdapter().getItemCount());
        View row = NewsFlow.row(history, list, 0);
        assertTrue(shows(row, "多地迎来降雨 气象部门提醒注意出行安全"));
        row.findViewById(R.id.layout_item_news).performClick();
        assertEquals(server.url() + "/article/toutiao-2", webPage(history));
    }

    @Test
    public void loggedOutUserIsAskedToLogInForCheckInAndHistory() {
        MainActivity main = NewsFlow.startLoggedOut();
        main.findViewById(R.id.iv_floating).performClick();
        // Logged out, the check-in box only shows the login toast.
        assertEquals("请先登录", TestSupport.lastToast());
        menu(main, "浏览历史");
        TestSupport.settle(100);
        assertEquals("请先登录", TestSupport.lastToast());
        // The two counts sum to zero, so neither the check-in nor the history query reached the
        // server.
        assertEquals(0, TestSupport.count(server, "doDailyCheckIn") + TestSupport.count(server, "queryReadHis"));
    }

    @Test
    public void faqAgreementAndRewardRulesOpenTheConfiguredPages() {
        MainActivity main = NewsFlow.startLoggedOut();
        menu(main, "常见问题");
        assertEquals(server.url() + PAGES + "faq", webPage(main));

        main.findViewById(R.id.layout_invite).performClick();
        TestSupport.settle(50);
        NewsFlow.layout(main);
        main.findViewById(R.id.tv_payout_rule).performClick();
        // The reward rules link on the invite tab opens the inviteRules page.
        assertEquals(server.url() + PAGES + "inviteRules", webPage(main));

        // The login and register screens are followed through their started activities to reach
        // the agreement link.
        main.findViewById(R.id.image_remind_go_to_login).performClick();
        Activity login = TestSupport.followStarted(main);
        login.findViewById(R.id.btn_register).performClick();
        Activity register = TestSupport.followStarted(login);
        register.findViewById(R.id.txt_register_needRead_content).performClick();
        assertEquals(server.url() + PAGES + "agreement", webPage(register));
    }

    @Test
    public void webNewsTabLoadsCategoryPagesAndOpensTappedArticles() {
        // A bare FragmentActivity hosts BaiduNewsFragment alone, so the web news tab is tested
        // without MainActivity.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new BaiduNewsFragment()).commitNow();
        TestSupport.settle(50);
        TabLayout tabs = (TabLayout) host.findViewById(R.id.tab);
        assertEquals(4, tabs.getTabCount());
        assertEquals("搞笑", tabs.getTabAt(0).getText());
        ViewPager pager = (ViewPager) host.findViewById(R.id.viewpage);
        // The pager's first two children are WebViews, each loading its own category address under
        // /news/.
        WebView funny = (WebView) pager.getChildAt(0);
        assertEquals(server.url() + "/news/%E6%90%9E%E7%AC%91", shadowOf(funny).getLastLoadedUrl());
        assertEquals(server.url() + "/news/%E6%97%B6%E5%B0%9A", shadowOf((WebView) pager.getChildAt(1)).getLastLoadedUrl());
        View progress = host.findViewById(R.id.progress_bar_news);

        // a tapped link whose page fails
        shadowOf(funny).getWebViewClient().shouldOverrideUrlLoading(funny, server.url() + "/article/missing");
        assertEquals(View.VISIBLE, progress.getVisibility());
        waitFor(() -> "网络配置异常，请稍后再试".equals(TestSupport.lastToast()));
        // A failed fetch shows the network toast and hides the progress bar again.
        assertEquals(View.GONE, progress.getVisibility());

        String url = server.url() + "/article/xiaohua-1";
        shadowOf(funny).getWebViewClient().shouldOverrideUrlLoading(funny, url);
        Activity[] detail = new Activity[1];
        waitFor(() -> (detail[0] = TestSupport.followStarted(host)) != null);
        // The article screen receives a DataBean filled from the page: title, author, first image,
        // and a pk that is the MD5 of the link, so the same link gives the same key.
        NewsBean.DataBean news = (NewsBean.DataBean) detail[0].getIntent().getSerializableExtra("news");
        assertEquals("今日段子：程序员的周末", news.getTitle());
        assertEquals("开心一刻", news.getAuthor_name());
        assertEquals(server.url() + "/img/xiaohua-1-a.png", news.getThumbnail_pic_s());
        assertEquals(Md5Utils.md5(url), news.getPk());
        assertEquals(url, shadowOf((WebView) detail[0].findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() throws Exception {
        MainActivity main = NewsFlow.startLoggedOut();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first press is consumed, with dispatchKeyEvent returning true, and only shows the
        // press-again toast.
        assertTrue(main.dispatchKeyEvent(back));
        assertEquals("再按一次退出程序", TestSupport.lastToast());
        Thread.sleep(2100); // MainActivity measures the 2 s with System.currentTimeMillis()
        // More than 2 s after the first press, this press counts as a first press again.
        main.dispatchKeyEvent(back);
        assertFalse("more than 2 s later: the message again", main.isFinishing());
        // This press comes within 2 s of the previous one, so the activity finishes.
        main.dispatchKeyEvent(back);
        assertTrue(main.isFinishing());
    }
}
