// Stand-in for Digits' InviteActionCallback (not served).
package com.digits.sdk.android;

public interface InviteActionCallback {
    void onInvite(String contactId, String displayName, String phoneNumber);
}
