/*
 * Carries a uid, a restore flag and a restore token. The check requires both strings to be
 * non-null and non-empty and ignores restoreSession entirely.
 */
package com.cysato.app.datatypes;

public class RestoreRequest {
    public String uid;
    public boolean restoreSession;
    public String restoreToken;

    public RestoreRequest(String uid, boolean restoreSession, String restoreToken) {
        this.uid = uid;
        this.restoreSession = restoreSession;
        this.restoreToken = restoreToken;
    }

    public boolean isRestoreSessionCorrect(){
        // Both "" and null fail, so new RestoreRequest("u", true, "") returns false.
        return !(uid == null || restoreToken == null || uid.isEmpty() || restoreToken.isEmpty());
    }
}
