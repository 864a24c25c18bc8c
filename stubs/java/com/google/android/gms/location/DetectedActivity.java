// Stand-in for Google Play services' DetectedActivity (not served): a type with a confidence
// from 0 to 100.
package com.google.android.gms.location;

import android.os.Parcel;
import android.os.Parcelable;

public class DetectedActivity implements Parcelable {
    /**
     * Only three activity types exist in this stub; Play services also defines others, such as
     * STILL and WALKING.
     */
    public static final int IN_VEHICLE = 0;
    public static final int ON_FOOT = 2;
    public static final int UNKNOWN = 4;

    private final int type;
    private final int confidence;

    public DetectedActivity(int type, int confidence) {
        this.type = type;
        this.confidence = confidence;
    }

    public int getType() {
        return type;
    }

    public int getConfidence() {
        return confidence;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(confidence);
    }

    public static final Creator<DetectedActivity> CREATOR = new Creator<DetectedActivity>() {
        @Override
        public DetectedActivity createFromParcel(Parcel source) {
            return new DetectedActivity(source.readInt(), source.readInt());
        }

        @Override
        public DetectedActivity[] newArray(int size) {
            return new DetectedActivity[size];
        }
    };
}
