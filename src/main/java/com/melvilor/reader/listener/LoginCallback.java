package com.melvilor.reader.listener;

import com.melvilor.reader.bean.LoginBean;

public interface LoginCallback {
    void onLoginResult(Object data);
    void onLoginSuccess(LoginBean data);
}
