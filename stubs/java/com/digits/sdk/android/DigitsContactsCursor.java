// Stand-in for Digits' contacts cursor (not served): phone rows of the contacts provider, with
// the invite status of each row's number.
package com.digits.sdk.android;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.digits.sdk.android.models.Invite;

import java.util.Set;

public class DigitsContactsCursor extends CursorWrapper {
    public static final String NAME_FIELD = Phone.DISPLAY_NAME;
    public static final String PHONE_NUMBER_FIELD = Phone.NUMBER;

    private final Set<String> invitedPhoneNumbers;

    public DigitsContactsCursor(Cursor cursor, Set<String> invitedPhoneNumbers) {
        super(cursor);
        this.invitedPhoneNumbers = invitedPhoneNumbers;
    }

    /** PENDING for a number that was invited, else null. */
    public Invite.Status getInviteStatus() {
        return invitedPhoneNumbers.contains(getString(getColumnIndex(PHONE_NUMBER_FIELD))) ? Invite.Status.PENDING : null;
    }
}
