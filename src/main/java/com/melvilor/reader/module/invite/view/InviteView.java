/*
 * Callbacks through which the invite presenter drives the screen: delivering the rank list, text
 * messages, a refresh request, and the start and end of loading.
 */
package com.melvilor.reader.module.invite.view;

import com.melvilor.reader.bean.RankBean;

import java.util.List;

public interface InviteView {
    void showRankList(List<RankBean> rankBeans);
    void showMessage(String message);
    void refresh();
    void showLoading(String message);
    void hideLoading(String message);
}
