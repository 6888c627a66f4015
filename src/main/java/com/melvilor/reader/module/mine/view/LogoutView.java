package com.melvilor.reader.module.mine.view;

/**
 * Callbacks for the result of a logout request.
 */
public interface LogoutView {
    void onLogoutFailed(String msg);

    /**
     * position receives the response code of the logout request from MinePresenter.
     */
    void onLogoutSuccess(String msg, int position);

    void hideProgress();
}
