package com.soldevel.common.mvp;

/**
 * View side of a presenter: shows and hides the loading state.
 */
public interface IView {
    void showLoading();

    void hideLoading();
}
