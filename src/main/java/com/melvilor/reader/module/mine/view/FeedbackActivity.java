/*
 * Runs a feedback screen. The commit button reads the text box and, when it holds any text, passes
 * it with the user's phone number to the presenter. The presenter answers through onSuccess or
 * showMessage. Both post to the handler, so closing the screen and showing toasts run on the
 * thread that created the activity.
 */
package com.melvilor.reader.module.mine.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.melvilor.reader.R;
import com.melvilor.reader.activity.BaseActivity;
import com.melvilor.reader.app.App;
import com.melvilor.reader.module.mine.presenter.FeedbackPresenter;

/**
 * Uses FeedbackView as its callback interface: onSuccess for an accepted submit, showMessage for
 * text to show.
 */
public class FeedbackActivity extends BaseActivity implements FeedbackView{
    @BindView(R.id.tv_commit)
    TextView mTvCommit;
    @BindView(R.id.et_content)
    EditText mEtContent;

    private FeedbackPresenter presenter;
    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    public void initView() {
        toolbar.setTitle("意见反馈");
        setSupportActionBar(toolbar);
        presenter = new FeedbackPresenter(this);

    }

    @Override
    public void initListener() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                app.finishCurrentActivity();
            }
        });
    }
    @OnClick(R.id.tv_commit)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_commit:
                String feedback = mEtContent.getText().toString();
                // TextUtils.isEmpty only catches zero-length text, so a box holding only spaces is
                // still submitted.
                if (TextUtils.isEmpty(feedback)) {
                    showToast("反馈内容为空");
                } else {
                    // The phone number is read from the App singleton at the moment of the click.
                    presenter.submitFeedback(feedback, App.getInstance().getPhoneNum());
                }
                break;
        }

    }

    @Override
    public void onSuccess() {
        // The value 1 means success, and the handler then finishes the screen and toasts.
        handler.sendEmptyMessage(1);
    }

    @Override
    public void showMessage(String message) {
        Message msg = Message.obtain();
        msg.what = -1;
        msg.obj = message;
        handler.sendMessage(msg);
    }

    // Applies presenter results on the main thread
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The value -1 toasts the presenter's text and leaves the screen open with the typed
            // content, so the user can submit again. The value 1 closes the current activity and
            // then confirms with a toast.
            switch (msg.what) {
                case -1:
                    showToast((String) msg.obj);
                    break;
                case 1:
                    app.finishCurrentActivity();
                    showToast("提交成功");
                    break;
            }
        }
    };
}
