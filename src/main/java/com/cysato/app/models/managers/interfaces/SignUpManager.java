/*
 * Declares the sign-up steps: starting phone sign-in, handling its result, token exchange, and
 * saving or restoring the session file.
 */
package com.cysato.app.models.managers.interfaces;

import com.cysato.app.datatypes.RestoreRequest;
import com.firebase.ui.auth.IdpResponse;

public interface SignUpManager {
    void auth(String name, String email);
    void onFirebaseAuth(IdpResponse idpResponse, boolean isSuccessful);
    void openAuthFile();
    void saveAuthFile();
    void restoreAuth(RestoreRequest request);
    void sendCredentialsAuth(String token);
}
