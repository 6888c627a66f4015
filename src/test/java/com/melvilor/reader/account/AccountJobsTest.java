/*
 * Runs each account job end to end under Robolectric. The app starts from SplashActivity, the test
 * clicks and types on the real screens, and StubServer answers as the backend. The assertions
 * check both the app's state in App and SharedPreferences and what the server recorded. Every test
 * begins with a reset server and config and ends by waiting for requests still in flight. Token
 * lifetimes are shortened for one step and then set back to 3600 seconds so that later logins
 * last.
 */
package com.melvilor.reader.account;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melvilor.reader.R;
import com.melvilor.reader.TestSupport;
import com.melvilor.reader.activity.AlterPasswordActivity;
import com.melvilor.reader.activity.LoginActivity;
import com.melvilor.reader.activity.MainActivity;
import com.melvilor.reader.activity.RegisterActivity;
import com.melvilor.reader.activity.SplashActivity;
import com.melvilor.reader.app.App;
import com.melvilor.reader.constant.AppConstants;
import com.melvilor.reader.stub.StubServer;
import com.melvilor.reader.util.Md5Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import static com.melvilor.reader.TestSupport.PASSWORD;
import static com.melvilor.reader.TestSupport.PHONE;
import static com.melvilor.reader.TestSupport.count;
import static com.melvilor.reader.account.Screens.click;
import static com.melvilor.reader.account.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs, each from the app's start through its real screens against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * The single server from TestSupport, shared by all tests in the JVM and cleared in setUp.
     */
    private StubServer server;

    @After
    public void tearDown() {
        // Waits until OkHttp has no running or queued calls and the main looper is idle, so no
        // late callback lands during the next test's setup.
        TestSupport.awaitRequests();
    }

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        // Because the server is shared, it is reset here before each test, and Screens.resetConfig
        // resets the app's config.
        server.reset();
        Screens.resetConfig();
    }

    @Test
    public void startLoadsConfigAndLogsInAgainWhenTheTokenHasExpired() throws Exception {
        // 17 and 7 come back below as READ_NEED_TIME and READ_FREQUENCY once the config request
        // answers.
        server.setReadConfig(17, 7);
        server.addUser(PHONE, Md5Utils.md5(PASSWORD));
        // The user exists on the server, but the app has no saved login, so the launcher stays
        // logged out and the login banner is visible.
        MainActivity main = (MainActivity) TestSupport.startApp(SplashActivity.class);
        assertFalse(App.getInstance().isLogin());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_remind_user_content).getVisibility());
        // The config arrives through a background request, so the test polls for it; the FAQ,
        // agreement and invite-rule URLs are built from the server's address.
        TestSupport.waitFor(() -> AppConstants.READ_NEED_TIME == 17);
        assertEquals(7, AppConstants.READ_FREQUENCY);
        assertEquals(server.url() + "/reader-api/api/reader/faq", AppConstants.FAQ_URL);
        assertEquals(server.url() + "/reader-api/api/reader/agreement", AppConstants.USER_AGREEMENT_URL);
        assertEquals(server.url() + "/reader-api/api/reader/inviteRules", AppConstants.REWARD_RULE_URL);
        assertTrue(App.getInstance().isFullVersion());

        // A one-second token makes the login below expire before the restart. The 1100 ms sleep
        // passes that limit, and the lifetime then goes back to 3600 so the next token stays
        // valid.
        server.setTokenLifetime(1);
        TestSupport.login(main, PHONE, PASSWORD);
        String first = App.getAccessToken();
        Thread.sleep(1100);
        assertFalse(server.isTokenValid(first));
        server.setTokenLifetime(3600);

        // Restarting with an expired token makes the launcher log in again with the saved account.
        // The new token differs and is valid, and the server has seen two token posts: the banner
        // login and this one.
        main = Screens.restart();
        assertTrue(App.getInstance().isLogin());
        assertEquals(PHONE, App.getInstance().getPhoneNum());
        assertNotEquals(first, App.getAccessToken());
        assertTrue(server.isTokenValid(App.getAccessToken()));
        assertEquals(2, count(server, "POST /reader-api/oauth/token"));
        assertEquals(View.GONE, main.findViewById(R.id.layout_remind_user_content).getVisibility());
    }

    @Test
    public void loginFromTheBannerStoresTheTokenAndFetchesTheInviteCode() {
        server.addUser(PHONE, Md5Utils.md5(PASSWORD));
        TestSupport.login(TestSupport.startApp(SplashActivity.class), PHONE, PASSWORD);
        assertTrue(App.getInstance().isLogin());
        assertEquals(PHONE, App.getInstance().getPhoneNum());
        assertTrue(server.isTokenValid(App.getAccessToken()));
        // the login screen hears of the code just before App keeps it (both on the request's thread)
        TestSupport.waitFor(() -> server.inviteCode(PHONE).equals(App.getInstance().getInviteCode()));
        // One doShareUrl post means the invite code was fetched exactly once after login.
        assertEquals(1, count(server, "POST /reader-api/api/reader/doShareUrl"));
        // kept for the next start as the digest the server takes; neither it nor the token is logged
        assertEquals(Md5Utils.md5(PASSWORD), RuntimeEnvironment.getApplication().getSharedPreferences("MySelf", 0).getString("password", null));
        // Searches every captured log line for the password digest and the access token.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains(Md5Utils.md5(PASSWORD)) || item.msg.contains(App.getAccessToken()));
        }
    }

    @Test
    public void registerSendsTheCodeAndLogsTheNewUserIn() throws Exception {
        Activity main = TestSupport.startApp(SplashActivity.class);
        // Goes from the main banner to login and then to register, each next screen started by
        // followStarted.
        click(main, R.id.image_remind_go_to_login);
        Activity login = TestSupport.followStarted(main);
        click(login, R.id.btn_register);
        Activity register = TestSupport.followStarted(login);
        assertTrue(register instanceof RegisterActivity);
        type(register, R.id.et_register_phonenumber, PHONE);
        click(register, R.id.txt_getVertify_message);
        // the code is in the server's outbox and the button counts down (01:00 ... 00:01)
        Screens.waitForCountdown(register, R.id.txt_getVertify_message);
        // The code typed here is the one the server recorded for this phone.
        type(register, R.id.et_register_vertify, server.lastSmsCode(PHONE));
        type(register, R.id.et_register_password, "newpass9");
        ((CheckBox) register.findViewById(R.id.checkbox_read)).setChecked(true);
        // The new user receives an eight-second token; the lifetime goes back to 3600 before the
        // later relogin.
        server.setTokenLifetime(8);
        click(register, R.id.btn_register);
        TestSupport.waitFor(register::isFinishing);
        server.setTokenLifetime(3600);
        // After registration the app opens MainActivity and has stored the new password's digest
        // both on the server and in MySelf.
        assertTrue(TestSupport.followStarted(register) instanceof MainActivity);
        assertEquals(Md5Utils.md5("newpass9"), server.password(PHONE));
        assertEquals(Md5Utils.md5("newpass9"), register.getSharedPreferences("MySelf", 0).getString("password", null));
        assertTrue(App.getInstance().isLogin());
        assertTrue(server.isTokenValid(App.getAccessToken()));
        // the login screen hears of the code just before App keeps it (both on the request's thread)
        TestSupport.waitFor(() -> server.inviteCode(PHONE).equals(App.getInstance().getInviteCode()));

        // the account is kept: at the next start after the token ran out it logs in again
        Thread.sleep(Math.max(0, App.getExpireTime() + 100 - System.currentTimeMillis()));
        // The sleep above waits until 100 ms past App.getExpireTime, so this start has to log in
        // again, which makes two token posts in all.
        Screens.restart();
        assertTrue(App.getInstance().isLogin());
        assertTrue(server.isTokenValid(App.getAccessToken()));
        assertEquals(2, count(server, "POST /reader-api/oauth/token"));
    }

    @Test
    public void resetPasswordSendsTheCodeAndTheNewPasswordLogsIn() throws Exception {
        // The old password is registered so the test can show it is refused after the reset.
        server.addUser(PHONE, Md5Utils.md5("oldpass1"));
        Activity main = TestSupport.startApp(SplashActivity.class);
        click(main, R.id.image_remind_go_to_login);
        Activity login = TestSupport.followStarted(main);
        click(login, R.id.txt_forget_password);
        Activity alter = TestSupport.followStarted(login);
        assertTrue(alter instanceof AlterPasswordActivity);
        type(alter, R.id.et_alter_phonenumber, PHONE);
        click(alter, R.id.txt_alter_getVertify_message);
        // The code is sent only after the confirm dialog is accepted; the success toast shows that
        // the server now holds a code for the phone.
        Screens.confirmDialog();
        TestSupport.waitFor(() -> "成功发送短信".equals(TestSupport.lastToast()));
        type(alter, R.id.et_alter_vertify, server.lastSmsCode(PHONE));
        type(alter, R.id.et_alter_password, "newpass2");
        click(alter, R.id.btn_alter_password);
        TestSupport.waitFor(alter::isFinishing);
        assertEquals(Md5Utils.md5("newpass2"), server.password(PHONE));

        // LoginActivity is singleTask: Android brings the login screen below back instead of opening another
        ComponentName reopened = shadowOf(alter).getNextStartedActivity().getComponent();
        assertEquals(LoginActivity.class.getName(), reopened.getClassName());
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, alter.getPackageManager().getActivityInfo(reopened, 0).launchMode);
        // Types into the first login screen, which singleTask brought back. The old password must
        // be refused with the wrong-credentials toast before the new one logs in.
        type(login, R.id.et_login_phonenumber, PHONE);
        type(login, R.id.et_login_password, "oldpass1");
        click(login, R.id.btn_login);
        TestSupport.waitFor(() -> "用户或密码错误".equals(TestSupport.lastToast()));
        type(login, R.id.et_login_password, "newpass2");
        click(login, R.id.btn_login);
        TestSupport.waitFor(login::isFinishing);
        assertTrue(server.isTokenValid(App.getAccessToken()));
        assertTrue(App.getInstance().isLogin());
        // After login finishes, the current activity is the MainActivity from the start of the
        // test, so no second main screen was opened.
        assertSame(main, App.getInstance().getCurrentActivity());
    }

    @Test
    public void logoutFromMyPageEndsTheSessionAndOpensLogin() {
        server.addUser(PHONE, Md5Utils.md5(PASSWORD));
        MainActivity main = (MainActivity) TestSupport.startApp(SplashActivity.class);
        TestSupport.login(main, PHONE, PASSWORD);
        String token = App.getAccessToken();
        // Opens the my tab, chooses the logout item and accepts the confirm dialog.
        click(main, R.id.layout_mine);
        Screens.menu(main, "退出登录");
        Screens.confirmDialog();
        TestSupport.waitFor(() -> !App.getInstance().isLogin());
        // The server's request list is the failure message, so a failure shows whether doLogout
        // was posted.
        assertFalse(server.requests().toString(), server.isTokenValid(token));
        // Logout clears the token in App, the saved phone in MySelf and the token in SaveToken,
        // and then opens LoginActivity.
        assertNull(App.getAccessToken());
        assertNull(main.getSharedPreferences("MySelf", 0).getString("phone", null));
        assertNull(main.getSharedPreferences("SaveToken", 0).getString("access_token", null));
        Activity login = TestSupport.followStarted(main);
        assertTrue(login instanceof LoginActivity);

        // the my page lives on (MainActivity is singleTask): another account logs in and out again
        server.addUser("13900139000", Md5Utils.md5("other12"));
        type(login, R.id.et_login_phonenumber, "13900139000");
        type(login, R.id.et_login_password, "other12");
        click(login, R.id.btn_login);
        TestSupport.waitFor(login::isFinishing);
        token = App.getAccessToken();
        Screens.menu(main, "退出登录");
        // The confirm dialog's message is checked before it is accepted; afterwards the second
        // account's token must also be invalid on the server.
        assertEquals("是否要退出登录", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        Screens.confirmDialog();
        TestSupport.waitFor(() -> !App.getInstance().isLogin());
        assertFalse(server.isTokenValid(token));
    }
}
