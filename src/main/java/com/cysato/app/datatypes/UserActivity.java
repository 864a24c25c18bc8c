package com.cysato.app.datatypes;

/**
 * Class represents user activity data type
 */
public class UserActivity {
    public int type;
    public int count = 0;

    /**
     * The count starts at zero for each new activity type.
     */
    public UserActivity(int type) {
        this.type = type;
    }
}
