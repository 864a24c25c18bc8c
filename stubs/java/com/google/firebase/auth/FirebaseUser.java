// Stand-in for Firebase's FirebaseUser (not served).
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

public class FirebaseUser {
    private final FirebaseAuth auth;
    private final String uid;

    FirebaseUser(FirebaseAuth auth, String uid) {
        this.auth = auth;
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    /** A fresh ID token for this user; completes on the main looper. */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        Task<GetTokenResult> task = new Task<>();
        // Ignores forceRefresh; always a new token.
        task.setResult(new GetTokenResult(auth.issueIdToken(uid)));
        return task;
    }
}
