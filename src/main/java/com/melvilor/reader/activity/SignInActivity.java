/*
 * Activity that only supplies the activity_login layout to BaseActivity; it loads no data and
 * registers no listeners.
 */
package com.melvilor.reader.activity;

import android.os.Bundle;

import com.melvilor.reader.R;

public class SignInActivity extends BaseActivity {


    @Override
    protected void initData(Bundle bundle) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initListener() {

    }
}
