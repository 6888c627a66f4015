/*
 * Checks the news tab's category pages end to end against a stub feed server. It covers the tab
 * names, each page's rows with their pictures and the inline ad, pull-to-refresh, reloading by
 * tapping the selected tab, switching categories, and the failure message shown when the feed
 * address points at a closed port. The second test turns the channel switch off and builds
 * NewCommonPresenter directly for three categories. It reduces each loaded list to a string of N
 * and A letters, so ad placement is compared in one assertion. Feed request counts read before an
 * action are compared after it to prove that each reload reached the server.
 */
package com.melvilor.reader.news;

import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melvilor.reader.R;
import com.melvilor.reader.TestSupport;
import com.melvilor.reader.activity.MainActivity;
import com.melvilor.reader.bean.NewsBean;
import com.melvilor.reader.listener.NewsListCallback;
import com.melvilor.reader.presenter.NewCommonPresenter;
import com.melvilor.reader.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.melvilor.reader.TestSupport.shows;
import static com.melvilor.reader.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The news tab's category pages, their ads, refresh and the unreachable feed. */
@RunWith(RobolectricTestRunner.class)
public class NewsListTest {
    /**
     * Request path of the first category's feed; it is counted before and after each reload.
     */
    private static final String TOUTIAO = "/newspool/topnews?qid=YOUR_QID&type=toutiao";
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

    @Test
    public void newsTabShowsCategoryWithAdsRefreshesAndReportsUnreachableFeed() throws Exception {
        MainActivity main = NewsFlow.startLoggedOut();
        RecyclerView list = NewsFlow.loadedList(main);
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tab);
        // Fourteen tabs with the channel switch as reset; the second test sees four once the
        // switch is set to 0.
        assertEquals(14, tabs.getTabCount());
        assertEquals("头条", tabs.getTabAt(0).getText());
        // 头条's six feed items with the tag's first ad as the fifth row
        assertEquals(7, list.getAdapter().getItemCount());
        // row lays the screen out before looking up a position. Positions 0, 1 and 4 cover a
        // one-picture item, a three-picture item and the ad.
        View first = NewsFlow.row(main, list, 0);
        assertTrue(shows(first, "城市地铁新线今日开通 沿线居民出行更方便"));
        assertTrue(shows(first, "城市晚报"));
        assertTrue(shows(first, "2024-05-11 08:15"));
        // Row layouts differ by picture count: the one-picture row has no third image view at all,
        // while the three-picture row has one.
        assertNull("one image", first.findViewById(R.id.image_third));
        assertNotNull("three images", NewsFlow.row(main, list, 1).findViewById(R.id.image_third));
        View ad = NewsFlow.row(main, list, 4);
        assertTrue(shows(ad, "读新闻赚金币 邀请好友一起读"));
        assertTrue(shows(ad, "广告"));
        // Ad rows hide their time field.
        assertEquals(View.GONE, ad.findViewById(R.id.txt_time).getVisibility());

