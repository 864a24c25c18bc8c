// Stand-in for Digits' InviteActivityDelegate (not served).
package com.digits.sdk.android;

public interface InviteActivityDelegate {
    void init();

    void onBackPressed();
}
