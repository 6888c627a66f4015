/*
 * Shows one income type's detail list in a swipe-to-refresh recycler view, with a hint line when
 * there is nothing to show. initViews reads the type from the arguments, builds the presenter and
 * adapter, and starts the first load. Each swipe repeats that load. The presenter answers through
 * showIncomeDetails or showError, which wrap the outcome in a Message so the handler updates the
 * list, hint and spinner.
 */
package com.melvilor.reader.module.mine.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.melvilor.reader.R;
import com.melvilor.reader.bean.IncomeDetailBean;
import com.melvilor.reader.fragment.BaseFragment;
import com.melvilor.reader.module.mine.adapter.CommonDetailAdapter;
import com.melvilor.reader.module.mine.presenter.CommonDetailPresenter;
import com.melvilor.reader.util.ResponseUtil;

import java.util.List;

/**
 * Suppresses the lint check that flags fragments with a constructor taking arguments, since the
 * income type is passed through the second constructor. It keeps the type in the arguments, so a
 * fragment the system recreates through the first constructor reads it back in initViews.
 */
@SuppressLint("ValidFragment")
public class CommonDetailFragment extends BaseFragment implements IncomeDetailView {


    private Context context;
    private CommonDetailAdapter adapter;
    private String incomeType;
    private List<IncomeDetailBean> incomeDetails;
    private CommonDetailPresenter presenter;

    @BindView(R.id.rv)
    RecyclerView mRv;
    @BindView(R.id.tv_hint)
    TextView mTvHint;
    @BindView(R.id.srl)
    SwipeRefreshLayout mSrl;


    public CommonDetailFragment() {
    }

    public CommonDetailFragment(String incomeType) {
        Bundle arguments = new Bundle();
        arguments.putString("incomeType", incomeType);
        setArguments(arguments);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_common_detail;
    }

    @Override
    protected void initViews(View view) {
        presenter = new CommonDetailPresenter(this);
        context = getContext();
        incomeType = getArguments().getString("incomeType");
        // These three strings match the tab titles IncomeDetailActivity gives its pager. Any other
        // type sets no text, so the hint keeps whatever the layout gives it.
        if (incomeType.equals("金币")) {
            mTvHint.setText("您还没有收益呢，赶快去做任务吧！");
        } else if (incomeType.equals("零钱")) {
            mTvHint.setText("您还没有零钱呢，赶快去做任务吧！");
        } else if (incomeType.equals("提现")) {
            mTvHint.setText("您还没有提现呢，赶快去提现吧！");
        }
        // The hint starts hidden here when ResponseUtil.isEmpty reports this field empty. After
        // that, only the handler decides whether the hint is shown.
        if (ResponseUtil.isEmpty(incomeDetails)) {
            mTvHint.setVisibility(View.GONE);
        }
        // The adapter is built with the type, and its rows come later through setData in the
        // handler.
        adapter = new CommonDetailAdapter(context, incomeType);
        mRv.setAdapter(adapter);
        mRv.setLayoutManager(new LinearLayoutManager(context));
        // This is the first load. Either callback stops the spinner, so a failed load does not
        // leave it running.
        presenter.loadIncomeDetails(incomeType);
        mSrl.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        mSrl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull repeats the same load, and the spinner the gesture starts is stopped by
                // both handler branches.
                presenter.loadIncomeDetails(incomeType);
            }
        });
    }

    @Override
    public void setupListeners(Bundle savedInstanceState) {

    }

    // Applies presenter results on the main thread
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The value of what is 1 for a list or null and -1 for error text. The no-argument
            // Handler uses the looper of the thread that builds the fragment, so these view
            // updates run there, whatever thread the presenter answered on.
            switch (msg.what) {

                case 1:
                    mSrl.setRefreshing(false);
                    // Null means the load returned no rows. The adapter is emptied, so rows shown
                    // before go and the empty hint appears.
                    if (msg.obj != null) {
                        adapter.setData((List<IncomeDetailBean>) msg.obj);
                        mTvHint.setVisibility(View.GONE);
                    } else {
                        adapter.setData(null);
                        mTvHint.setVisibility(View.VISIBLE);
                    }
                    break;
                case -1:
                    // An error keeps the rows already shown and only toasts the text from
                    // showError.
                    mSrl.setRefreshing(false);
                    showToast(msg.obj.toString());
                    break;


            }
        }
    };

    @Override
    public void showIncomeDetails(List<IncomeDetailBean> incomeDetails) {


        Message msg = Message.obtain();
        msg.what = 1;
        // An empty list is turned into null so the handler has a single test. For example, a load
        // with zero rows reaches case 1 as null, clears the adapter and shows the hint.
        if (!ResponseUtil.isEmpty(incomeDetails)) {
            msg.obj = incomeDetails;
        } else {
            msg.obj = null;
        }
        handler.sendMessage(msg);
    }

    @Override
    public void showError(String errorMsg) {
        Message msg = Message.obtain();
        msg.what = -1;
        msg.obj = errorMsg;
        handler.sendMessage(msg);
    }


}
