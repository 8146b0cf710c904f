package com.soldevel.common.mvp;

/**
 * Presenter bound to one view between attach and detach.
 */
public class MvpPresenter<V extends IView> {
    protected V mView;

    public void attach(V view) {
        mView = view;
    }

    public void detach() {
        // After detach mView is null; check it before calling the view.
        mView = null;
    }
}
