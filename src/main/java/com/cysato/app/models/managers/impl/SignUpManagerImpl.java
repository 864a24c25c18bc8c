/*
 * Carries a user through phone sign-up and back into a saved session. auth stores the name and
 * email and opens the FirebaseUI phone screen; its result reaches onFirebaseAuth, which fetches a
 * fresh ID token and hands it to sendCredentialsAuth. That method trades the token with the
 * backend on a new thread, keeps it in restoreToken, signs out, and passes the backend's access
 * token to sendToken for a custom-token sign-in. A first sign-in then writes the user and a
 * primary car to the database and asks the screen to call saveAuthFile. On a later launch
 * openAuthFile reads that file and restoreAuth repeats the custom-token sign-in.
 */
package com.cysato.app.models.managers.impl;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.cysato.app.CysaToApplication;
import com.cysato.app.R;
import com.cysato.app.activities.SignUpActivity;
import com.cysato.app.business.BusinessLayer;
import com.cysato.app.datatypes.AuthResponse;
import com.cysato.app.datatypes.OAuth;
import com.cysato.app.datatypes.RestoreRequest;
import com.cysato.app.models.managers.interfaces.FireBaseManager;
import com.cysato.app.models.managers.interfaces.SignUpManager;
import com.cysato.app.util.UtilsHelper;
import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.IdpResponse;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

public class SignUpManagerImpl implements SignUpManager {

    @Inject
    FireBaseManager fireBaseManager;
    public static final int RC_AUTH_CODE = 2344;
    /**
     * Activity that launches the sign-in screen and supplies the primary car name string.
     */
    private Activity mContext;
    private String mName;
    private String mEmail;
    private FirebaseAuthCallback mFirebaseAuthCallback;
    private SignUpCallback mSignUpCallback;
    /**
     * Written on the worker thread in sendCredentialsAuth and read by saveAuthFile; it stays null
     * until sendCredentialsAuth has run.
     */
    private String restoreToken;

    /**
     * Injection runs first so fireBaseManager is set before sendUserCredentials can use it. Both
     * callbacks are called without null checks, so callers must pass non-null ones.
     */
    public SignUpManagerImpl(final Activity context, SignUpCallback signUpCallback, FirebaseAuthCallback firebaseAuthCallback) {
        CysaToApplication.getAppComponent().inject(this);
        mContext = context;
        mSignUpCallback = signUpCallback;
        mFirebaseAuthCallback = firebaseAuthCallback;
    }

