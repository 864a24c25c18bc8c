// Stand-in for Digits' ThemeUtils (not served).
package com.digits.sdk.android.internal;

import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;

public class ThemeUtils {
    public static int getAccentColor(Resources resources, Resources.Theme theme) {
        TypedValue value = new TypedValue();
        theme.resolveAttribute(android.R.attr.colorAccent, value, true);
        return value.data;
    }

    /** True when the colour's relative luminance is above one half. */
    public static boolean isLightColor(int color) {
        return (0.2126 * Color.red(color) + 0.7152 * Color.green(color) + 0.0722 * Color.blue(color)) / 255 > 0.5;
    }

    /** The overlay colour laid with the given opacity over the primary colour. */
    public static int calculateOpacityTransform(double opacity, int overlayColor, int primaryColor) {
        return Color.rgb(
                (int) (opacity * Color.red(overlayColor) + (1 - opacity) * Color.red(primaryColor)),
                (int) (opacity * Color.green(overlayColor) + (1 - opacity) * Color.green(primaryColor)),
                (int) (opacity * Color.blue(overlayColor) + (1 - opacity) * Color.blue(primaryColor)));
    }
}
