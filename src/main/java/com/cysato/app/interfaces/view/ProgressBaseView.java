/*
 * Adds showing and dismissing a progress dialog to every view that extends it.
 */
package com.cysato.app.interfaces.view;

public interface ProgressBaseView extends BaseView {

    void showProgressDialog();

    void dismissProgressDialog();

}
