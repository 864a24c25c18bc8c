// Stand-in for Google Play services' Status (not served).
package com.google.android.gms.common.api;

public class Status {
    public static final Status SUCCESS = new Status();

    public Status getStatus() {
        return this;
    }

    @Override
    public String toString() {
        return "Status{statusCode=SUCCESS}";
    }
}
