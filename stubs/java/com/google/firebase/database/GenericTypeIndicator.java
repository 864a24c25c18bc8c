// Stand-in for Firebase's GenericTypeIndicator (not served): names the type getValue returns.
package com.google.firebase.database;

public abstract class GenericTypeIndicator<T> {
}
