// Stand-in for Digits' session (a sign-in service, not served).
package com.digits.sdk.android;

public class DigitsSession {
    private final long id;

    public DigitsSession(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
