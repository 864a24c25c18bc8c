/*
 * Checks the Manage sharing screen: the contacts list built from the device contacts, its search
 * filter, and tapping a contact to write or remove a share of the active car in the backend.
 * sharingOpened brings each test to that screen and answers the contacts permission request. The
 * tests then read rows from the list and values from the backend. Switching the active car and
 * refusing contacts cover the other paths.
 */
package com.cysato.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.Manifest;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.cysato.app.activities.MainActivity_;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.Drawer;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Sharing the active car with contacts. */
public class SharingTest extends AppTest {

    /** Launches the app, opens Manage sharing and answers its contacts request. */
    private static MainActivity_ sharingOpened(boolean contactsAllowed) throws Exception {
        MainActivity_ main = (MainActivity_) Host.launch();
        ((Drawer) ReflectionHelpers.getField(main, "drawer")).setSelection(2L, true);
        Host.idle();
        // Answers the permission request raised on opening the screen, either allowing or refusing
        // it.
        Host.answer(main, contactsAllowed);
        return main;
    }

    @Test
    public void tappingAContactSharesTheActiveCarAndTappingAgainUnshares() throws Exception {
        String car = signedUp("My car").get(0);
        DeviceContacts.install("Ann", "+44 7700 900002", "Bob", "07700 900003", "Me", "+44 7700 900001");
        MainActivity_ main = sharingOpened(true);
        // The last permission request must be for reading contacts.
        assertEquals(Manifest.permission.READ_CONTACTS, ReflectionHelpers.<String[]>getField(
                org.robolectric.Shadows.shadowOf(main).getLastRequestedPermission(), "requestedPermissions")[0]);

        ListView list = (ListView) main.findViewById(R.id.lvContacts);
        // Numbers appear with their spaces removed. The Me row, with number +44 7700 900001,
        // carries no Share label.
        assertEquals(Arrays.asList("[Ann, +447700900002, Share]", "[Bob, 07700900003, Share]", "[Me, +447700900001]"),
                rows(list));

        ((EditText) main.findViewById(R.id.et_contacts_search_box)).setText("an");
        assertEquals(Arrays.asList("[Ann, +447700900002, Share]"), rows(list));

        // Taps position 0, which is Ann's row under the filter, passing no view.
        list.performItemClick(null, 0, 0);
        Host.idle();
        // The share key is read from the car's sharers entry for OTHER_UID. The share it names
        // must hold the car, the user as sender and OTHER_UID as receiver.
        String share = (String) value("users/" + UID + "/vehicles/" + car + "/sharers/" + OTHER_UID);
        Map<?, ?> shared = (Map<?, ?>) value("shares/" + share);
        assertEquals(car, shared.get("vehicle"));
        assertEquals(UID, shared.get("from"));
        assertEquals(OTHER_UID, shared.get("to"));
        assertEquals(Arrays.asList("[Ann, +447700900002, Shared]"), rows(list));

        // A second tap removes both the share record and the whole sharers node, and the row goes
        // back to Share.
        list.performItemClick(null, 0, 0);
        Host.idle();
        assertNull(value("shares/" + share));
        assertNull(value("users/" + UID + "/vehicles/" + car + "/sharers"));
        assertEquals(Arrays.asList("[Ann, +447700900002, Share]"), rows(list));
    }

    @Test
    public void pickingAnotherCarOnTheSharingScreenShowsThatCarsMarks() throws Exception {
        List<String> cars = signedUp("Mini", "Estate");
        set("users/" + UID + "/vehicles/" + cars.get(0) + "/sharers/" + OTHER_UID, "share");
        DeviceContacts.install("Ann", "+44 7700 900002");
        MainActivity_ main = sharingOpened(true);
        ListView list = (ListView) main.findViewById(R.id.lvContacts);
        assertEquals(Arrays.asList("[Ann, +447700900002, Shared]"), rows(list));

        AccountHeader header = ReflectionHelpers.getField(main, "accountHeader");
        // Profile 1 is the second car. Making it active must write it to users/<UID>/active and
        // refresh the rows; Ann is not a sharer of that car.
        header.setActiveProfile(header.getProfiles().get(1), true);
        Host.idle();
        assertEquals(cars.get(1), value("users/" + UID + "/active"));
        assertEquals(Arrays.asList("[Ann, +447700900002, Share]"), rows(list));
    }

    @Test
    public void withTheContactsPermissionRefusedAShareChangeKeepsTheScreen() throws Exception {
        String car = signedUp("My car").get(0);
        MainActivity_ main = sharingOpened(false);

        set("users/" + UID + "/vehicles/" + car + "/sharers/" + OTHER_UID, "share");
        Host.idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_contacts_tv).getVisibility());
    }
}
