// Stand-in for Digits' analytics collector (not served): logs each event.
package com.digits.sdk.android;

import com.digits.sdk.android.events.FindFriendsImpressionDetails;
import com.digits.sdk.android.events.InviteClickedOnFindFriendScreenDetails;
import com.digits.sdk.android.events.JoinNotifyDetails;

import io.fabric.sdk.android.Fabric;

public class DigitsEventCollector {
    public void findFriendsScreenImpression(FindFriendsImpressionDetails details) {
        Fabric.getLogger().d("DigitsEvents", "find friends impression");
    }

    public void inviteClickedOnFindFriendScreen(InviteClickedOnFindFriendScreenDetails details) {
        Fabric.getLogger().d("DigitsEvents", "invite clicked");
    }

    public void joinNotify(JoinNotifyDetails details) {
        Fabric.getLogger().d("DigitsEvents", "join notify: " + details.count);
    }
}
