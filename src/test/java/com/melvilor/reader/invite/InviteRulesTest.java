/*
 * Robolectric tests of the invite tab's edge cases, each run against the shared stub server, which
 * setUp resets and points the app at through InviteSteps.freshServer; that call also clears
 * ShareAction's recorded shares. Tests drive the real screens with the InviteSteps helpers, whose
 * until idles the main looper in 50 ms steps while polling. They then assert on toasts, on
 * per-path request counts at the stub server and on the recorded shares. Tests that aim the
 * "reader.server" property elsewhere restore it with pointAppAtMe in a finally block, so a failed
 * assertion cannot leave later tests talking to a dead backend.
 */
package com.melvilor.reader.invite;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.melvilor.reader.R;
import com.melvilor.reader.TestSupport;
import com.melvilor.reader.app.App;
import com.melvilor.reader.bean.RankBean;
import com.melvilor.reader.module.invite.model.InviteDataSource;
import com.melvilor.reader.module.invite.model.InviteDataSourceImpl;
import com.melvilor.reader.module.invite.view.QrcodeActivity;
import com.melvilor.reader.store.ShareReporter;
import com.melvilor.reader.store.ShareReporterImpl;
import com.melvilor.reader.stub.StubServer;
import com.sun.net.httpserver.HttpServer;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import static com.melvilor.reader.TestSupport.count;
import static com.melvilor.reader.invite.InviteSteps.inviteTab;
import static com.melvilor.reader.invite.InviteSteps.shareVia;
import static com.melvilor.reader.invite.InviteSteps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules and error paths the invite jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class InviteRulesTest {
    /**
     * Both storage permissions the QQ share asks for. They are denied or granted together, so the
     * shadow application answers the whole request the same way.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Set again by each setUp, so every test starts from a reset server.
     */
    private StubServer server;

    @After
    public void tearDown() {
        // Runs after each test so that requests the app started are awaited before the next setUp
        // resets the shared server and its counts.
        TestSupport.awaitRequests();
    }

    @Before
    public void setUp() throws Exception {
        // The reset makes every count() in a test start at zero, and clearing the records makes
        // getSharedRecords() start empty.
        server = InviteSteps.freshServer();
    }

    @Test
    public void failedLoadsShowTheirMessageAndTheButtonWaitsForTheCode() {
        Activity main = TestSupport.startLoggedIn(server);
        // a backend that answers with error pages
        System.setProperty("reader.server", server.url() + "/down");
        try {
            // Opening the tab starts both the rank-list load and the invite-code load, so both
            // failure toasts are expected from this one step.
            inviteTab(main);
            until(() -> ShadowToast.showedToast("获取排行榜数据失败") && ShadowToast.showedToast("获取邀请码失败"));
            // Exactly one rank request was made, so the failed load is not retried on its own.
            assertEquals(1, count(server, "/down/app-api/api/qmtt/queryRankGold"));
        } finally {
            // Restored before the click below, so the click is tested against a working server;
            // the invite code is still unloaded from the failed request.
            server.pointAppAtMe();
        }
        // With no invite code loaded, the button only shows a please-wait toast, and no share
        // popup is attached to any window.
        main.findViewById(R.id.iv_invite).performClick();
        assertEquals("正在获取邀请码,请稍后", TestSupport.lastToast());
        assertNull(InviteSteps.popup());
    }

    @Test
    public void rankDataWithoutAListGivesAnEmptyRankList() throws Exception {
        // Port 0 lets the OS pick a free port, which is read back from getAddress() when the
        // property is built.
        HttpServer backend = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        backend.createContext("/", x -> {
            // A success reply whose list is explicitly null; the test checks that the callback
            // receives an empty list, not null.
            byte[] body = "{\"code\":200,\"data\":{\"sum\":\"0\",\"list\":null}}".getBytes();
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        backend.start();
        System.setProperty("reader.server", "http://127.0.0.1:" + backend.getAddress().getPort());
        List<List<RankBean>> got = new ArrayList<>();
        try {
            // Calls the data source directly, without any screen, so only the JSON-to-list
            // handling is exercised.
            new InviteDataSourceImpl().loadRankList(new InviteDataSource.RankCallback() {
                public void onRankLoaded(List<RankBean> list) {
                    got.add(list);
                }

                // Errors are ignored; a failure path would leave got empty, so the wait below
                // would never be satisfied.
                public void onError(String msg) {
                }
            });
            until(() -> !got.isEmpty());
        } finally {
            backend.stop(0);
            server.pointAppAtMe();
        }
        // got.get(0) is the first delivered list; it must be non-null and empty.
        assertTrue(got.get(0).isEmpty());
    }

    @Test
    public void inviteCodeCachedForThePhoneIsUsedWithoutAsking() {
        // The cache is the "InviteCode" preferences keyed by the logged-in phone number. It is
        // written before the app starts, so the first load finds it.
        RuntimeEnvironment.getApplication().getSharedPreferences("InviteCode", 0).edit().putString(TestSupport.PHONE, "CACHED7").commit();
        Activity main = TestSupport.startLoggedIn(server);
        inviteTab(main);
        until(() -> "CACHED7".equals(App.getInstance().getInviteCode()));
        // The extra 300 ms gives any invite-code request time to reach the server before the zero
        // count is checked.
        TestSupport.settle(300);
        assertEquals(0, count(server, "doShareUrl"));
    }

    @Test
    public void emptyInviteCodeGivesNoQrCode() {
        // Started on its own, with no invite code set up beforehand, so the screen has nothing to
        // encode.
        Activity qr = TestSupport.start(QrcodeActivity.class);
        until(() -> "生成二维码失败，请选择其他方式邀请".equals(TestSupport.lastToast()));
        // No drawable means no QR bitmap was ever set on the image view.
        assertNull(((android.widget.ImageView) qr.findViewById(R.id.iv_qrcode)).getDrawable());
    }

    @Test
    public void shareIsReportedOnlyWhileTheFirstShareStateIsZero() {
        Activity main = InviteSteps.inviteTabWithCode(server);
        // the first share was reported before; the my page reads the state back from the server
        new ShareReporterImpl().report(new ShareReporter.ShareCallback() {
            public void onSuccess(String msg) {
            }

            public void onFailure(String msg) {
            }
        });
        until(() -> count(server, "doSocialShare") == 1);
        // Visiting the my page reloads the share state from the server; the wait confirms it
        // became 1.
        main.findViewById(R.id.layout_mine).performClick();
        until(() -> App.getInstance().getShareState() == 1);
        main.findViewById(R.id.layout_invite).performClick();
        // The share still goes out through ShareAction (one record), but the app sends no second
        // doSocialShare, so the server count stays at 1.
        shareVia(main, R.id.ll_wechat);
        TestSupport.settle(500);
        assertEquals(1, ShareAction.getSharedRecords().size());
        assertEquals(1, count(server, "doSocialShare"));
    }

    @Test
    public void qqShareAsksForStoragePermission() {
        Activity main = InviteSteps.inviteTabWithCode(server);
        // Denied in the shadow application, so the share click must request the permissions at
        // runtime.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);

        // refused: nothing is shared, the app says why and opens its settings page
        shareVia(main, R.id.ll_qq);
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // Both permissions are requested in one request.
        assertEquals(2, asked.requestedPermissions.length);
        // Simulates the user refusing both in the system dialog.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        until(() -> "QQ分享需要存储卡权限，请去权限管理页面开启".equals(TestSupport.lastToast()));
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent targets this app's own details page through a "package:" URI.
        assertEquals("package:" + main.getPackageName(), settings.getDataString());
        assertTrue(ShareAction.getSharedRecords().isEmpty());

        // granted in the dialog: the QQ share goes out
        shareVia(main, R.id.ll_qq);
        // The shadow still denies storage, so the second QQ tap asks again; granting in the dialog
        // result alone is enough for the share to proceed.
        asked = shadowOf(main).getLastRequestedPermission();
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        until(() -> ShareAction.getSharedRecords().size() == 1);
        assertEquals(SHARE_MEDIA.QQ, ShareAction.getSharedRecords().get(0).platform);

        // already granted: shared at once, nothing asked
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        shareVia(main, R.id.ll_qq);
        // assertSame shows no new permission request was made; the last one is still the earlier
        // object.
        assertSame(asked, shadowOf(main).getLastRequestedPermission());
        // Index 1 is the second QQ share, recorded right after the tap.
        assertEquals(SHARE_MEDIA.QQ, ShareAction.getSharedRecords().get(1).platform);
    }
}
