// Stand-in for Digits' join-notify event (not served).
package com.digits.sdk.android.events;

public class JoinNotifyDetails {
    public final int count;

    public JoinNotifyDetails(int count) {
        this.count = count;
    }
}
