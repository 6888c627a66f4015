/*
 * Login result callback: success carries a LoginBean, failure an untyped Object.
 */
package com.melvilor.reader.listener;

import com.melvilor.reader.bean.LoginBean;

public interface LoginCallback {
    void onLoginFailed(Object data);
    void onLoginSuccess(LoginBean data);
}
