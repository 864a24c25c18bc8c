/*
 * Drives sign-up by checking the name and email, starting authentication through
 * SignUpManagerImpl, and saving or restoring a stored auth file behind the storage permission. The
 * Firebase auth callback sets firebaseAuthSuccess, which gates both restoring and saving. The
 * sign-up callback tells the view to log in, closes the dialog on failures, or asks to save the
 * auth file. Attaching a view tries to restore the auth file unless authentication already
 * succeeded, requesting permission first if needed. checkGrantedPermission resumes the read or
 * write once the user answers, and onActivityResult passes the sign-in result on to the manager.
 */
package com.cysato.app.presenters;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;
import android.util.Patterns;

import com.cysato.app.interfaces.action.interfaces.PermissionAction;
import com.cysato.app.interfaces.view.SignUpView;
import com.cysato.app.models.Action;
import com.cysato.app.models.managers.impl.SignUpManagerImpl;
import com.cysato.app.models.managers.interfaces.SignUpManager;
import com.firebase.ui.auth.IdpResponse;

public class SignUpPresenter extends BasePresenter<SignUpView> {

    /**
     * Passed to showErrorDialog so the view can tell a blank field apart from a badly formed
     * email.
     */
    public static final int EMPTY_FIELDS_ERROR_CODE = 1;
    public static final int INCORRECT_EMAIL_ERROR_CODE = 2;
    private static final String TAG = "SignUpPresenter";
    private SignUpManager mSignUpManager;
    /**
     * Set to true only by the Firebase auth success callback and never reset in this class.
     */
    private boolean firebaseAuthSuccess;
    private PermissionAction mPermissionAction;

    //region Attaching view and general presenter tasks

    public SignUpPresenter(Activity context, PermissionAction permissionAction) {
        mSignUpManager = new SignUpManagerImpl(context, new SignUpManagerImpl.SignUpCallback() {
            @Override
            public void login() {
                if (getView() != null) {
                    getView().login();
                }
            }

            @Override
            public void serverError() {
                if (getView() != null) {
                    getView().dismissProgressDialog();
                    getView().showErrorToast();
                }
            }

            @Override
            public void noAuthFileDetected() {
                if (getView() != null) {
                    getView().dismissProgressDialog();
                }
            }

            @Override
            public void needToSaveAuthFile() {
                // Saving goes ahead only if the Firebase success callback has already set the
                // flag; otherwise this request does nothing.
                saveAuth();
            }

            @Override
            public void failToRestoreAuth() {
                if (getView() != null) {
                    getView().dismissProgressDialog();
                }
            }
        }, new SignUpManagerImpl.FirebaseAuthCallback() {

            @Override
            public void success() {
                Log.d(TAG, "firebaseAuthSuccess");
                firebaseAuthSuccess = true;
            }

            @Override
            public void failure() {
                if (getView() != null) {
                    getView().dismissProgressDialog();
                }
            }
        });

        mPermissionAction = permissionAction;
    }

    @Override
    public void attachView(SignUpView view) {
        super.attachView(view);
        // Each attach tries a restore, so attaching the view again before auth succeeds reopens
        // the file or asks for permission again.
        restoreAuth();
    }

    private void restoreAuth() {
        Log.d(TAG, "Is auth?:" + firebaseAuthSuccess);

        if (!firebaseAuthSuccess) {
            // Reading is gated on the WRITE_EXTERNAL_STORAGE check but requests
            // Action.READ_STORAGE; checkGrantedPermission routes its code as a read.
            if (mPermissionAction.hasSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                gotPermissionForReading();
            } else {
                Action action = Action.READ_STORAGE;
                // The user's answer comes back through checkGrantedPermission, which resumes the
                // read if the request was granted.
                mPermissionAction.requestPermission(action.getPermission(), action.getCode());
            }
        }
    }

    private void saveAuth() {
        Log.d(TAG, "saveAuth" + firebaseAuthSuccess);
        // Without a successful Firebase auth, the save request is dropped and no permission is
        // asked for.
        if (firebaseAuthSuccess) {
            if (mPermissionAction.hasSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                mSignUpManager.saveAuthFile();
            } else {
                Action action = Action.WRITE_STORAGE;
                mPermissionAction.requestPermission(action.getPermission(), action.getCode());
            }
        }
    }

    public void submitButtonPressed(String username, String email) {
        // Both strings must be non-null, because isEmpty is called on them. Whitespace counts as
        // filled in. An empty username gives code 1 whatever the email is, while "a" with
        // "not-an-email" gives code 2.
        if (!username.isEmpty() && !email.isEmpty()) {
            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                if (getView() != null) {
                    getView().showErrorDialog(INCORRECT_EMAIL_ERROR_CODE);
                }
            } else {
                if (getView() != null) {
                    getView().showProgressDialog();
                }
                // The progress dialog stays open until a sign-up or auth callback closes it or
                // moves the view to login.
                mSignUpManager.auth(username, email);
            }
        } else {
            if (getView() != null) {
                getView().showErrorDialog(EMPTY_FIELDS_ERROR_CODE);
            }
        }
    }


    public void gotPermissionForWriting() {
        Log.d(TAG, "gotPermissionForWriting");
        mSignUpManager.saveAuthFile();
    }

    public void gotPermissionForReading() {
        if (getView() != null) {
            getView().showProgressDialog();
        }
        mSignUpManager.openAuthFile();
    }

    /**
     * The read code continues reading and the write code continues writing; other codes are
     * ignored whether granted or not.
     */
    public void checkGrantedPermission(int[] grantResults, int requestCode) {
        if (verifyGrantedPermission(grantResults)) {
            switch (requestCode) {
                case Action.ACTION_CODE_READ_STORAGE:
                    gotPermissionForReading();
                    break;
                case Action.ACTION_CODE_WRITE_STORAGE:
                    gotPermissionForWriting();
                    break;
                default:
                    break;
            }
        } else {
            // A denied read or write request is reported to the view with its code, so the view
            // can tell which one was refused.
            switch (requestCode) {
                case Action.ACTION_CODE_READ_STORAGE:
                case Action.ACTION_CODE_WRITE_STORAGE:
                    if (getView() != null) {
                        getView().permissionDenied(requestCode);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns true only if every entry is PERMISSION_GRANTED. For an empty array the loop never
     * runs and the result is true.
     */
    private boolean verifyGrantedPermission(int[] grantResults) {
        boolean permissionGranted = true;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                permissionGranted = false;
                break;
            }
        }
        return permissionGranted;
    }

    //endregion

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The response is taken from the returned intent, and success is judged only by resultCode
        // being RESULT_OK.
        IdpResponse response = IdpResponse.fromResultIntent(data);
        mSignUpManager.onFirebaseAuth(response, resultCode == Activity.RESULT_OK);
    }
}
