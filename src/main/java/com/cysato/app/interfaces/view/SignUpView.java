/*
 * Sign-up view contract: permission results by request code, login, and an error toast or typed
 * dialog.
 */
package com.cysato.app.interfaces.view;

public interface SignUpView extends ProgressBaseView {
    void permissionAccepted(int requestCode);
    void permissionDenied(int requestCode);
    void login();
    void showErrorToast();

    void showErrorDialog(int errorType);
}
