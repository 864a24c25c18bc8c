// Stand-in for Google Mobile Ads initialisation (an ad service, not served): does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationCode) {
    }
}
