/*
 * Fetches the default Firebase database instance once at construction and hands it out, so every
 * caller of getDataBase on the same manager shares that one handle.
 */
package com.cysato.app.models.managers.impl;

import android.content.Context;

import com.cysato.app.models.managers.interfaces.FireBaseManager;
import com.google.firebase.database.FirebaseDatabase;

public class FireBaseManagerImpl implements FireBaseManager {

    private Context mContext;
    private FirebaseDatabase mDataBase;

    public FireBaseManagerImpl(Context context) {
        mContext = context;
        mDataBase = FirebaseDatabase.getInstance();
    }

    @Override
    public FirebaseDatabase getDataBase() {
        return mDataBase;
    }
}
