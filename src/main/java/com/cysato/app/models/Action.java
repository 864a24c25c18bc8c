/*
 * Fixed set of actions, each pairing an integer code with an Android permission string; because
 * the constructor is private, the four constants are the only instances.
 */
package com.cysato.app.models;

import android.Manifest;
import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Action {

    /**
     * This source-only IntDef lets lint flag constructor codes outside the four values below; it
     * leaves nothing at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({ACTION_CODE_READ_STORAGE,
            ACTION_CODE_WRITE_STORAGE,
            ACTION_CODE_LOCATION,
            ACTION_CODE_CONTACTS})
    public @interface ActionCode {
    }

    /**
     * Codes 0 to 3 are distinct, so getCode() can serve as a permission request code and the
     * result can be matched back to its action.
     */
    public static final int ACTION_CODE_READ_STORAGE = 0;
    public static final int ACTION_CODE_WRITE_STORAGE = 1;
    public static final int ACTION_CODE_LOCATION = 2;
    public static final int ACTION_CODE_CONTACTS = 3;

    public static final Action READ_STORAGE = new Action(ACTION_CODE_READ_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    public static final Action WRITE_STORAGE = new Action(ACTION_CODE_WRITE_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    public static final Action DETECT_LOCATION = new Action(ACTION_CODE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    public static final Action READ_CONTACTS = new Action(ACTION_CODE_CONTACTS, Manifest.permission.SEND_SMS);

    private int code;
    private String permission;

    private Action(@ActionCode int code, String permission) {
        this.code = code;
        this.permission = permission;
    }

    public int getCode() {
        return code;
    }

    public String getPermission() {
        return permission;
    }
}
