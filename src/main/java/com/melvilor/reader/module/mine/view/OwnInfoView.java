/*
 * Callback contract that delivers one OwnInfoBean to display, or an error message.
 */
package com.melvilor.reader.module.mine.view;

import com.melvilor.reader.bean.OwnInfoBean;

public interface OwnInfoView {
    void showOwnInfo(OwnInfoBean info);

    void showError(String msg);
}
