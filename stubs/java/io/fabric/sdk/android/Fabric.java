// Stand-in for Fabric (not served): kits are not started; log lines go to the Android log.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static final Logger logger = new Logger();

    public static void with(Context context, Kit... kits) {
    }

    public static Logger getLogger() {
        return logger;
    }
}
