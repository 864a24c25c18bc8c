/*
 * Contract for checking, requesting, and deciding whether to explain one runtime permission at a
 * time.
 */
package com.cysato.app.interfaces.action.interfaces;

import android.support.annotation.NonNull;

public interface PermissionAction {
    boolean hasSelfPermission(@NonNull String permission);

    void requestPermission(String permission, int code);

    boolean shouldShowRequestPermissionRationale(final String permission);
}
