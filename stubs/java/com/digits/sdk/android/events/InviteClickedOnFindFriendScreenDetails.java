// Stand-in for Digits' invite-clicked event (not served).
package com.digits.sdk.android.events;

public class InviteClickedOnFindFriendScreenDetails {
}
