/*
 * Drives the app under Robolectric against StubServer to check background jobs. A push broadcast
 * and a Wi-Fi broadcast each post notification 1. The update download shows progress on
 * NotificationUpdateActivity and in notification 0, then asks for an install. setUp resets the
 * stub backend before each test, and tearDown waits on TestSupport's requests after it. The
 * download tests create DownloadService themselves and register its binder for bindService. They
 * also hold the server object's monitor, which StubServer.handle takes for every request, to
 * freeze an HTTP answer at a chosen moment.
 */
package com.melvilor.reader.system;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.melvilor.reader.R;
import com.melvilor.reader.TestSupport;
import com.melvilor.reader.activity.MainActivity;
import com.melvilor.reader.activity.NotificationUpdateActivity;
import com.melvilor.reader.activity.SplashActivity;
import com.melvilor.reader.app.App;
import com.melvilor.reader.base.DownloadService;
import com.melvilor.reader.module.mine.view.IncomeDetailActivity;
import com.melvilor.reader.stub.StubServer;
import com.melvilor.reader.util.Md5Utils;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushManager;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * System jobs: push message, Wi-Fi notification, APK download and install. The apk test runs before
 * the cancel test: DownloadService's folder (a static, fixed on a phone) is each test's own files folder here.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SystemJobsTest {
    private static final String APK = "/download/reader-update.apk";
    /**
     * Title of the feed item the download test waits for and clicks; it must match the item's
     * shown text exactly.
     */
    private static final String APK_TITLE = "阅读器新版本发布 点击下载体验";

    private StubServer server;
    private Application app;
    private NotificationManager notifications;

    @After
    public void tearDown() {
        // JUnit runs this after every test, failed ones too, so the wait happens before the next
        // test's setUp resets the server.
        TestSupport.awaitRequests();
    }

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        // Clears users, tokens, SMS and the request log; addUser below throws on a phone that is
        // already taken.
        server.reset();
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void pushedTextMessageShowsExchangeNotification() {
        // Must pass the stub's phone check (1 followed by ten digits): "13900000019" is 11 digits
        // starting with 1.
        String phone = "13900000019";
        // The stub stores what the app sends, the md5 of the plain password, and the token
        // endpoint compares it ignoring case.
        server.addUser(phone, Md5Utils.md5("secret1"));
        TestSupport.login(TestSupport.startApp(SplashActivity.class), phone, "secret1");
        TestSupport.startApp(SplashActivity.class); // the user opens the app again, logged in
        // The XGPushManager stub keeps the account of the last registerPush, so this proves the
        // logged-in start registered push under the phone.
        assertEquals(phone, XGPushManager.getRegisteredAccount());

        // With a JSON body the notification text starts with the gold count (100 here); the
        // plain-text push below gives the text without a number.
        push("{\"balance\":\"1.00\",\"gold\":100}");
        Notification n = shadowOf(notifications).getNotification(1);
        assertEquals("100金币已自动为您兑换为零钱", text(n.contentView, R.id.tv_content));
        assertEquals(IncomeDetailActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        push("兑换完成");
        assertEquals("金币已自动为您兑换为零钱", text(shadowOf(notifications).getNotification(1).contentView, R.id.tv_content));
    }

    @Test
    public void wifiOnShowsNewsNotificationScreenOnOnlyLogs() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        TestSupport.settle(0);
        assertEquals(0, shadowOf(notifications).size());
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        TestSupport.settle(0);
        Notification n = shadowOf(notifications).getNotification(1);
        assertEquals("又有新资讯啦，快来看看吧", text(n.contentView, R.id.tv_content));
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void apkNewsItemDownloadsWithProgressAndInstalls() throws Exception {
        Activity main = TestSupport.startApp(SplashActivity.class);
        View root = main.getWindow().getDecorView();
        TestSupport.waitFor(() -> TestSupport.shows(root, APK_TITLE));
        clickText(root, APK_TITLE);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认下载吗？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        bindDownloadService();
        NotificationUpdateActivity screen;
        // StubServer.handle routes each request inside synchronized(this) on this same object, so
        // the download's request waits until this block ends.
        synchronized (server) { // holds the download back until the screen is up
            screen = (NotificationUpdateActivity) TestSupport.followStarted(main);
        }
        List<Integer> onScreen = new ArrayList<>();
        List<Integer> inNotification = new ArrayList<>();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 10000;
        // Loops until the install intent appears or 10 s pass.
        while (shadowOf(app).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            // With nothing queued, sleep briefly so the download thread can post more progress.
            if (looper.isIdle()) {
                Thread.sleep(5);
                continue;
            }
            // Running one task at a time lets each progress update be read before the next
            // replaces it.
            looper.runOneTask();
            // The progress text looks like "42%"; step turns it into 42.
            step(onScreen, ((TextView) screen.findViewById(R.id.txt_update_progress)).getText());
            Notification n = shadowOf(notifications).getNotification(0);
            if (n != null) {
                step(inNotification, text(n.contentView, R.id.tv_progress));
            }
        }
        assertEquals(100, (int) onScreen.get(onScreen.size() - 1));
        assertSteps(onScreen);
        assertSteps(inNotification);

        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.fanli.expert.fileprovider/ddhb/dbhunter.apk", install.getData().toString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        byte[] served;
        // The stub builds the apk from a Random seeded with the path's hash and fixed zip entry
        // times, so a second fetch returns the same bytes the download saved.
        try (InputStream in = new URL(server.url() + APK).openStream()) {
            served = in.readAllBytes();
        }
        assertArrayEquals(served, Files.readAllBytes(new File(app.getFilesDir(), "ddhb/dbhunter.apk").toPath()));
        TestSupport.waitFor(screen::isFinishing);
        assertNull(shadowOf(notifications).getNotification(0));
    }

    @Test
    public void cancelStopsDownloadWithoutInstalling() {
        App.getInstance().setApkUrl(server.url() + APK);
        DownloadService.DownloadBinder binder = bindDownloadService();
        NotificationUpdateActivity screen;
        synchronized (server) { // the download waits for the server's answer while the user cancels
            screen = TestSupport.start(NotificationUpdateActivity.class);
            // A stub-server thread BLOCKED in handle means the download's request has arrived but
            // cannot be answered while this block holds the monitor.
            TestSupport.waitFor(() -> threadIn(StubServer.class.getName(), "handle", Thread.State.BLOCKED));
            assertEquals("开始下载", text(shadowOf(notifications).getNotification(0).contentView, R.id.name));
            // Cancel while the request is still unanswered.
            screen.findViewById(R.id.btn_update_cancel).performClick();
            TestSupport.settle(0);
        }
        // Leaving the block let the server answer; waiting until no thread runs DownloadService
        // code shows the download thread has ended.
        TestSupport.waitFor(() -> !threadIn(DownloadService.class.getName(), null, null));
        TestSupport.settle(100);
        assertTrue(binder.isCancelled());
        assertTrue(screen.isFinishing());
        assertEquals(DownloadService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertNull(shadowOf(notifications).getNotification(0));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void failedDownloadEndsTheNotificationAndTellsTheScreen() {
        // This path is not in the stub's data, so the server answers with a 404 page.
        App.getInstance().setApkUrl(server.url() + "/download/missing.apk");
        bindDownloadService();
        NotificationUpdateActivity screen = TestSupport.start(NotificationUpdateActivity.class);
        TestSupport.waitFor(screen::isFinishing);
        assertEquals("下载失败", TestSupport.lastToast());
        assertNull(shadowOf(notifications).getNotification(0));
    }

    /** The service as the system creates it for the screen's bindService. */
    private DownloadService.DownloadBinder bindDownloadService() {
        // Robolectric's bindService for this component now returns this binder, and the test keeps
        // it to check isCancelled.
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        DownloadService.DownloadBinder binder = (DownloadService.DownloadBinder) service.onBind(new Intent(app, DownloadService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class), binder);
        return binder;
    }

    private void push(String content) {
        // The XGPushBaseReceiver stub turns this action into onTextMessage, with EXTRA_CONTENT as
        // the message content.
        app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).putExtra(XGPushBaseReceiver.EXTRA_CONTENT, content));
        TestSupport.settle(0);
    }

    private String text(RemoteViews views, int id) {
        // RemoteViews must be inflated into a real view before its text can be read; the
        // FrameLayout is only a throwaway parent.
        View view = views.apply(app, new FrameLayout(app));
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Records a shown percentage above 0 when it changed. */
    private static void step(List<Integer> steps, CharSequence percent) {
        // Text without a number throws NumberFormatException. Zeros and repeats are dropped:
        // readings 0, 5, 5, 9 record [5, 9].
        int value = Integer.parseInt(percent.toString().replace("%", ""));
        if (value > 0 && (steps.isEmpty() || steps.get(steps.size() - 1) != value)) {
            steps.add(value);
        }
    }

    private static void assertSteps(List<Integer> steps) {
        // More than 10 distinct readings, each above the one before; [5, 9, 7] fails at 7.
        assertTrue("steps: " + steps, steps.size() > 10);
        for (int i = 1; i < steps.size(); i++) {
            assertTrue("steps: " + steps, steps.get(i) > steps.get(i - 1));
        }
    }

    private static void clickText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            // The matching TextView may have no listener itself, so climb to the nearest ancestor
            // that has one, such as the list row.
            while (!view.hasOnClickListeners()) {
                view = (View) view.getParent();
            }
            view.performClick();
        } else if (view instanceof ViewGroup) {
            // Every child is searched, so every view showing the text gets clicked.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clickText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /** Whether a thread (in the state, when given) runs code of cls (in method, when given). */
    private static boolean threadIn(String cls, String method, Thread.State state) {
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            if (state != null && e.getKey().getState() != state) {
                continue;
            }
            for (StackTraceElement frame : e.getValue()) {
                // startsWith also matches nested and anonymous classes, such as DownloadService$1,
                // so work inside them counts as the class's code.
                if (frame.getClassName().startsWith(cls) && (method == null || frame.getMethodName().equals(method))) {
                    return true;
                }
            }
        }
        return false;
    }
}
