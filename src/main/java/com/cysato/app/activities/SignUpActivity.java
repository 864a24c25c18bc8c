/*
 * Sign-up screen that takes a name and an email and hands them to SignUpPresenter, which reports
 * back through the SignUpView methods here. The presenter is attached in onStart and detached in
 * onStop. Submission runs on a background thread, so the dialog and toast methods post their work
 * with runOnUiThread. Storage permission results are passed on to the presenter, and login records
 * the signed-in user, saves state, opens the main screen and finishes.
 */
package com.cysato.app.activities;

import android.app.Dialog;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.cysato.app.R;
import com.cysato.app.core.Cons;
import com.cysato.app.core.Core;
import com.cysato.app.core.Ref;
import com.cysato.app.interfaces.action.impl.SupportPermissionActionImpl;
import com.cysato.app.interfaces.view.SignUpView;
import com.cysato.app.models.Action;
import com.cysato.app.presenters.SignUpPresenter;
import com.cysato.app.util.GradientBackgroundPainter;
import com.cysato.app.util.UtilsHelper;
import com.digits.sdk.android.Digits;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterCore;

import io.fabric.sdk.android.Fabric;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_sign_up)
public class SignUpActivity extends AppCompatActivity implements SignUpView {

    public static final int RC_AUTH_CODE = 100;

    private static final String TAG = "SignUpActivity";

    private GradientBackgroundPainter painter;

    SignUpPresenter mPresenter;

    @ViewById(R.id.name_txt)
    protected EditText nameTxt;

    @ViewById(R.id.email_txt)
    protected EditText emailTxt;

    @ViewById(R.id.main)
    protected View main;

    private Dialog dialog;

    @AfterViews
    protected void init() {
        // Built in init, which runs from onCreate, so it exists before onStart attaches the view.
        mPresenter = new SignUpPresenter(this, new SupportPermissionActionImpl(this));

        // Twitter OAuth
        TwitterAuthConfig authConfig = new TwitterAuthConfig(
                Cons.TWITTER_KEY, Cons.TWITTER_SECRET);

        // Digit details.
        Fabric.with(this, new TwitterCore(authConfig), new Digits.Builder().build());

        // Paint background
        int[] drawables = {R.drawable.gradient_1, R.drawable.gradient_2, R.drawable.gradient_3};

        // The painter receives the root view and the three gradients and runs until onDestroy
        // stops it.
        painter = new GradientBackgroundPainter(main, drawables);

        painter.start();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Paired with detachView in onStop, so the presenter holds the view only between those two
        // calls.
        mPresenter.attachView(this);
    }

    @Click(R.id.submit_btn)
    @Background
    protected void onSubmit() {
        // Runs on a background thread after the click. That is why the dialog and toast methods
        // below post to the UI thread.
        mPresenter.submitButtonPressed(nameTxt.getText().toString(), emailTxt.getText().toString());
    }

    @Override
    public void login() {
        // The current Firebase user's uid becomes Ref.NAME. With no user, NAME keeps its previous
        // value, but the email is still marked as submitted.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            Log.d(TAG, "Logged in with user:" + user.getUid());

            Ref.NAME = user.getUid();
        } else {
            Log.e(TAG, "Firebase user is null!!");
        }

        Ref.EMAIL_SUBMITTED = true;

        // Persists the flag that NoInternetActivity reads to choose between the sign-up screen and
        // the main screen.
        Core.SAVE();

        startActivity(new Intent(this, MainActivity_.class));
        finish();

        if (dialog != null) {
            // Dismissed after finish has been requested, so its window goes with the activity.
            dialog.dismiss();
        }
    }

    @Override
    public void permissionAccepted(int actionCode) {
        // Nothing to do yet.
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mPresenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void permissionDenied(int actionCode) {
        // The toast is shown for every denied code, before the code-specific handling.
        Toast.makeText(this, getResources().getString(R.string.check_storage_permission), Toast.LENGTH_LONG).show();

        // A denied write continues to login all the same. A denied read only shows the toast.
        switch (actionCode) {
            case Action.ACTION_CODE_WRITE_STORAGE:
                login();
                break;
            case Action.ACTION_CODE_READ_STORAGE:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
    }

    @Override
    protected void onStop() {
        super.onStop();
        mPresenter.detachView();
    }

    @Override
    protected void onDestroy() {
        // The painter started in init keeps posting fades until it is stopped.
        painter.stop();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the storage read and write codes reach the presenter. The super call still runs for
        // every code.
        switch (requestCode) {
            case Action.ACTION_CODE_READ_STORAGE:
            case Action.ACTION_CODE_WRITE_STORAGE:
                mPresenter.checkGrantedPermission(grantResults, requestCode);
                break;
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void showProgressDialog() {
        // Posted, so dialog is assigned only when the UI thread runs this. A later dismiss, posted
        // the same way, runs after it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog = UtilsHelper.createProgressDialog(SignUpActivity.this);
            }
        });
    }

    @Override
    public void dismissProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The null check covers a dismiss that arrives before any dialog was created.
                if (dialog != null)
                    dialog.dismiss();
            }
        });
    }

    @Override
    public void showErrorDialog(int errorType) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Empty fields show the general invalid-input message and an incorrect email the
                // invalid-email message. Any other value shows nothing.
                switch (errorType) {
                    case SignUpPresenter.EMPTY_FIELDS_ERROR_CODE:
                        new SweetAlertDialog(SignUpActivity.this, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText(getString(R.string.invalid_input))
                                .setContentText(getString(R.string.invalid_input_content))
                                .show();
                        break;
                    case SignUpPresenter.INCORRECT_EMAIL_ERROR_CODE:
                        new SweetAlertDialog(SignUpActivity.this, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText(getString(R.string.invalid_input))
                                .setContentText(getString(R.string.invalid_email))
                                .show();
                        break;
                }
            }
        });
    }

    @Override
    public void showErrorToast() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(SignUpActivity.this, getString(R.string.unexpected_error), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