    @Override
    public void onFirebaseAuth(final IdpResponse idpResponse, boolean ok) {
        if (!ok) {
            Log.d("withAuthCallBack", "failure");
            mFirebaseAuthCallback.failure();
        } else {
            Log.d("withAuthCallBack", "success");
            // getIdToken(true) forces a fresh token from the server instead of a cached one. A
            // failed token task is reported as a failed sign-in.
            FirebaseAuth.getInstance().getCurrentUser().getIdToken(true)
                    .addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                        @Override
                        public void onComplete(@NonNull Task<GetTokenResult> task) {
                            if (task.isSuccessful()) {
                                String idToken = task.getResult().getToken();
                                sendCredentialsAuth(idToken);
                                Log.d("Token", "Token received");
                                mFirebaseAuthCallback.success();
                            } else {
                                mFirebaseAuthCallback.failure();
                            }
                        }
                    });
        }
    }

    @Override
    public void openAuthFile() {
        // A missing file, or one whose isRestoreSessionCorrect check fails, is reported as
        // noAuthFileDetected.
        RestoreRequest req = UtilsHelper.readAuthFromFile();
        if (req != null && req.isRestoreSessionCorrect()) {
            restoreAuth(req);
        } else {
            mSignUpCallback.noAuthFileDetected();
        }
    }

    @Override
    public void saveAuthFile() {
        // With no signed-in user nothing is written and no callback fires.
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentUser != null) {
            Log.d("Firebase login", "Saving authfile with userid: " + currentUser.getUid());
            // The file stores the user's id with the token passed to sendCredentialsAuth, so the
            // next launch can have the backend restore this session.
            RestoreRequest req = new RestoreRequest(currentUser.getUid(), true, restoreToken);
            Gson gson = new Gson();
            String json = gson.toJson(req);
            UtilsHelper.writeAuthToFile(json);
            mSignUpCallback.login();
        }
    }

    @Override
    public void restoreAuth(final RestoreRequest request) {
        // An empty uid means the stored token is used directly as the custom token. Otherwise the
        // backend is asked on a new thread, so failToRestoreAuth from that branch is called on
        // that thread.
        if (TextUtils.isEmpty(request.uid)) {
            sendToken(request.restoreToken, true);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    BusinessLayer businessLayer = new BusinessLayer();
                    AuthResponse authResponse = businessLayer.restoreAuth(request);
                    // restoreAuth answers null when the backend refuses the request.
                    if (authResponse != null && authResponse.accessToken != null) {
                        sendToken(authResponse.accessToken, true);
                    } else {
                        mSignUpCallback.failToRestoreAuth();
                    }
                }
            }).start();
        }
    }

    /**
     * A null or empty token means the backend gave none: a restore is reported as failed, a sign-up
     * as a server error. The restore flag decides between a plain login and a first-time account
     * setup.
     */
    private void sendToken(String token, final boolean restore) {
        // Example: sendToken("", false) skips Firebase and calls serverError, while
        // sendToken(null, true) calls failToRestoreAuth.
        if (token != null && !token.isEmpty()) {
            FirebaseAuth.getInstance().signInWithCustomToken(token).
                    addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            if (task.isSuccessful()) {
                                FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
                                if (currentUser != null) {
                                    Log.d("Firebase login", "Successfully login with userid: " + currentUser.getUid());
                                }
                                // Only a new account (restore false) gets its database records
                                // written before the screen is asked to save the auth file.
                                if (restore) {
                                    mSignUpCallback.login();
                                } else {
                                    sendUserCredentials();
                                    mSignUpCallback.needToSaveAuthFile();
                                }
                            } else {
                                // A failed custom-token sign-in is reported as serverError, even
                                // on the restore path.
                                mSignUpCallback.serverError();
                            }
                        }
                    });
        } else if (restore) {
            mSignUpCallback.failToRestoreAuth();
        } else {
            mSignUpCallback.serverError();
        }
    }

    @Override
    public void auth(String name, String email) {
        mName = name;
        mEmail = email;
        // mName and mEmail are kept here because sendUserCredentials writes them later. The
        // request code is the sign-up screen's RC_AUTH_CODE, not this class's.
        mContext.startActivityForResult(AuthUI.getInstance().createSignInIntentBuilder().setProviders(Arrays.asList(
                new AuthUI.IdpConfig.Builder(AuthUI.PHONE_VERIFICATION_PROVIDER).build())
        ).build(), SignUpActivity.RC_AUTH_CODE);
    }

    @Override
    public void sendCredentialsAuth(final String token) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                BusinessLayer businessLayer = new BusinessLayer();
                OAuth credentialsAuth = new OAuth(token);

                AuthResponse authResponse = businessLayer.auth(credentialsAuth);
                // Set whether or not the backend accepted the token.
                restoreToken = token;
                // The phone sign-in is dropped before the custom-token sign-in starts, so it
                // cannot drop the user that sign-in brings.
                FirebaseAuth.getInstance().signOut();
                // auth answers null when the backend refuses the token.
                sendToken(authResponse != null ? authResponse.accessToken : null, false);
            }
        }).start();
    }

    /**
     * Writes the new account's data without waiting for any write to finish: a vehicles entry
     * under a fresh push key, the user's fields under users/<uid>, and a copy of the car under
     * users/<uid>/vehicles/<same key>. It needs a signed-in user, so it runs only after a
     * successful custom-token sign-in.
     */
    private void sendUserCredentials() {
        String userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        FirebaseDatabase firebaseInstance = fireBaseManager.getDataBase();
        DatabaseReference vehicles = firebaseInstance.getReference("vehicles");
        // push() generates the key on the device, so getKey() below can be used before the write
        // completes.
        DatabaseReference carRefParent = vehicles.push();

        Map<String, Object> carInfoParent = new HashMap<>();
        carInfoParent.put("name", mContext.getString(R.string.primary_car_name));
        carInfoParent.put("owner", userId);
        carRefParent.setValue(carInfoParent);

        DatabaseReference myRef = firebaseInstance.getReference("users").child(userId);
        Map<String, Object> userInfo = new HashMap<>();
        // The new car becomes the user's active one.
        userInfo.put("active", carRefParent.getKey());
        userInfo.put("name", mName);
        userInfo.put("email", mEmail);
        // Placeholder that the database replaces with its own time when the write lands.
        userInfo.put("timestamp", ServerValue.TIMESTAMP);
        userInfo.put("os", "android");

        // updateChildren merges these fields and leaves the user node's other children as they
        // are; the setValue calls replace their whole node.
        myRef.updateChildren(userInfo);

        DatabaseReference userCarRef = myRef.child("vehicles").child(carRefParent.getKey());
        Map<String, Object> carInfo = new HashMap<>();
        carInfo.put("name", mContext.getString(R.string.primary_car_name));
        carInfo.put("owner", userId);
        userCarRef.setValue(carInfo);
    }

    /**
     * Outcomes the sign-up screen acts on. failToRestoreAuth can be called from the worker thread
     * in restoreAuth.
     */
    public interface SignUpCallback {
        void needToSaveAuthFile();

        void serverError();

        void noAuthFileDetected();

        void failToRestoreAuth();

        void login();
    }

    /**
     * Reports only the phone sign-in and token step, not the backend exchange.
     */
    public interface FirebaseAuthCallback {
        void failure();

        void success();
    }
}
