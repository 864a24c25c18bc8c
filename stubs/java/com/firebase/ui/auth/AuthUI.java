// Stand-in for FirebaseUI Auth (not served): its sign-in intent opens PhoneSignInActivity.
package com.firebase.ui.auth;

import android.content.Intent;

import com.google.firebase.FirebaseApp;

import java.util.List;

public class AuthUI {
    public static final String PHONE_VERIFICATION_PROVIDER = "phone";

    private static final AuthUI instance = new AuthUI();

    public static AuthUI getInstance() {
        return instance;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    public static class SignInIntentBuilder {
        /**
         * Ignored in this stub; FirebaseUI's flow offers only the providers listed here.
         */
        public SignInIntentBuilder setProviders(List<IdpConfig> providers) {
            return this;
        }

        public Intent build() {
            return new Intent(FirebaseApp.getInstance().getApplicationContext(), PhoneSignInActivity.class);
        }
    }

    public static class IdpConfig {
        public static class Builder {
            public Builder(String providerId) {
            }

            public IdpConfig build() {
                return new IdpConfig();
            }
        }
    }
}
