/*
 * Tests the payout rules: each form type's field checks, amount selection, the server refusing an
 * amount above the balance, and a failed amounts table. setUp logs in, gives the user a 3.35
 * balance and waits until the My page shows it, so every test starts from that balance.
 * payoutCenter opens the payout list and waits until the amounts table has been requested and
 * applied; form opens one type's form; submit returns the toast its tap produces; back leaves a
 * form through the toolbar.
 */
package com.melvilor.reader.mine;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import com.google.gson.Gson;
import com.melvilor.reader.R;
import com.melvilor.reader.TestSupport;
import com.melvilor.reader.activity.MainActivity;
import com.melvilor.reader.bean.IncomeSetBean;
import com.melvilor.reader.module.mine.view.PayoutDetailActivity;
import com.melvilor.reader.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import static com.melvilor.reader.TestSupport.PHONE;
import static com.melvilor.reader.TestSupport.text;
import static com.melvilor.reader.mine.MineApp.row;
import static com.melvilor.reader.mine.MineApp.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The payout rules: the form's checks per type, amount selection, the server's refusal, the table's loading. */
@RunWith(RobolectricTestRunner.class)
public class MinePayoutRulesTest {
    /**
     * Reset in every setUp, like the activity and view fields below.
     */
    private StubServer server;
    private MainActivity main;
    private View mine;

