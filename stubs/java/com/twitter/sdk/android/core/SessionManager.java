// Stand-in for Twitter Kit's SessionManager (not served).
package com.twitter.sdk.android.core;

/**
 * Only the active session; Twitter Kit's also clears and looks up sessions by id.
 */
public interface SessionManager<T> {
    T getActiveSession();

    void setActiveSession(T session);
}
