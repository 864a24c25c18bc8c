// Stand-in for Digits' Invites (not served).
package com.digits.sdk.android.models;

import java.util.List;

public class Invites {
    public final List<Invite> invites;

    public Invites(List<Invite> invites) {
        this.invites = invites;
    }
}
