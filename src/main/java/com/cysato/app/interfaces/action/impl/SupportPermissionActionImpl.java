/*
 * Runs runtime permission checks and requests against the one activity passed to the constructor,
 * using the support-library compat helpers so the same calls work on older platform levels.
 */
package com.cysato.app.interfaces.action.impl;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.cysato.app.interfaces.action.interfaces.PermissionAction;

public class SupportPermissionActionImpl implements PermissionAction {

    private Activity mActivity;

    public SupportPermissionActionImpl(Activity activity) {
        mActivity = activity;
    }

    @Override
    public boolean hasSelfPermission(final String permission) {
        // Only the granted result yields true; a denied result yields false.
        return ContextCompat.checkSelfPermission(mActivity, permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void requestPermission(final String permission, final int requestCode) {
        // Wraps the single permission in a one-element array; the answer reaches the activity's
        // permission-result handler later, tagged with requestCode.
        ActivityCompat.requestPermissions(mActivity, new String[] { permission }, requestCode);
    }

    @Override
    public boolean shouldShowRequestPermissionRationale(final String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permission);
    }
}
