/*
 * Runs the Digits invite screen over the test contacts. Rows show each contact's name, number and
 * action, and typing in the filter narrows them. Tapping invite opens a chooser for an SMS and
 * marks the row as invited, and back returns the invites as the result. The invite download
 * service then runs, and one of its log lines must match.
 */
package com.cysato.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.digits.sdk.android.AttributableInviteDownloadService;
import com.digits.sdk.android.Digits;
import com.digits.sdk.android.DigitsSession;
import com.digits.sdk.android.InviteActivity;
import com.digits.sdk.android.models.Invite;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The Digits invite screen and the invite download service. */
public class InviteTest extends AppTest {

    @Test
    public void invitingAContactSharesTheInviteAndReturnsIt() throws Exception {
        // Creates contact ids 1 and 2; the screen reads phone rows, so only these two numbers
        // appear.
        DeviceContacts.install("Ann", "+447700900002", "Bob", "+447700900003");
        Digits.getSessionManager().setActiveSession(new DigitsSession(7));
        InviteActivity invite = Robolectric.buildActivity(InviteActivity.class).setup().get();
        Host.idle();
        ListView list = (ListView) invite.findViewById(R.id.dgts__invites_list);
        // The first row's texts also include "Invite to CysaTo", so after filtering it is Bob's
        // row that carries it.
        assertEquals(Arrays.asList("[Ann, +447700900002, + Invite, Invite to CysaTo]", "[Bob, +447700900003, + Invite]"),
                rows(list));

        ((EditText) invite.findViewById(R.id.dgts__contacts_filter_edit_text)).setText("B");
        Host.idle();
        assertEquals(Arrays.asList("[Bob, +447700900003, + Invite, Invite to CysaTo]"), rows(list));

        list.getAdapter().getView(0, null, list).findViewById(R.id.dgts__action).performClick();
        Host.idle();
        Intent chooser = shadowOf(invite).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Only the chooser may be started; a second started activity would fail here.
        assertNull(shadowOf(invite).getNextStartedActivity());
        // The wrapped intent addresses the contact's number with the sms scheme and carries a
        // greeting naming the contact.
        assertEquals("sms:+447700900003", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
        assertEquals("Hi Bob, join me on CysaTo: https://play.google.com/store/apps/details?id=com.cysato.app",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra("sms_body"));
        // The tapped row now reads "+ Invited".
        assertEquals(Arrays.asList("[Bob, +447700900003, + Invited, Invite to CysaTo]"), rows(list));

        invite.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(invite).getResultCode());
        ArrayList<Invite> invites = shadowOf(invite).getResultIntent().getParcelableArrayListExtra(Digits.EXTRA_INVITES);
        assertEquals("+447700900003", invites.get(0).phoneNumber);

        // handleIntent runs the service's work on the test thread, so the log is complete when it
        // is checked.
        Robolectric.buildIntentService(AttributableInviteDownloadService.class).create().handleIntent();
        boolean reported = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Digits")) {
            // Any Digits log line with exactly this text passes, wherever it falls in the log.
            reported |= item.msg.equals("Total attributable invites1");
        }
        assertTrue(reported);
    }
}
