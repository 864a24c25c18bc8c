/*
 * Checks the first-run defaults in Hawk. It then sets several Ref fields and saves them with
 * Core.SAVE, wipes the process state, and reruns the application's onCreate. Each value, including
 * the lot cache entry, must come back from storage.
 */
package com.cysato.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cysato.app.core.Cons;
import com.cysato.app.core.Core;
import com.cysato.app.core.Ref;
import com.cysato.app.datatypes.ParkingLot;
import com.orhanobut.hawk.Hawk;

import org.junit.Test;

import java.util.ArrayList;

/** Settings kept in Hawk's SQLite storage across restarts. */
public class SettingsTest extends AppTest {

    @Test
    public void aFirstRunStoresTheDefaultsAndSavedSettingsSurviveARestart() {
        assertEquals(Boolean.TRUE, Hawk.get(Cons.FIRST_LAUNCH_KEY));
        assertEquals(Boolean.FALSE, Hawk.get(Cons.EMAIL_SUBMITTED_KEY));
        assertNull(Hawk.get(Cons.NAME_KEY));

        Ref.FIRST_LAUNCH = false;
        Ref.EMAIL_SUBMITTED = true;
        Ref.NAME = UID;
        Ref.TOKEN = "token";
        Ref.AUTO_PARKING = true;
        ParkingLot lot = new ParkingLot();
        lot.lotCode = 1001;
        lot.street = "Vincent Square";
        Ref.LOTS_CACHE = new ArrayList<>();
        Ref.LOTS_CACHE.add(lot);
        Core.SAVE();

        resetProcess();
        // NAME is null after resetProcess, so the values checked below must come from storage, not
        // from memory.
        assertNull(Ref.NAME);
        app.onCreate();
        assertFalse(Ref.FIRST_LAUNCH);
        assertTrue(Ref.EMAIL_SUBMITTED);
        assertEquals(UID, Ref.NAME);
        assertEquals("token", Ref.TOKEN);
        assertTrue(Ref.AUTO_PARKING);
        assertEquals(1001, Ref.LOTS_CACHE.get(0).lotCode);
        assertEquals("Vincent Square", Ref.LOTS_CACHE.get(0).street);
    }
}
