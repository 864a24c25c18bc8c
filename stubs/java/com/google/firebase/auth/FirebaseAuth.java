// Stand-in for Firebase Authentication (not served). Users are identified by their verified phone
// number. It keeps the tokens it issues: ID tokens of signed-in users, and custom tokens that the
// auth backend stand-in makes for them; a custom-token sign-in succeeds only for such a token.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    private static FirebaseAuth instance;

    private final Map<String, String> idTokens = new HashMap<>();
    private final Map<String, String> customTokens = new HashMap<>();
    private volatile FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Signs in the user of a verified phone number, as the phone sign-in screen does. */
    public void signInWithPhoneNumber(String phoneNumber) {
        currentUser = new FirebaseUser(this, phoneNumber);
    }

    /** Completes later, on the main looper, which then holds the token's user as current. */
    public Task<AuthResult> signInWithCustomToken(final String token) {
        final Task<AuthResult> task = new Task<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String uid = uidOf(customTokens, token);
                if (uid == null) {
                    // Firebase fails with FirebaseAuthInvalidCredentialsException here; this stub
                    // uses IllegalArgumentException.
                    task.setException(new IllegalArgumentException("The custom token is not valid"));
                } else {
                    currentUser = new FirebaseUser(FirebaseAuth.this, uid);
                    task.setResult(new AuthResult() {
                    });
                }
            }
        });
        return task;
    }

    public void signOut() {
        currentUser = null;
    }

    /** The uid an ID token was issued for, or null; the auth backend's check. */
    public String verifyIdToken(String idToken) {
        return uidOf(idTokens, idToken);
    }

    /** A custom token for the uid, for the auth backend to hand out. */
    public String createCustomToken(String uid) {
        return issue(customTokens, uid);
    }

    String issueIdToken(String uid) {
        // Tokens never expire here, unlike Firebase ID tokens, which last an hour.
        return issue(idTokens, uid);
    }

    private synchronized String issue(Map<String, String> tokens, String uid) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, uid);
        return token;
    }

    private synchronized String uidOf(Map<String, String> tokens, String token) {
        return tokens.get(token);
    }
}
