// Stand-in for Digits' Invite (not served).
package com.digits.sdk.android.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Invite implements Parcelable {
    public enum Status { PENDING }

    public final Long debugId;
    public final String phoneNumber;
    public final Status status;

    public Invite(Long debugId, String phoneNumber, Status status) {
        this.debugId = debugId;
        this.phoneNumber = phoneNumber;
        this.status = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(debugId);
        dest.writeString(phoneNumber);
        dest.writeString(status.name());
    }

    public static final Creator<Invite> CREATOR = new Creator<Invite>() {
        @Override
        public Invite createFromParcel(Parcel source) {
            return new Invite((Long) source.readValue(Long.class.getClassLoader()), source.readString(),
                    Status.valueOf(source.readString()));
        }

        @Override
        public Invite[] newArray(int size) {
            return new Invite[size];
        }
    };
}
