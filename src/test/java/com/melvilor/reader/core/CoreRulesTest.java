package com.melvilor.reader.core;

import android.app.Activity;
import android.os.Parcel;

import com.google.gson.Gson;
import com.melvilor.reader.TestSupport;
import com.melvilor.reader.activity.SignInActivity;
import com.melvilor.reader.app.App;
import com.melvilor.reader.bean.HistoryNewsBean;
import com.melvilor.reader.bean.LoginBean;
import com.melvilor.reader.bean.NewsBean;
import com.melvilor.reader.store.AccountStore;
import com.melvilor.reader.store.TokenStore;
import com.melvilor.reader.util.DateFormatter;
import com.melvilor.reader.util.Md5Utils;
import com.melvilor.reader.util.PhoneValidator;
import com.melvilor.reader.util.TokenTimeoutHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;

import static com.melvilor.reader.TestSupport.PASSWORD;
import static com.melvilor.reader.TestSupport.PHONE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Rules of the core classes: md5, phone check, token expiry, feed dates, news JSON, App stack and stored values. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {
    @After
    public void tearDown() {
        TestSupport.awaitRequests();
    }

    @Test
    public void md5HexAndPhoneCheck() {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Md5Utils.md5(""));
        assertEquals("0cc175b9c0f1b6a831c399e269772661", Md5Utils.md5("a")); // leading zero digit kept
        assertEquals("e10adc3949ba59abbe56e057f20f883e", Md5Utils.md5("123456"));
        assertEquals("3d4acf94adca8562b4990599b15488de", Md5Utils.md5("中文密码")); // UTF-8
        assertNull(Md5Utils.md5(null));

        for (String ok : new String[]{PHONE, "19912345678", " 15012345678 "}) {
            assertTrue(ok, PhoneValidator.isValid(ok));
        }
        for (String bad : new String[]{"12812345678", "1381234567", "138123456789", "1381234567a", "", null}) {
            assertFalse(bad, PhoneValidator.isValid(bad));
        }
    }

    @Test
    public void tokenExpiresAtStoredTimeAndServerErrorsAreRecognised() {
        App app = App.getInstance();
        TokenTimeoutHelper helper = new TokenTimeoutHelper();
        assertTrue(helper.isTokenExpired()); // nothing stored
        LoginBean login = new LoginBean();
        login.setAccess_token("a");
        login.setRefresh_token("r");
        login.setExpires_in(3600);
        new TokenStore(app).save(login);
        assertFalse(helper.isTokenExpired());
        long now = System.currentTimeMillis();
        app.saveToken("a", "r", now - 2 * 3600_000L, 3600); // an hour's token taken two hours ago
        assertTrue(helper.isTokenExpired());
        app.saveToken("a", "r", now, 60);
        assertFalse(helper.isTokenExpired());

        assertTrue(TokenTimeoutHelper.isTokenError("{\"error\":\"invalid_token\",\"error_description\":\"Access token expired: a\"}"));
        assertTrue(TokenTimeoutHelper.isTokenError("{\"error\":\"expired_token\"}"));
        assertFalse(TokenTimeoutHelper.isTokenError("{\"error\":\"invalid_grant\",\"error_description\":\"Bad credentials\"}"));
        assertFalse(TokenTimeoutHelper.isTokenError("{\"code\":200,\"data\":\"ok\"}"));
        assertFalse(TokenTimeoutHelper.isTokenError("<html>502</html>"));
    }

    @Test
    public void webNewsTimeFormats() { // the feed's dates through formatDate: news/DateFormatterTest
        DateFormatter f = DateFormatter.getInstance();
        // web news carry the time they were read (formatTime); the list shows it through formatDate
        assertEquals("刚刚", f.formatDate(f.formatTime(String.valueOf(System.currentTimeMillis()))));
        assertEquals("2017-05-12 10:23", f.formatTime(String.valueOf(new GregorianCalendar(2017, 4, 12, 10, 23).getTimeInMillis())));
        assertEquals("", f.formatTime("abc"));
        assertEquals("", f.formatTime(null));
    }

    @Test
    public void newsItemJsonReadsBackAsReadHistory() {
        NewsBean.DataBean news = new NewsBean.DataBean();
        news.setUrl("http://127.0.0.1:8080/article/a?x=1&y=<2>");
        news.setPk(Md5Utils.md5(news.getUrl()));
        news.setTitle("多地迎来降雨 \"提醒\" 注意 \\ 出行");
        news.setDate("2024-05-12 09:30");
        news.setAuthor_name("天气早知道");
        news.setThumbnail_pic_s("http://127.0.0.1:8080/img/a.png");

        // the read record uploads toString(); the history comes back as that text and travels in a Parcel
        HistoryNewsBean.DataBean record = new HistoryNewsBean.DataBean();
        record.setData(news.toString());
        HistoryNewsBean history = new HistoryNewsBean();
        history.setData(Collections.singletonList(record));
        Parcel parcel = Parcel.obtain();
        history.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        String data = HistoryNewsBean.CREATOR.createFromParcel(parcel).getData().get(0).getData();
        parcel.recycle();

        NewsBean.DataBean back = new Gson().fromJson(data, NewsBean.DataBean.class);
        assertEquals(news.getPk(), back.getPk());
        assertEquals(news.getUrl(), back.getUrl());
        assertEquals(news.getTitle(), back.getTitle());
        assertEquals(news.getDate(), back.getDate());
        assertEquals(news.getAuthor_name(), back.getAuthor_name());
        assertEquals(news.getThumbnail_pic_s(), back.getThumbnail_pic_s());
        assertNull(back.getThumbnail_pic_s2());
    }

    @Test
    public void activityStackFollowsScreens() {
        App app = App.getInstance();
        Activity first = Robolectric.buildActivity(SignInActivity.class).setup().get();
        ActivityController<SignInActivity> second = Robolectric.buildActivity(SignInActivity.class).setup();
        assertSame(second.get(), app.getCurrentActivity());
        second.destroy();
        assertSame(first, app.getCurrentActivity());
        Activity third = Robolectric.buildActivity(SignInActivity.class).setup().get();
        app.finishCurrentActivity();
        assertTrue(third.isFinishing());
        assertSame(first, app.getCurrentActivity());
        Activity fourth = Robolectric.buildActivity(SignInActivity.class).setup().get();
        app.exitApp();
        assertTrue(first.isFinishing() && fourth.isFinishing());
        assertNull(app.getCurrentActivity());
    }

    @Test
    public void storedLoginIsReadBackOnRestart() {
        App app = App.getInstance();
        long now = System.currentTimeMillis();
        AccountStore accounts = new AccountStore(app);
        HashMap<String, String> account = new HashMap<>();
        account.put("username", PHONE);
        account.put("password", PASSWORD);
        accounts.save(account);
        accounts.saveInviteCode(PHONE, "INV123");
        app.saveToken("tok", "ref", now, 3600);
        app.onCreate(); // the next start reads the stores
        assertTrue(app.isLogin());
        assertEquals(PHONE, app.getPhoneNum());
        assertEquals("tok", App.getAccessToken());
        assertEquals(now + 3600_000L, App.getExpireTime());
        assertEquals("INV123", app.getInviteCode());

        app.saveToken("tok", "ref", now - 2 * 3600_000L, 3600);
        app.onCreate();
        assertFalse(app.isLogin()); // the token ran out: the account stays, the login does not
        assertEquals(PHONE, app.getPhoneNum());

        app.clearUserData(); // logout
        app.onCreate();
        assertFalse(app.isLogin());
        assertNull(app.getPhoneNum());
        assertNull(App.getAccessToken());
        assertNull(app.getInviteCode());
    }
}
