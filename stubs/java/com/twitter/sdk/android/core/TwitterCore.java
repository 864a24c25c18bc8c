// Stand-in for Twitter Kit's TwitterCore (a sign-in service, not served): a kit that does nothing.
package com.twitter.sdk.android.core;

import io.fabric.sdk.android.Kit;

public class TwitterCore extends Kit {
    public TwitterCore(TwitterAuthConfig authConfig) {
    }
}
