// Stand-in for Digits' Alpha marker (not served): names a feature still in alpha.
package com.digits.sdk.android.internal;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface Alpha {
    Feature[] value();

    enum Feature { Invites }
}
