/*
 * Supplies the Firebase database that sign-up writes users and vehicles to.
 */
package com.cysato.app.models.managers.interfaces;

import com.google.firebase.database.FirebaseDatabase;

public interface FireBaseManager {
    FirebaseDatabase getDataBase();
}
