/*
 * Tests reading articles against the stub server, which gets a read configuration of 3 and 20
 * before each test. The first test runs the screen flow through MainActivity and
 * DetailNewsActivity: the read record, a single award after 3 s of reading, and the rejected-token
 * toast. The last two tests build AwardCoinPresenter directly, with a recorder proxy that writes
 * each callback into shown. The read and award helpers clear shown after each expected answer, so
 * every assertion sees only new calls. Record and award requests are counted at the server to
 * prove which requests were sent.
 */
package com.melvilor.reader.news;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.melvilor.reader.R;
import com.melvilor.reader.TestSupport;
import com.melvilor.reader.activity.DetailNewsActivity;
import com.melvilor.reader.activity.LoginActivity;
import com.melvilor.reader.activity.MainActivity;
import com.melvilor.reader.app.App;
import com.melvilor.reader.bean.NewsBean;
import com.melvilor.reader.listener.ReadAwardCallback;
import com.melvilor.reader.presenter.AwardCoinPresenter;
import com.melvilor.reader.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.melvilor.reader.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reading an article, its read record and coin award; the award's branches in AwardCoinPresenter. */
@RunWith(RobolectricTestRunner.class)
public class ReadArticleTest {
    /**
     * Counted to prove how many award requests were sent.
     */
    private static final String AWARD = "/reader-api/api/reader/doReadAward";
    private static final String RECORD = "/reader-api/api/reader/doReadHis";
    private StubServer server;
    /**
     * Filled by the recorder proxy and read inside wait conditions; the copy-on-write list lets
     * both sides use it without locking.
     */
    private final List<String> shown = new CopyOnWriteArrayList<>();
    private AwardCoinPresenter presenter;

