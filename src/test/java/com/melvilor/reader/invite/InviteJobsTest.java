/*
 * Runs each invite feature from app start through its real screens against a stub server, under
 * Robolectric. The features are the invite tab's reward and rank list, loading the invite code
 * after login, the first-share reward and the QR code screen. InviteSteps supplies a fresh server
 * and helpers to reach the tab, share, wait and find the popup. The tests check the visible texts,
 * the started activities and intents, the stub's gold and request counts, and the recorded share
 * actions.
 */
package com.melvilor.reader.invite;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.melvilor.reader.R;
import com.melvilor.reader.TestSupport;
import com.melvilor.reader.activity.SplashActivity;
import com.melvilor.reader.activity.WebViewWithShareWxActivity;
import com.melvilor.reader.app.App;
import com.melvilor.reader.constant.AppConstants;
import com.melvilor.reader.module.invite.view.QrcodeActivity;
import com.melvilor.reader.stub.StubServer;
import com.melvilor.reader.util.Md5Utils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.melvilor.reader.TestSupport.PASSWORD;
import static com.melvilor.reader.TestSupport.PHONE;
import static com.melvilor.reader.TestSupport.count;
import static com.melvilor.reader.TestSupport.customToast;
import static com.melvilor.reader.TestSupport.text;
import static com.melvilor.reader.invite.InviteSteps.inviteTab;
import static com.melvilor.reader.invite.InviteSteps.popup;
import static com.melvilor.reader.invite.InviteSteps.shareVia;
import static com.melvilor.reader.invite.InviteSteps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** One test per invite job, each from the app's start through its real screens. */
@RunWith(RobolectricTestRunner.class)
public class InviteJobsTest {
    private StubServer server;

    @After
    public void tearDown() {
        TestSupport.awaitRequests();
    }

    @Before
    public void setUp() throws Exception {
        // InviteSteps.freshServer gives each test its own server state.
        server = InviteSteps.freshServer();
    }

    @Test
    public void inviteTabShowsRewardFriendsRankListAndOpensRules() {
        server.addUser(PHONE, Md5Utils.md5(PASSWORD));
        // 25999 coins for PHONE and 5000 for the second user, so the list shows both floor-to-万
        // cases.
        server.addGold(PHONE, 25999);
        server.addUser("13900001111", Md5Utils.md5(PASSWORD));
        server.addGold("13900001111", 5000);
        Activity main = TestSupport.startApp(SplashActivity.class);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_invite).getVisibility());
        View tab = inviteTab(main);
        // Waits for the second user's masked phone, which appears only once the rank list has
        // loaded.
        until(() -> TestSupport.shows(tab, "139****1111"));
        // masked phones, coins in 万 (whole 万, rounded down), richest first
        assertTrue(TestSupport.shows(tab, "138****8000"));
        // 25999 / 10000 = 2.5999, shown as 2.
        assertTrue(TestSupport.shows(tab, "2万金币"));
        // 5000 / 10000 = 0.5, shown as 0.
        assertTrue(TestSupport.shows(tab, "0万金币"));
        assertEquals("邀请奖励：1000金币", text(main, R.id.tv_count));
        assertEquals("邀请好友：0人", text(main, R.id.tv_friend));
        assertEquals("0.00", App.getInstance().getWithdrawnTotal());

        main.findViewById(R.id.tv_payout_rule).performClick();
        Activity rules = TestSupport.followStarted(main);
        assertTrue(rules instanceof WebViewWithShareWxActivity);
        // The rules page opens in the web activity, with its URL under the "URL" extra built from
        // the server's base.
        assertEquals(server.url() + "/reader-api/api/reader/inviteRules", rules.getIntent().getStringExtra("URL"));
    }

    @Test
    public void inviteCodeLoadsAfterLoginAndOpensTheSharePopup() {
        server.addUser(PHONE, Md5Utils.md5(PASSWORD));
        Activity main = TestSupport.startApp(SplashActivity.class);
        inviteTab(main);
        main.findViewById(R.id.iv_invite).performClick();
        assertEquals("请先登录", TestSupport.lastToast());
        // Before login the click only shows the toast and opens no popup.
        assertTrue(popup() == null);

        TestSupport.login(main, PHONE, PASSWORD);

        // The code the server gave PHONE, which the app must load after login.
        String code = server.inviteCode(PHONE);
        // LoginActivity hears of the code just before it is kept (both on the request's thread)
        until(() -> code.equals(App.getInstance().getInviteCode()));
        // The code is also kept in the "InviteCode" preferences under the phone number.
        assertEquals(code, RuntimeEnvironment.getApplication().getSharedPreferences("InviteCode", 0).getString(PHONE, null));
        main.findViewById(R.id.iv_invite).performClick();
        until(() -> popup() != null);
        assertTrue(TestSupport.shows(popup(), "二维码"));
    }

    @Test
    public void firstShareIsRewardedOnceAndReported() {
        Activity main = InviteSteps.inviteTabWithCode(server);
        shareVia(main, R.id.ll_wechat);
        // The reward toast is custom, with a line break between its two parts.
        until(() -> "首次分享\n+50金币".equals(customToast()));
        List<ShareAction.Record> shared = ShareAction.getSharedRecords();
        assertEquals(1, shared.size());
        assertEquals(SHARE_MEDIA.WEIXIN, shared.get(0).platform);
        assertEquals(AppConstants.SHARE_TITLE, shared.get(0).title);
        assertEquals(AppConstants.SHARE_DESCRIPTION, shared.get(0).description);
        // The first share gave 50 coins.
        assertEquals(50, server.gold(PHONE));

        // a later share is still reported (the state is 0 until the Mine tab reloads it), but the server
        // gives no second reward and the app shows no reward message
        ShadowToast.reset();
        shareVia(main, R.id.ll_moments);
        // The second share is reported too: two share requests in all.
        until(() -> count(server, "doSocialShare") == 2);
        TestSupport.settle(300);
        assertEquals(SHARE_MEDIA.WEIXIN_CIRCLE, ShareAction.getSharedRecords().get(1).platform);
        // No second reward: gold stays at 50.
        assertEquals(50, server.gold(PHONE));
        assertFalse("首次分享\n+50金币".equals(customToast()));
    }

    @Test
    public void qrCodePopupShowsTheInviteCodeAsAQrCode() throws Exception {
        Activity main = InviteSteps.inviteTabWithCode(server);
        main.findViewById(R.id.iv_invite).performClick();
        until(() -> popup() != null);
        popup().findViewById(R.id.ll_qrcode).performClick();
        Activity qr = TestSupport.followStarted(main);
        assertTrue(qr instanceof QrcodeActivity);
        ImageView image = (ImageView) qr.findViewById(R.id.iv_qrcode);
        until(() -> image.getDrawable() instanceof BitmapDrawable);
        // Reads the ARGB pixels so ZXing can binarize the image and decode it as a QR code.
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
        // The decoded text is exactly the server's invite code for PHONE.
        assertEquals(server.inviteCode(PHONE), text);
    }
}
