/*
 * Callback contract for showing a list of income detail entries or an error message.
 */
package com.melvilor.reader.module.mine.view;

import com.melvilor.reader.bean.IncomeDetailBean;

import java.util.List;

public interface IncomeDetailView {
    void showIncomeDetails(List<IncomeDetailBean> details);

    void showError(String errMsg);
}
