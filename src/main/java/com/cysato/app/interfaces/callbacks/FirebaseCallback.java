/*
 * Two-outcome callback for a database operation, reporting success or cancellation with no data.
 */
package com.cysato.app.interfaces.callbacks;

public interface FirebaseCallback {
    void success();
    void cancelled();
}