        // pull to refresh (calling the listener the layout calls on a pull)
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) NewsFlow.currentPage(main).getView().findViewById(R.id.refresh_news_message);
        assertFalse(swipe.isRefreshing());
        int loads = TestSupport.count(server, TOUTIAO);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        assertTrue(swipe.isRefreshing());
        // Every reload in this test is followed by a 1500 ms advance of delayed main-thread
        // messages before the spinner is expected to stop.
        NewsFlow.advance(1500);
        waitFor(() -> !swipe.isRefreshing());
        // Exactly one more feed request and still seven rows, so a refresh replaces the list
        // instead of appending to it.
        assertEquals(loads + 1, TestSupport.count(server, TOUTIAO));
        assertEquals(7, list.getAdapter().getItemCount());

        // a tap on the selected news tab reloads it too
        main.findViewById(R.id.layout_news).performClick();
        // Tapping the already selected news tab starts the refresh spinner, just as a pull does.
        assertTrue(swipe.isRefreshing());
        NewsFlow.advance(1500);
        waitFor(() -> !swipe.isRefreshing());
        assertEquals(loads + 2, TestSupport.count(server, TOUTIAO));

        // another category: its own items; the news tab then reloads that page
        tabs.getTabAt(10).select();
        // Lets the pager settle on the new page, so currentPage returns that page rather than the
        // first one.
        TestSupport.settle(50);
        assertEquals("科技", tabs.getTabAt(10).getText());
        RecyclerView keji = NewsFlow.loadedList(main);
        assertTrue(shows(NewsFlow.row(main, keji, 0), "新一代手机芯片发布 能效大幅提升"));
        // Counted after the page has loaded, so the wait below proves the news-tab tap reloaded
        // this page and not the first.
        int kejiLoads = TestSupport.count(server, "type=keji");
        main.findViewById(R.id.layout_news).performClick();
        NewsFlow.advance(1500);
        waitFor(() -> TestSupport.count(server, "type=keji") == kejiLoads + 1);
        tabs.getTabAt(0).select();
        TestSupport.settle(50);
        // Back on the first category, its own first headline still shows, so each page keeps its
        // own items.
        assertTrue(shows(NewsFlow.row(main, NewsFlow.loadedList(main), 0), "城市地铁新线今日开通 沿线居民出行更方便"));

        // the feed unreachable: the message, and the spinner stops
        int closedPort;
        // Binding port 0 gets a free port from the system. Closing the socket at once leaves an
        // address where nothing listens, so the feed request fails with a refused connection.
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        // Sets the reader.news property to the closed port's address; the finally block calls
        // pointAppAtMe, so later steps and tests talk to the stub again.
        System.setProperty("reader.news", "http://127.0.0.1:" + closedPort);
        try {
            main.findViewById(R.id.layout_news).performClick();
            NewsFlow.advance(1500);
            waitFor(() -> "加载失败,请检查网络".equals(TestSupport.lastToast()));
            // The failure path must also stop the spinner; otherwise the page would stay in its
            // refreshing state.
            assertFalse(swipe.isRefreshing());
        } finally {
            server.pointAppAtMe();
        }

        // 国内's fourth item has no picture at all
        tabs.getTabAt(2).select();
        TestSupport.settle(50);
        // Row 3 of the third tab is an item with no picture, and its text showing proves such an
        // item still gets a row.
        assertTrue(shows(NewsFlow.row(main, NewsFlow.loadedList(main), 3), "城市公园开展周末义诊活动"));
    }

    /** The switch off: four categories. Ads go to rows 4, 9, ... (each fifth row) while the feed's own items last. */
    @Test
    public void fourCategoriesWithoutSwitchAndWhereAdsGo() {
        // With the official switch at 0, the tab set shrinks to four categories.
        server.setChannelSwitch("official", "0");
        MainActivity main = NewsFlow.startLoggedOut();
        RecyclerView list = NewsFlow.loadedList(main);
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tab);
        assertEquals(4, tabs.getTabCount());
        assertEquals("笑话时尚健康游戏", "" + tabs.getTabAt(0).getText() + tabs.getTabAt(1).getText() + tabs.getTabAt(2).getText() + tabs.getTabAt(3).getText());
        assertTrue(shows(NewsFlow.row(main, list, 0), "今日段子：程序员的周末"));
        // This category and the next are not among the four tabs; kinds loads them straight
        // through the presenter.
        assertEquals("NNNNANN", kinds(main, "头条")); // six items, two ads
        assertEquals("NNN", kinds(main, "社会")); // three items, one ad
        assertEquals("NNN", kinds(main, "笑话")); // no ads
    }

    /**
     * Builds a presenter for a category outside any page and turns its first loaded list into one
     * letter per item: A when the author name equals the ad label, N otherwise. Six news items
     * with an ad at index 4 give NNNNANN.
     */
    private static String kinds(MainActivity main, String category) {
        // Filled by the callback and read in the wait condition; the copy-on-write list lets both
        // sides touch it without locking.
        List<String> got = new CopyOnWriteArrayList<>();
        HashMap<String, Integer> ids = new HashMap<>();
        // The presenter is given only the list view's id, under the key RecyclerView.
        ids.put("RecyclerView", R.id.recycleView_news);
        new NewCommonPresenter(main, category, new NewsListCallback() {
            @Override
            public void onNewsLoaded(int id, Object items) {
                StringBuilder kinds = new StringBuilder();
                // The items argument is typed Object and cast to a list of DataBean, so a
                // different payload would fail here with ClassCastException.
                for (NewsBean.DataBean item : (List<NewsBean.DataBean>) items) {
                    kinds.append("广告".equals(item.getAuthor_name()) ? "A" : "N");
                }
                got.add(kinds.toString());
            }

            @Override
            public void onNewsLoadFailed(String message) {
            }
        }).setViewIds(ids);
        // Only the first delivered list is returned; any later load is added but ignored.
        waitFor(() -> !got.isEmpty());
        return got.get(0);
    }
}
