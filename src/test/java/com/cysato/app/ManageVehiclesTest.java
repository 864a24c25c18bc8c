/*
 * Works the vehicle list opened from the drawer's last profile. Rows are the user's cars followed
 * by an "Add car" row. A tap on a car opens a popup menu whose entries rename and delete it, and
 * the name dialog writes cars to the database. openManageVehicles must run first, because it sets
 * the list field that names, click and menu read.
 */
package com.cysato.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.cysato.app.activities.MainActivity_;
import com.mikepenz.materialdrawer.AccountHeader;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Adding, renaming and deleting cars. */
public class ManageVehiclesTest extends AppTest {

    private ListView list;

    private ListView openManageVehicles() throws Exception {
        MainActivity_ main = (MainActivity_) Host.launch();
        AccountHeader header = ReflectionHelpers.getField(main, "accountHeader");
        // The last profile is the "Manage vehicles" entry, which comes after the cars.
        header.setActiveProfile(header.getProfiles().get(header.getProfiles().size() - 1), true);
        Host.idle();
        return list = (ListView) main.findViewById(R.id.vehicles_list);
    }

    /**
     * Idles first so database updates reach the adapter. Each row is then built fresh and its
     * visible texts are collected.
     */
    private List<String> names() {
        Host.idle();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.addAll(Host.texts(list.getAdapter().getView(i, null, list)));
        }
        return names;
    }

    private void click(int row) {
        // The position is passed as the id as well.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Host.idle();
    }

    /** Picks an entry of the car's popup menu. */
    private void menu(int row, int entry) {
        click(row);
        // The car's popup menu is the latest popup window. Its content is a list in which, as the
        // test's steps show, entry 0 renames and entry 1 deletes.
        PopupWindow popup = org.robolectric.Shadows.shadowOf(app).getLatestPopupWindow();
        ListView menu = (ListView) popup.getContentView();
        menu.performItemClick(menu.getAdapter().getView(entry, null, menu), entry, entry);
        Host.idle();
    }

    private void nameDialog(String name) {
        // Fills the latest dialog's field and presses the positive button; the dialog stays open
        // if the name is refused.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.userInputDialog)).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
    }

    @Test
    public void carsAreAddedRenamedAndDeleted() throws Exception {
        List<String> cars = signedUp("My car", "Van");
        parked(cars.get(0), 51.5, -0.1, "Somewhere", 1000L);
        openManageVehicles();
        assertEquals(Arrays.asList("My car", "Van", "Add car"), names());

        click(2);
        // An empty name is refused: the field shows an error and the dialog stays open.
        nameDialog("");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Please enter a name.", ((EditText) dialog.findViewById(R.id.userInputDialog)).getError());
        nameDialog("Bike");
        assertEquals(Arrays.asList("My car", "Van", "Bike", "Add car"), names());
        Map<?, ?> userCars = (Map<?, ?>) value("users/" + UID + "/vehicles");
        // Takes the third key as the new car, relying on the returned map keeping the order in
        // which the cars were added.
        String bike = (String) userCars.keySet().toArray()[2];
        assertEquals(UID, value("vehicles/" + bike + "/owner"));
        assertEquals("Bike", value("vehicles/" + bike + "/name"));
        // Adding a car leaves the first car's saved spot in place.
        assertEquals("Somewhere", value("last-car-park/" + cars.get(0) + "/address"));

        menu(1, 0);
        nameDialog("Lorry");
        assertEquals("Lorry", value("users/" + UID + "/vehicles/" + cars.get(1) + "/name"));
        assertEquals(Arrays.asList("My car", "Lorry", "Bike", "Add car"), names());

        menu(1, 1);
        dialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        Host.idle();
        // After confirmation, the car is gone from the user's list.
        assertNull(value("users/" + UID + "/vehicles/" + cars.get(1)));
        assertEquals(Arrays.asList("My car", "Bike", "Add car"), names());
    }

    @Test
    public void theLastOwnCarCannotBeDeleted() throws Exception {
        String car = signedUp("My car").get(0);
        openManageVehicles();
        menu(0, 1);
        // With only one own car, the delete entry just shows a toast, and the car keeps its name.
        assertEquals("You cannot delete your last car.", ShadowToast.getTextOfLatestToast());
        assertEquals("My car", value("users/" + UID + "/vehicles/" + car + "/name"));
    }
}
