/*
 * Lets the user pick a payout method and opens PayoutDetailActivity for it, but only after the
 * income-set table has loaded. initView starts the query through IncomeSetPresenter. Its callbacks
 * post to a main-thread Handler that stores the list and moves loadState from 0 (loading) to 1
 * (loaded) or to -1 (failed). onClick reads loadState to decide whether to retry, make the user
 * wait, refuse an empty table, or pass the table and a type code to the detail screen.
 */
package com.melvilor.reader.module.mine.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.melvilor.reader.R;
import com.melvilor.reader.activity.BaseActivity;
import com.melvilor.reader.app.App;
import com.melvilor.reader.bean.IncomeSetBean;
import com.melvilor.reader.module.mine.presenter.IncomeSetPresenter;
import com.melvilor.reader.util.LogUtils;

import java.io.Serializable;
import java.util.List;

public class PayoutActivity extends BaseActivity implements IncomeSetView {
    private final String TAG = "PayoutActivity";
    @BindView(R.id.ll_alipay)
    LinearLayout mLlAlipay;
    @BindView(R.id.ll_phone)
    LinearLayout mLlPhone;
    @BindView(R.id.ll_qb)
    LinearLayout mLlQb;

    private List<IncomeSetBean.DataBean> incomeSets;

    /**
     * 0 while the first query is pending, 1 after a result, -1 after an error. Only the handler
     * changes it.
     */
    private int loadState = 0;

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_payout;
    }

    @Override
    public void initView() {
        toolbar.setTitle("提现中心");
        setSupportActionBar(toolbar);
        incomeSetPresenter = new IncomeSetPresenter(this);
        // The query starts as soon as the view is set up, and taps before the reply only get the
        // wait toast.
        incomeSetPresenter.queryIncomeSets();
    }

    @Override
    public void initListener() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.getInstance().finishCurrentActivity();
            }
        });
    }

    private IncomeSetPresenter incomeSetPresenter;

    @OnClick({R.id.ll_alipay, R.id.ll_phone, R.id.ll_qb})
    public void onClick(View view) {
        Intent intent = null;
        int id = view.getId();
        if (id == R.id.ll_alipay
                || id == R.id.ll_phone
                || id == R.id.ll_qb) {//如果是这三个按钮，要预先检测收入设置表是否要刷新，还要确定是否有点击每一个按钮的权利
            intent = new Intent(PayoutActivity.this, PayoutDetailActivity.class);
            // Example: after an error loadState is -1, so a tap re-queries and returns without
            // opening anything. The first tap after a successful reply finds 1 and proceeds.
            switch (loadState) {
                case -1:
                    incomeSetPresenter.queryIncomeSets();
                    return;
                case 0:
                    showToast("正在获取提现额度表，请稍后");
                    return;
                case 1:
                    if (incomeSets == null || incomeSets.size() == 0) {
                        showToast("提现额度表为空");
                        return;
                    }
                    // The list is passed as a Serializable extra under "IncomeSet", so the detail
                    // screen receives the whole table.
                    intent.putExtra("IncomeSet", (Serializable) incomeSets);
                    break;
            }
        }

        String token = App.getAccessToken();
        LogUtils.info(TAG, "token:" + token + "; expire in :" + App.getExpireTime());
        // Each option sends its own type code (2, 1 or 4) in the "type" extra. intent is non-null
        // here because every bound ID took the branch above.
        switch (view.getId()) {
            case R.id.ll_alipay:
                intent.putExtra("type", 2);
                launchIntent(intent);
                break;
            case R.id.ll_phone:
                intent.putExtra("type", 1);
                launchIntent(intent);
                break;
            case R.id.ll_qb:
                intent.putExtra("type", 4);
                launchIntent(intent);
                break;
        }
    }

    private void launchIntent(Intent intent) {
        startActivity(intent);
    }

    @Override
    public void showIncomeSets(List<IncomeSetBean.DataBean> incomeSets) {
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = incomeSets;
        handler.sendMessage(msg);
    }

    @Override
    public void showError(String err) {
        Message msg = Message.obtain();
        msg.what = -1;
        msg.obj = err;
        handler.sendMessage(msg);
    }

    /**
     * Created along with the activity on the main thread, so loadState and incomeSets are only
     * written on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // A null list leaves the previous incomeSets in place but still marks loading
                    // as done. If nothing was loaded before, a tap then hits the empty-table
                    // check.
                    if (msg.obj != null)
                        incomeSets = (List<IncomeSetBean.DataBean>) msg.obj;
                    loadState = 1;
                    break;
                case -1:
                    // After the error toast, -1 makes the next payout tap retry the query.
                    showToast((String) msg.obj);
                    loadState = -1;
                    break;
            }
        }
    };

}
