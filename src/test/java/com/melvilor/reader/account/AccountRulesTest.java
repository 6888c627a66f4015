/*
 * Checks, in Robolectric, the account rules around start-up, login, registration, password reset
 * and logout by driving the real screens against a stub server. Each test starts from a reset
 * server where only PHONE is registered, and from reset static config. It then types and clicks
 * like a user and reads back toasts, request counts, saved preferences and the stub's stored
 * state. Some steps point the app at wrong or unreachable server bases through the "reader.server"
 * system property. A finally block always points it back before the test goes on.
 */
package com.melvilor.reader.account;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import com.melvilor.reader.R;
import com.melvilor.reader.TestSupport;
import com.melvilor.reader.activity.AlterPasswordActivity;
import com.melvilor.reader.activity.LoginActivity;
import com.melvilor.reader.activity.MainActivity;
import com.melvilor.reader.activity.RegisterActivity;
import com.melvilor.reader.activity.SplashActivity;
import com.melvilor.reader.app.App;
import com.melvilor.reader.stub.StubServer;
import com.melvilor.reader.util.Md5Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static com.melvilor.reader.TestSupport.PASSWORD;
import static com.melvilor.reader.TestSupport.PHONE;
import static com.melvilor.reader.TestSupport.count;
import static com.melvilor.reader.account.Screens.click;
import static com.melvilor.reader.account.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules and error paths the account jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {
    /**
     * A second well-formed phone that setUp never registers, so it fails to match a code sent to
     * PHONE and is an unknown user to the server.
     */
    private static final String OTHER = "13900139000";
    private StubServer server;

    /**
     * Runs after every test. The next setUp then resets the same shared stub server.
     */
    @After
    public void tearDown() {
        TestSupport.awaitRequests();
    }

    @Before
    public void setUp() throws Exception {
        // TestSupport hands out one server shared by all tests, so reset and resetConfig clear
        // what earlier tests left in it and in the static AppConstants.
        server = TestSupport.server();
        server.reset();
        Screens.resetConfig();
        // The stub keeps the MD5 of the password, which is why later checks compare
        // server.password(PHONE) with Md5Utils.md5(PASSWORD).
        server.addUser(PHONE, Md5Utils.md5(PASSWORD));
    }

    /**
     * Waits rather than asserting at once, because these toasts only appear once a server answer
     * has been handled on another thread.
     */
    private static void expectToast(String text) {
        TestSupport.waitFor(() -> text.equals(TestSupport.lastToast()));
    }

    /** Lets the 60 s countdown of the code button run out. */
    private static void countdownEnds() {
        // Idles the main looper one second past the 60 s countdown, so its last tick has surely
        // run and the button is enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
    }

    /** Makes the code the screen keeps older than 10 minutes. */
    private static void ageStoredCode(Activity a) {
        // The screen keeps the send time in the "Code" preferences as a string of epoch
        // milliseconds; a missing value parses as 0.
        long time = Long.parseLong(a.getSharedPreferences("Code", 0).getString("time", "0"));
        // Subtracts 11 * 60 * 1000 = 660000 ms, one minute past the 10-minute limit; commit writes
        // synchronously, so the next click already sees the aged time.
        a.getSharedPreferences("Code", 0).edit().putString("time", String.valueOf(time - 11 * 60 * 1000L)).commit();
    }

    @Test
    public void startWithAValidTokenIsLoggedInWithoutARequest() {
        // Starting from the splash screen ends on MainActivity, which the cast relies on.
        MainActivity main = (MainActivity) TestSupport.startApp(SplashActivity.class);
        TestSupport.login(main, PHONE, PASSWORD);
        String token = App.getAccessToken();
        main = Screens.restart();
        assertTrue(App.getInstance().isLogin());
        assertEquals(token, App.getAccessToken());
        // The one token request is the login's own, so the restart reused the saved token without
        // asking the server again.
        assertEquals(1, count(server, "POST /reader-api/oauth/token"));
        assertEquals(View.GONE, main.findViewById(R.id.layout_remind_user_content).getVisibility());
    }

    @Test
    public void startWhoseReloginIsRefusedEndsLoggedOutOnMain() throws Exception {
        // A one-unit lifetime makes the token expire almost at once after login.
        server.setTokenLifetime(1);
        TestSupport.login(TestSupport.startApp(SplashActivity.class), PHONE, PASSWORD);
        // Sleeps until 100 ms past the expiry time; Math.max keeps the sleep at zero if that
        // moment has already passed.
        Thread.sleep(Math.max(0, App.getExpireTime() + 100 - System.currentTimeMillis()));
        // The user is re-added with another password, so the relogin with the saved password is
        // refused.
        server.reset();
        server.addUser(PHONE, Md5Utils.md5("changedElsewhere"));
        MainActivity main = Screens.restart();
        // After the reset, exactly one token request means the restarted launcher tried the
        // relogin once.
        TestSupport.waitFor(() -> count(server, "POST /reader-api/oauth/token") == 1);
        TestSupport.settle(300);
        assertFalse(App.getInstance().isLogin());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_remind_user_content).getVisibility());

        // config and token answers that are no JSON still let the launcher open the main screen
        System.setProperty("reader.server", server.url() + "/download/reader-update.apk?");
        try {
            Screens.restart();
        } finally {
            // Restores the normal base even if the restart throws, so later steps and tests reach
            // the stub's API.
            server.pointAppAtMe();
        }
        assertFalse(App.getInstance().isLogin());
    }

    @Test
    public void marketSwitchFollowsTheManifestChannel() {
        TestSupport.startApp(SplashActivity.class);
        // With no channel entries set, the full version is on; it turns off below only after
        // "official" is set to "0".
        TestSupport.waitFor(() -> App.getInstance().isFullVersion());
        server.setChannelSwitch("official", "0");
        server.setChannelSwitch("other", "1");
        Screens.restart();
        TestSupport.waitFor(() -> !App.getInstance().isFullVersion());

        // an entry for the channel that is no JSON object leaves the switch as it is
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // One-element array because the handler lambda can only capture an effectively final
        // variable.
        Throwable[] crash = new Throwable[1];
        // Records exceptions from any thread instead of letting them go unnoticed, so a crash
        // while parsing the bad entry fails the assertion below.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
        try {
            server.setChannelSwitch("official", null);
            Screens.restart();
            TestSupport.awaitRequests();
            TestSupport.settle(200);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // The crash's text is the failure message.
        assertNull(String.valueOf(crash[0]), crash[0]);
        // Still off, the value kept from the previous start.
        assertFalse(App.getInstance().isFullVersion());
    }

    @Test
    public void loginRefusesEmptyFieldsWrongPasswordAndErrorPages() {
        LoginActivity login = TestSupport.start(LoginActivity.class);
        type(login, R.id.et_login_phonenumber, PHONE);
        click(login, R.id.btn_login);
        assertEquals("用户或密码不能为空", TestSupport.lastToast());
        type(login, R.id.et_login_phonenumber, "");
        type(login, R.id.et_login_password, PASSWORD);
        click(login, R.id.btn_login);
        assertEquals("用户或密码不能为空", TestSupport.lastToast());
        TestSupport.settle(200);
        // Both empty-field cases are rejected on the device: no token request reaches the server.
        assertEquals(0, count(server, "POST /reader-api/oauth/token"));

        type(login, R.id.et_login_phonenumber, PHONE);
        type(login, R.id.et_login_password, "wrong1");
        click(login, R.id.btn_login);
        expectToast("用户或密码错误");

        // Three broken bases follow, each answering the login differently; the expected toast
        // tells which branch handled it.
        System.setProperty("reader.server", server.url() + "/down");
        try {
            type(login, R.id.et_login_password, PASSWORD);
            click(login, R.id.btn_login);
            expectToast("服务器异常，请稍后再试");
            System.setProperty("reader.server", server.url() + "/newspool/topnews?");
            click(login, R.id.btn_login);
            expectToast("登录失败");
            System.setProperty("reader.server", server.url() + "/download/reader-update.apk?");
            click(login, R.id.btn_login);
            expectToast("服务器异常，请稍后再试");
        } finally {
            server.pointAppAtMe();
        }
        assertFalse(App.getInstance().isLogin());
        assertFalse(login.isFinishing());
        // A failed login saves no phone under "MySelf" and leaves the login screen open.
        assertNull(login.getSharedPreferences("MySelf", 0).getString("phone", null));
    }

    @Test
    public void registerChecksItsInputAndTheServerRefusesATakenPhone() {
        RegisterActivity reg = TestSupport.start(RegisterActivity.class);
        click(reg, R.id.txt_getVertify_message);
        assertEquals("请输入手机号码", TestSupport.lastToast());
        // Eleven digits that the screen still refuses, and it sends no code request for it.
        type(reg, R.id.et_register_phonenumber, "12800138000");
        click(reg, R.id.txt_getVertify_message);
        assertEquals("手机号码不对", TestSupport.lastToast());
        assertEquals(0, count(server, "POST /reader-api/api/reader/doSms"));

        type(reg, R.id.et_register_phonenumber, PHONE);
        click(reg, R.id.txt_getVertify_message);
        // The countdown starting shows that the server answered the code request.
        Screens.waitForCountdown(reg, R.id.txt_getVertify_message);
        type(reg, R.id.et_register_phonenumber, "");
        click(reg, R.id.btn_register);
        assertEquals("手机号码不能为空", TestSupport.lastToast());
        // A phone other than the one the code was sent to is refused.
        type(reg, R.id.et_register_phonenumber, OTHER);
        click(reg, R.id.btn_register);
        assertEquals("输入手机号码不对", TestSupport.lastToast());
        type(reg, R.id.et_register_phonenumber, PHONE);
        click(reg, R.id.btn_register);
        assertEquals("验证码不能为空", TestSupport.lastToast());
        // Picks a four-digit code that surely differs from the one really sent.
        String wrong = "0000".equals(server.lastSmsCode(PHONE)) ? "1111" : "0000";
        type(reg, R.id.et_register_vertify, wrong);
        click(reg, R.id.btn_register);
        // The password is checked before the code's value, so the wrong code only shows up once a
        // password is typed.
        assertEquals("密码不能为空", TestSupport.lastToast());
        type(reg, R.id.et_register_password, "newpass9");
        click(reg, R.id.btn_register);
        assertEquals("验证码不正确", TestSupport.lastToast());
        type(reg, R.id.et_register_vertify, server.lastSmsCode(PHONE));
        click(reg, R.id.btn_register);
        assertEquals("请阅读并同意协议", TestSupport.lastToast());
        // Every check so far ran on the device; none sent a register request.
        assertEquals(0, count(server, "POST /reader-api/api/reader/doRegister"));

        ((CheckBox) reg.findViewById(R.id.checkbox_read)).setChecked(true);
        click(reg, R.id.btn_register);
        // The server refuses since setUp registered PHONE, and its stored password stays the same.
        expectToast("该手机号已注册");
        assertEquals(Md5Utils.md5(PASSWORD), server.password(PHONE));
        assertFalse(App.getInstance().isLogin());
        // Nothing listens on port 1 of the local host, so the request fails to connect.
        System.setProperty("reader.server", "http://127.0.0.1:1");
        try {
            click(reg, R.id.btn_register);
            expectToast("网络信号差");
        } finally {
            server.pointAppAtMe();
        }

        ageStoredCode(reg);
        click(reg, R.id.btn_register);
        assertEquals("验证码过期", TestSupport.lastToast());
        // The expired code is refused on the device, so the one register request is the refusal
        // above; the unreachable attempt never arrived.
        assertEquals(1, count(server, "POST /reader-api/api/reader/doRegister"));
    }

    @Test
    public void resetPasswordChecksItsInput() {
        AlterPasswordActivity alter = TestSupport.start(AlterPasswordActivity.class);
        click(alter, R.id.txt_alter_getVertify_message);
        assertEquals("请先输入手机号码", TestSupport.lastToast());
        // Ten digits, one short of a phone number.
        type(alter, R.id.et_alter_phonenumber, "1380013800");
        click(alter, R.id.txt_alter_getVertify_message);
        assertEquals("手机号码格式不对", TestSupport.lastToast());
        type(alter, R.id.et_alter_phonenumber, "");
        click(alter, R.id.btn_alter_password);
        assertEquals("请输入手机号码", TestSupport.lastToast());

        type(alter, R.id.et_alter_phonenumber, PHONE);
        click(alter, R.id.txt_alter_getVertify_message);
        // The neutral button cancels the send dialog (confirmDialog presses the negative one), so
        // no code is sent.
        Screens.answerDialog(DialogInterface.BUTTON_NEUTRAL);
        click(alter, R.id.btn_alter_password);
        assertEquals("请先获取验证码", TestSupport.lastToast());
        assertEquals(0, server.smsCount(PHONE));

        click(alter, R.id.txt_alter_getVertify_message);
        Screens.confirmDialog();
        expectToast("成功发送短信");
        type(alter, R.id.et_alter_phonenumber, OTHER);
        click(alter, R.id.btn_alter_password);
        assertEquals("输入手机号码不对", TestSupport.lastToast());
        type(alter, R.id.et_alter_phonenumber, PHONE);
        click(alter, R.id.btn_alter_password);
        assertEquals("密码不能为空", TestSupport.lastToast());
        type(alter, R.id.et_alter_password, "newpass2");
        type(alter, R.id.et_alter_vertify, "0000".equals(server.lastSmsCode(PHONE)) ? "1111" : "0000");
        click(alter, R.id.btn_alter_password);
        assertEquals("验证码不正确", TestSupport.lastToast());
        type(alter, R.id.et_alter_vertify, server.lastSmsCode(PHONE));
        // Aged after typing the right code, so only the expiry check can refuse it.
        ageStoredCode(alter);
        click(alter, R.id.btn_alter_password);
        assertEquals("验证码过期", TestSupport.lastToast());
        assertEquals(0, count(server, "POST /reader-api/api/reader/doResetPwd"));
        // No reset request was sent and the password is unchanged.
        assertEquals(Md5Utils.md5(PASSWORD), server.password(PHONE));
    }

    @Test
    public void resetPasswordMeetsTheDailySmsLimitAndAnUnknownPhone() {
        AlterPasswordActivity alter = TestSupport.start(AlterPasswordActivity.class);
        type(alter, R.id.et_alter_phonenumber, PHONE);
        // Each round confirms, waits for the server's answer, then runs the countdown out so the
        // button can be pressed again.
        for (int sent = 1; sent <= StubServer.SMS_DAILY_LIMIT; sent++) {
            click(alter, R.id.txt_alter_getVertify_message);
            Screens.confirmDialog();
            Screens.waitForCountdown(alter, R.id.txt_alter_getVertify_message);
            countdownEnds();
        }
        assertEquals("获取验证码", TestSupport.text(alter, R.id.txt_alter_getVertify_message));
        click(alter, R.id.txt_alter_getVertify_message);
        Screens.confirmDialog();
        expectToast("已超每日信息上限");
        // The request over the limit was refused, so the count stays at the limit.
        assertEquals(StubServer.SMS_DAILY_LIMIT, server.smsCount(PHONE));

        // The server still sends a code to an unregistered phone, but refuses the reset and
        // creates no user.
        type(alter, R.id.et_alter_phonenumber, OTHER);
        click(alter, R.id.txt_alter_getVertify_message);
        Screens.confirmDialog();
        expectToast("成功发送短信");
        type(alter, R.id.et_alter_vertify, server.lastSmsCode(OTHER));
        type(alter, R.id.et_alter_password, "newpass2");
        click(alter, R.id.btn_alter_password);
        expectToast("修改密码失败");
        assertFalse(server.hasUser(OTHER));
        assertFalse(alter.isFinishing());

        // the code kept for OTHER is not taken for PHONE, whose own request was cancelled
        countdownEnds();
        type(alter, R.id.et_alter_phonenumber, PHONE);
        click(alter, R.id.txt_alter_getVertify_message);
        Screens.answerDialog(DialogInterface.BUTTON_NEUTRAL);
        click(alter, R.id.btn_alter_password);
        // The screen kept OTHER's code, and it does not match PHONE.
        assertEquals("验证码不正确", TestSupport.lastToast());
        // Only OTHER's attempt reached the server.
        assertEquals(1, count(server, "POST /reader-api/api/reader/doResetPwd"));
    }

    @Test
    public void logoutWhenNotLoggedInAsksToLogIn() {
        MainActivity main = (MainActivity) TestSupport.startApp(SplashActivity.class);
        click(main, R.id.layout_mine);
        Screens.menu(main, "退出登录");
        assertEquals("请先登录", TestSupport.lastToast());
        TestSupport.settle(200);
        // Logging out while logged out only shows a toast and sends no logout request.
        assertEquals(0, count(server, "POST /reader-api/api/reader/doLogout"));
    }
}
