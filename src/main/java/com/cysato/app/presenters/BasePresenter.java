package com.cysato.app.presenters;

import com.cysato.app.interfaces.view.BaseView;

/**
 * Holds the attached view; getView() is null while no view is attached.
 */
public class BasePresenter<V extends BaseView> {
    private V mView;

    public void attachView(V view) {
        mView = view;
    }

    public void detachView() {
        mView = null;
    }

    /**
     * Null once detachView() has run, so callbacks that finish after detaching must check before
     * using it.
     */
    public V getView() {
        return mView;
    }
}
