package com.lorlavan.tpvvinapplibrary;

/**
 * What every payment screen offers its presenter.
 */
public interface BaseView {

    void closeScreen();
}
