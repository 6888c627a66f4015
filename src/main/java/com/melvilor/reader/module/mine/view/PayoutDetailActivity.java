/*
 * Shows a form for cashing out or topping up a chosen amount and hands the filled-in request to a
 * PayoutPresenter; the 'type' intent extra picks which form is shown. initView reads the extras,
 * builds one selection flag per amount row and hides the input rows the type does not use. Tapping
 * a row makes it the only selected one and records its amount. The payout button checks that an
 * amount is chosen, validates the type's fields through the presenter and submits. Presenter
 * results come back through PayoutDetailView, and two of those callbacks pass through a Handler
 * made on the main thread.
 */
package com.melvilor.reader.module.mine.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.melvilor.reader.R;
import com.melvilor.reader.activity.BaseActivity;
import com.melvilor.reader.app.App;
import com.melvilor.reader.bean.IncomeSetBean;
import com.melvilor.reader.listener.ItemClickListener;
import com.melvilor.reader.module.mine.adapter.IncomeSetAdapter;
import com.melvilor.reader.module.mine.presenter.PayoutPresenter;
import com.melvilor.reader.util.LogUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PayoutDetailActivity extends BaseActivity implements PayoutDetailView {
    @BindView(R.id.tv_phone_title)
    TextView mTvPhoneTitle;
    @BindView(R.id.et_phone)
    EditText mEtPhone;
    @BindView(R.id.ll_phone)
    LinearLayout mLlPhone;
    @BindView(R.id.tv_account_title)
    TextView mTvAccountTitle;
    @BindView(R.id.et_account)
    EditText mEtAccount;
    @BindView(R.id.ll_account)
    LinearLayout mLlAccount;
    @BindView(R.id.tv_name_title)
    TextView mTvNameTitle;
    @BindView(R.id.et_name)
    EditText mEtName;
    @BindView(R.id.ll_name)
    LinearLayout mLlName;
    @BindView(R.id.et_qq)
    EditText mEtQq;
    @BindView(R.id.ll_qq)
    LinearLayout mLlQq;
    @BindView(R.id.rv)
    RecyclerView mRv;
    @BindView(R.id.tv_payout)
    TextView mTvPayout;
    @BindView(R.id.tv_balance)
    TextView mTvBalance;

    /**
     * This is set from the 'type' extra and is -1 when the extra is missing. In that case no
     * switch case matches, every input row stays visible and the toolbar title is never set.
     */
    private int payoutType = -1;

    /**
     * Amount rows passed in through the 'IncomeSet' extra. selectedFlags is kept index-aligned
     * with this list, one flag per row.
     */
    private List<IncomeSetBean.DataBean> incomeSets = new ArrayList<>();
    private List<Boolean> selectedFlags = new ArrayList<>();
    /**
     * Amount of the chosen row, parsed from its income string. 0 means nothing is chosen yet,
     * which is what the payout button checks.
     */
    private int selectedAmount = 0;

    private PayoutPresenter presenter;
    private IncomeSetAdapter adapter;

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_payout_detail;
    }

    @Override
    public void initView() {
        payoutType = getIntent().getIntExtra("type", -1);
        incomeSets.clear();
        // The extra is required. The unchecked cast assumes a collection of DataBean under this
        // key, and a missing extra would pass null to addAll, which throws.
        incomeSets.addAll((Collection<IncomeSetBean.DataBean>) getIntent().getSerializableExtra("IncomeSet"));
        presenter=new PayoutPresenter(this);

        // The balance comes from the App singleton and is wrapped in a font tag, so Html.fromHtml
        // renders the amount and its unit in red.
        String balance = "可提现余额：<font color=\"#ff0000\">"+App.getInstance().getBalance()+"元</font>";
        mTvBalance.setText(Html.fromHtml(balance));

        // One flag per amount row.
        for (int i = 0; i < incomeSets.size(); i++) {
            selectedFlags.add(false);
        }

        // 1: phone top-up, 2: Alipay payout, 4: Q coin top-up
        switch (payoutType) {
            // Only the phone field is used here, so the account, name and QQ rows are hidden.
            case 1:
                toolbar.setTitle("话费充值");
                setSupportActionBar(toolbar);
                mTvPayout.setText("充值");
                mLlAccount.setVisibility(View.GONE);
                mLlName.setVisibility(View.GONE);
                mLlQq.setVisibility(View.GONE);
                break;
            // Only the QQ row stays visible.
            case 4:
                toolbar.setTitle("Q币充值");
                setSupportActionBar(toolbar);
                mTvPayout.setText("充值");
                mLlName.setVisibility(View.GONE);
                mLlAccount.setVisibility(View.GONE);
                mLlPhone.setVisibility(View.GONE);
                break;
            // The account and name rows stay visible because checkAlipay and submit both use them.
            case 2:
                toolbar.setTitle("支付宝提现");
                setSupportActionBar(toolbar);
                mTvPayout.setText("提现");
                mLlQq.setVisibility(View.GONE);
                mLlPhone.setVisibility(View.GONE);
                break;
        }

        adapter = new IncomeSetAdapter(this, incomeSets, selectedFlags, new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // saleFlag values 1 and 3 make a row unselectable, and tapping it only shows the
                // out-of-stock toast. Any other value selects the row.
                if (incomeSets.get(position).getSaleFlag() != 1 && incomeSets.get(position).getSaleFlag() != 3) {
                    // The flags are updated in place and then the adapter is told to redraw. For
                    // example, tapping row 2 of 4 leaves false, false, true, false.
                    for (int i = 0; i < selectedFlags.size(); i++) {
                        if (i == position)
                            selectedFlags.set(i, true);
                        else
                            selectedFlags.set(i, false);
                    }
                    adapter.notifyDataSetChanged();
                    // Income must be a decimal integer string, so "30" gives 30 and anything else
                    // makes parseInt throw. A row whose income parses to 0 still looks unselected
                    // to the payout button.
                    selectedAmount = Integer.parseInt(incomeSets.get(position).getIncome());

                } else
                    toast("当前提现额度缺货");
            }
        });
        mRv.setAdapter(adapter);
        mRv.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public void initListener() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                app.finishCurrentActivity();
            }
        });
    }

    // Shows presenter results on the main thread
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // what -1 carries text in obj to toast. what 1 means the submit succeeded, so the
            // screen confirms and closes itself. Other codes are ignored.
            switch (msg.what){
                case -1:
                    toast(msg.obj.toString());
                    break;
                case 1:
                    toast("提现记录已提交，请耐心等待审核");
                    app.finishCurrentActivity();
                    break;
            }
        }
    };

    @Override
    public void onSubmitSuccess() {
        // Only the code is sent, because the confirmation text is fixed in the handler.
        handler.sendEmptyMessage(1);
    }

    @Override
    public void showToast(String content) {
        // Message.obtain reuses a pooled message. The text travels in obj so the handler can toast
        // it on its own thread.
        Message message=Message.obtain();
        message.obj=content;
        message.what=-1;
        handler.sendMessage(message);
    }

    @Override
    public void showInputError(int code) {
        // Code 0 means a bad phone number and 1 means incomplete fields; any other code shows
        // nothing. Unlike the two callbacks above, this toasts directly and does not go through
        // the handler.
        switch (code){
            case 0:
                toast("请输入正确的手机号哦");
                break;
            case 1:
                toast("请输入完整信息哦");
                break;
        }
    }

    @OnClick(R.id.tv_payout)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_payout:
                if (selectedAmount == 0) {
                    toast("请选择提现金额");
                } else {
                    // The builder only feeds the log line below and plays no part in the request.
                    StringBuilder builder = new StringBuilder();
                    builder.append("您选择");
                    switch (payoutType) {
                        case 1:
                            // When the check fails the method returns at once, so nothing is
                            // submitted or logged.
                            if (presenter.checkPhone(mEtPhone.getText().toString())) {
                                builder.append("话费充值");
                                // submit takes type, name, account and amount. Top-ups send an
                                // empty name and put the phone or QQ number in the account slot.
                                presenter.submit(1,"",mEtPhone.getText().toString(),selectedAmount);
                            }else
                                return;
                            break;
                        case 2:
                            if (presenter.checkAlipay(mEtAccount.getText().toString(), mEtName.getText().toString())) {
                                builder.append("支付宝提现");
                                presenter.submit(2,mEtName.getText().toString(),mEtAccount.getText().toString(),selectedAmount);
                            }else
                                return;
                            break;
                        case 4:
                            if (presenter.checkQq(mEtQq.getText().toString())) {
                                builder.append("Q币充值");
                                presenter.submit(4,"",mEtQq.getText().toString(),selectedAmount);
                            }else
                                return;
                            break;
                    }
                    // For example, type 2 with amount 50 logs 您选择支付宝提现50元. With a type other than
                    // 1, 2 or 4, nothing is submitted but the log still reads 您选择50元.
                    builder.append(selectedAmount + "元");
                    LogUtils.info("PayoutDetailActivity", builder.toString());
                }
                break;
        }
    }
}