    @After
    public void tearDown() {
        TestSupport.awaitRequests();
    }

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        server.reset();
        MineApp.freshProcess();
        main = TestSupport.startLoggedIn(server);
        // A balance of 3.35 covers a 1 yuan payout but not 5, which the refusal test relies on.
        server.addBalance(PHONE, 3.35);
        mine = MineApp.mineTab(main);
        TestSupport.waitFor(() -> text(mine, R.id.txt_user_money).equals("3.35"));
    }

    private Activity payoutCenter() {
        tap(mine.findViewById(R.id.ll_payout));
        Activity payout = TestSupport.followStarted(main);
        // Waits until the table has been requested, then settles so the reply is applied before a
        // type is tapped; an unloaded table would only produce a loading toast.
        TestSupport.waitFor(() -> TestSupport.count(server, "queryIncomeSet") > 0);
        TestSupport.settle(200);
        return payout;
    }

    /**
     * type is the view id of a payout type's entry; the started form is returned.
     */
    private static Activity form(Activity payout, int type) {
        tap(payout.findViewById(type));
        return TestSupport.followStarted(payout);
    }

    private static void set(Activity form, int field, String value) {
        ((EditText) form.findViewById(field)).setText(value);
    }

    private static String submit(Activity form) {
        // Cleared first so that a toast left by an earlier step cannot satisfy the wait.
        ShadowToast.reset();
        tap(form.findViewById(R.id.tv_payout));
        TestSupport.waitFor(() -> TestSupport.lastToast() != null);
        return TestSupport.lastToast();
    }

    /** The toolbar's back arrow (the app takes the screen off its stack). */
    private static void back(Activity form) {
        ViewGroup bar = (ViewGroup) form.findViewById(R.id.toolbar);
        // The back arrow is found as the toolbar's ImageButton child; every such child is clicked.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) {
                bar.getChildAt(i).performClick();
            }
        }
        assertTrue(form.isFinishing());
    }

    private static boolean shows(Activity form, String text) {
        return TestSupport.shows(form.getWindow().getDecorView(), text);
    }

    @Test
    public void checksOfEachPayoutTypeAndTheServersRefusal() {
        Activity payout = payoutCenter();

        Activity phone = form(payout, R.id.ll_phone);
        assertTrue(shows(phone, "手机号码") && !shows(phone, "支付宝账号") && !shows(phone, "真实姓名") && !shows(phone, "QQ号码"));
        // With no amount chosen, the phone form asks for one first.
        assertEquals("请选择提现金额", submit(phone));
        row((RecyclerView) phone.findViewById(R.id.rv), "1元").performClick();
        set(phone, R.id.et_phone, "12345");
        // "12345" is not a valid phone number, so the form refuses it.
        assertEquals("请输入正确的手机号哦", submit(phone));
        back(phone);

        Activity qq = form(payout, R.id.ll_qb);
        assertTrue(shows(qq, "QQ号码") && !shows(qq, "手机号码") && !shows(qq, "支付宝账号"));
        row((RecyclerView) qq.findViewById(R.id.rv), "1元").performClick();
        // An amount but no QQ number: the incomplete-information toast.
        assertEquals("请输入完整信息哦", submit(qq));
        back(qq);

        Activity alipay = form(payout, R.id.ll_alipay);
        row((RecyclerView) alipay.findViewById(R.id.rv), "5元").performClick();
        set(alipay, R.id.et_account, "pay@example.com");
        // An account without a name is refused as incomplete.
        assertEquals("请输入完整信息哦", submit(alipay));
        set(alipay, R.id.et_name, "张三");
        // With every field filled, 5 exceeds the 3.35 balance and the server refuses. The form
        // stays open, no payout record is added, and the balance is unchanged.
        assertEquals("余额不足", submit(alipay));
        assertFalse(alipay.isFinishing());
        assertTrue(server.incomeDetails(PHONE, "3").isEmpty());
        assertEquals(3.35, server.balance(PHONE), 0.001);
        back(alipay);

        // the phone top-up goes through with the phone as the account
        phone = form(payout, R.id.ll_phone);
        row((RecyclerView) phone.findViewById(R.id.rv), "1元").performClick();
        set(phone, R.id.et_phone, "13912345678");
        // 1 of the 3.35 goes through and closes the form.
        assertEquals("提现记录已提交，请耐心等待审核", submit(phone));
        assertTrue(phone.isFinishing());
        Map<String, Object> record = server.incomeDetails(PHONE, "3").get(0);
        assertEquals("话费充值 审核中", record.get("remark"));
        assertEquals("13912345678", record.get("account"));
        // A phone top-up stores the phone as the account and an empty name.
        assertEquals("", record.get("name"));
        // the My page shows the new balance when it is shown again
        main.findViewById(R.id.layout_news).performClick();
        MineApp.mineTab(main);
        // 3.35 - 1 = 2.35, shown once the My page reloads.
        TestSupport.waitFor(() -> text(mine, R.id.txt_user_money).equals("2.35"));
    }

    @Test
    public void amountSelection() {
        Activity qq = form(payoutCenter(), R.id.ll_qb);
        RecyclerView amounts = (RecyclerView) qq.findViewById(R.id.rv);
        // The 50 yuan row carries the out-of-stock label.
        assertTrue(TestSupport.shows(row(amounts, "50元"), "缺货"));
        row(amounts, "5元").performClick();
        TestSupport.settle(0);
        assertTrue(TestSupport.shows(row(amounts, "5元"), "已选择"));
        row(amounts, "50元").performClick();
        // Tapping an out-of-stock amount only toasts; the earlier 5 yuan selection is kept.
        assertEquals("当前提现额度缺货", TestSupport.lastToast());
        TestSupport.settle(0);
        assertTrue(TestSupport.shows(row(amounts, "5元"), "已选择"));
        row(amounts, "1元").performClick();
        TestSupport.settle(0);
        assertTrue(TestSupport.shows(row(amounts, "1元"), "已选择"));
        // Selection is single: choosing 1 clears the mark on 5.
        assertFalse(TestSupport.shows(row(amounts, "5元"), "已选择"));

        set(qq, R.id.et_qq, "10001");
        assertEquals("提现记录已提交，请耐心等待审核", submit(qq));
        List<Map<String, Object>> records = server.incomeDetails(PHONE, "3");
        // The record stores the chosen 1 as "-1", with the QQ top-up remark and the QQ number as
        // the account.
        assertEquals("-1", records.get(0).get("amount"));
        assertEquals("Q币充值 审核中", records.get(0).get("remark"));
        assertEquals("10001", records.get(0).get("account"));
    }

    @Test
    public void amountsPastTheFourthCanBeChosen() {
        // Five amounts are built from lenient JSON (Gson accepts unquoted keys), one more than
        // four.
        List<IncomeSetBean.DataBean> five = new Gson().fromJson("{data:[{income:1},{income:2},{income:3},{income:4},{income:5}]}", IncomeSetBean.class).getData();
        // Started directly with the table in the intent, so no server request is involved.
        Intent intent = new Intent(main, PayoutDetailActivity.class).putExtra("type", 4).putExtra("IncomeSet", (Serializable) five);
        RecyclerView amounts = (RecyclerView) TestSupport.start(PayoutDetailActivity.class, intent).findViewById(R.id.rv);
        row(amounts, "5元").performClick();
        TestSupport.settle(0);
        // The fifth row, reached by scrolling, can be selected like the others.
        assertTrue(TestSupport.shows(row(amounts, "5元"), "已选择"));
    }

    @Test
    public void aFailedAmountsTableLoadsAgainOnTap() {
        // Expired tokens make the amounts-table request fail with the re-login toast.
        server.expireTokens(PHONE);
        Activity payout = payoutCenter();
        TestSupport.waitFor(() -> "请退出重新登录".equals(TestSupport.lastToast()));
        ShadowToast.reset();
        tap(payout.findViewById(R.id.ll_alipay));
        // With no table loaded, the tap opens no form and instead requests the table a second
        // time, which fails the same way.
        assertNull(TestSupport.followStarted(payout));
        TestSupport.waitFor(() -> TestSupport.count(server, "queryIncomeSet") == 2);
        TestSupport.waitFor(() -> "请退出重新登录".equals(TestSupport.lastToast()));
    }
}