    @After
    public void tearDown() {
        TestSupport.awaitRequests();
    }

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        server.reset();
        // Read configuration for every test unless a test overrides it, as
        // dailyCapBlocksFurtherAwards does.
        server.setReadConfig(3, 20);
    }

    /** Taps the first row of the news page; the article screen it opens. */
    private DetailNewsActivity openFirstArticle(MainActivity main) {
        // Row 0 is the first feed item, so each call opens the same article, toutiao-1.
        NewsFlow.row(main, NewsFlow.loadedList(main), 0).findViewById(R.id.layout_item_news).performClick();
        Activity next = TestSupport.followStarted(main);
        assertEquals(server.url() + "/article/toutiao-1", shadowOf((WebView) next.findViewById(R.id.webView)).getLastLoadedUrl());
        return (DetailNewsActivity) next;
    }

    @Test
    public void loggedInReadIsRecordedAndAwardedOncePerArticle() {
        MainActivity main = TestSupport.startLoggedIn(server);
        DetailNewsActivity detail = openFirstArticle(main);
        // Logged in, the login reminder banner stays hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.layout_remind_user_content).getVisibility());
        waitFor(() -> server.readHistoryCount(TestSupport.PHONE) == 1);
        // Advancing 2000 ms and then 1000 ms more brackets the reading time: no award after 2 s,
        // and the award toast after 3 s in total.
        NewsFlow.advance(2000);
        assertEquals("no award before the reading time", 0, TestSupport.count(server, AWARD));
        NewsFlow.advance(1000);
        waitFor(() -> "获得阅读奖励\n+20金币".equals(TestSupport.toast()));
        assertEquals(20, server.gold(TestSupport.PHONE));
        detail.finish();

        // the same article again: recorded, no second award asked for
        openFirstArticle(main).finish();
        // Reading the same article again still sends a read record, which is the second one.
        waitFor(() -> TestSupport.count(server, RECORD) == 2);
        TestSupport.settle(200);
        // Advances past the reading time again, with settles on both sides; the award count
        // staying at 1 shows no request was made for the article already awarded.
        NewsFlow.advance(3000);
        TestSupport.settle(200);
        assertEquals(1, TestSupport.count(server, AWARD));

        // a token the server rejects
        server.expireTokens(TestSupport.PHONE);
        openFirstArticle(main);
        waitFor(() -> "请退出重新登录".equals(TestSupport.toast()));
    }

    @Test
    public void loggedOutReaderSeesLoginBannerAndGetsNoAward() {
        MainActivity main = NewsFlow.startLoggedOut();
        DetailNewsActivity detail = openFirstArticle(main);
        View banner = detail.findViewById(R.id.layout_remind_user_content);
        assertEquals(View.VISIBLE, banner.getVisibility());
        detail.findViewById(R.id.image_remind_go_to_login).performClick();
        // The banner's login button starts LoginActivity, and its close button hides the banner.
        assertTrue(TestSupport.followStarted(detail) instanceof LoginActivity);
        detail.findViewById(R.id.image_remind_close).performClick();
        assertEquals(View.GONE, banner.getVisibility());
        // Well past the reading time, yet a logged-out reader causes neither a read record nor an
        // award request.
        NewsFlow.advance(4000);
        TestSupport.settle(200);
        assertEquals(0, TestSupport.count(server, RECORD) + TestSupport.count(server, AWARD));
    }

    /** After the first read's award: the already-read text (skip) and gold (code 200, award type 0). */
    @Test
    public void awardAnswers() {
        presenter = new AwardCoinPresenter(TestSupport.startLoggedIn(server), NewsFlow.recorder(ReadAwardCallback.class, shown));
        // a's first read and award happen first; their answers are cleared, so only the repeat
        // award for a is asserted.
        read("a");
        presenter.awardCoin(item("a"));
        waitFor(() -> !shown.isEmpty());
        shown.clear();
        award("a", "onAwardMessage:该文章已阅读");
        read("b");
        award("b", "onAwardReceived:获得阅读奖励\n+10金币");
        // 30 gold: 20 from a's first award plus the 10 for b; the repeat award for a added
        // nothing.
        assertEquals(30, server.gold(TestSupport.PHONE));
    }

    /** Code 211 (the day's awards used up) blocks every further award request, without a message. */
    @Test
    public void dailyCapBlocksFurtherAwards() {
        // The second setting is lowered to 1, and under it the second award request ends in the
        // blocked state.
        server.setReadConfig(3, 1);
        presenter = new AwardCoinPresenter(TestSupport.startLoggedIn(server), NewsFlow.recorder(ReadAwardCallback.class, shown));
        read("a");
        // Here the first award's answer arrives as the plain coin-count callback.
        award("a", "onAwardCoins:20");
        read("b");
        presenter.awardCoin(item("b"));
        // The second request sets the app-wide award block instead of calling back.
        waitFor(() -> App.getInstance().isAwardBlocked());
        read("c");
        presenter.awardCoin(item("c"));
        TestSupport.settle(300);
        // Still two award requests after c, so once blocked the presenter sends no more.
        assertEquals(2, TestSupport.count(server, AWARD));
        // No callback at all since the first award was cleared.
        assertEquals(List.of(), shown);
        assertEquals(20, server.gold(TestSupport.PHONE));
    }

    /**
     * Only pk and title are set; the same id gives the same pk and title, so two calls describe
     * the same article.
     */
    private static NewsBean.DataBean item(String id) {
        NewsBean.DataBean item = new NewsBean.DataBean();
        item.setPk("pk-" + id);
        item.setTitle("文章" + id);
        return item;
    }

    private void read(String id) {
        presenter.recordRead(item(id));
        // Waits for the read record's success callback, then clears shown so the award assertions
        // that follow start empty.
        waitFor(() -> shown.contains("onReadRecorded:发送成功"));
        shown.clear();
    }

    private void award(String id, String expected) {
        presenter.awardCoin(item(id));
        waitFor(() -> !shown.isEmpty());
        // A single award call must produce exactly one callback, with this method name and text.
        assertEquals(List.of(expected), shown);
        shown.clear();
    }
}
