/*
 * Gives every screen the same start-up sequence. It inflates the layout named by getLayoutId,
 * binds annotated views, and installs the toolbar as the action bar with an up arrow when the
 * layout has one. It then registers the activity with the App activity stack and calls initData,
 * initView and initListener in that order. onDestroy removes the activity from that stack again.
 */
package com.melvilor.reader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.melvilor.reader.R;
import com.melvilor.reader.app.App;

/**
 * Activity基类：加载布局、绑定控件、设置Toolbar，把自己加入App的Activity栈，
 * 然后依次调用initData、initView、initListener
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected Toolbar toolbar;
    protected ActionBar actionBar;
    protected App app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife binding and the toolbar lookup, otherwise
        // neither finds any view.
        setContentView(getLayoutId());
        ButterKnife.bind(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
        app = App.getInstance();
        app.addActivity(this);
        // getExtras returns null when the intent carries no extras, so initData must accept a null
        // bundle.
        initData(getIntent().getExtras());
        initView();
        initListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        app.removeActivity(this);
    }

    public void openActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void showToast(String msg) {
        toast(msg);
    }

    public void toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public abstract int getLayoutId();

    protected abstract void initData(Bundle bundle);

    public abstract void initView();

    public abstract void initListener();
}
