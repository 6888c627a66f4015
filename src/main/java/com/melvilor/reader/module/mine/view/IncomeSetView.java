/*
 * Callback contract that delivers a list of income set entries or an error message.
 */
package com.melvilor.reader.module.mine.view;

import com.melvilor.reader.bean.IncomeSetBean;

import java.util.List;

public interface IncomeSetView {
    void showIncomeSets(List<IncomeSetBean.DataBean> sets);

    void showError(String errMsg);
}
