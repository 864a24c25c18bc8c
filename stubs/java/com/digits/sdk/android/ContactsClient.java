// Stand-in for Digits' contacts client (a sign-in service, not served): keeps the invites it is
// told to record.
package com.digits.sdk.android;

import com.digits.sdk.android.models.Invite;
import com.digits.sdk.android.models.Invites;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactsClient {
    private final List<Invite> recordedInvites = new ArrayList<>();

    synchronized List<Invite> getRecordedInvites() {
        return new ArrayList<>(recordedInvites);
    }

    public void recordInvites(String[] phoneNumbers, Callback<Map<String, Boolean>> callback) {
        Map<String, Boolean> recorded = new HashMap<>();
        synchronized (this) {
            for (String phoneNumber : phoneNumbers) {
                recordedInvites.add(new Invite(Digits.getSessionManager().getActiveSession().getId(),
                        phoneNumber, Invite.Status.PENDING));
                recorded.put(phoneNumber, true);
            }
        }
        // Every number is reported as recorded, with no request made.
        callback.success(new Result<>(recorded));
    }

    public void lookupPendingInvites(Callback<Invites> callback) {
        callback.success(new Result<>(new Invites(getRecordedInvites())));
    }
}
