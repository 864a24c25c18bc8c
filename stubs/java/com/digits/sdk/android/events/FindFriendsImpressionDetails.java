// Stand-in for Digits' find-friends impression event (not served).
package com.digits.sdk.android.events;

public class FindFriendsImpressionDetails {
}
