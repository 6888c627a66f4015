package com.melvilor.reader.module.mine.view;

/**
 * Progress and per-row message callbacks for the exchange screen.
 */
public interface ExchangeView {
    void showProgress(String msg);

    void showItemMessage(String msg, int position);

    void hideProgress();
}
