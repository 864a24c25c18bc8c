// Stand-in for Fabric's Logger (not served): writes to the Android log.
package io.fabric.sdk.android;

import android.util.Log;

public class Logger {
    public void d(String tag, String text) {
        Log.d(tag, text);
    }

    public void w(String tag, String text) {
        Log.w(tag, text);
    }
}
