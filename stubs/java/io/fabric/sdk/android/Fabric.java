// Stand-in for Fabric (not served): kits are only kept; log lines go to the Android log.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class Fabric {
    private static final Logger logger = new Logger();
    private static List<Kit> kits;

    public static void with(Context context, Kit... kits) {
        Fabric.kits = Arrays.asList(kits);
    }

    public static Logger getLogger() {
        return logger;
    }
}
