// Stand-in for FirebaseUI's IdpResponse (not served): the phone number that was signed in.
package com.firebase.ui.auth;

import android.content.Intent;

import java.io.Serializable;

public class IdpResponse implements Serializable {
    static final String EXTRA = "extra_idp_response";

    final String phoneNumber;

    IdpResponse(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public static IdpResponse fromResultIntent(Intent data) {
        return data == null ? null : (IdpResponse) data.getSerializableExtra(EXTRA);
    }
}
