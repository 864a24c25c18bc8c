// Stand-in for Twitter Kit's TwitterAuthConfig (not served).
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {
    /**
     * Keys are dropped here; Twitter Kit keeps them and throws on null.
     */
    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
    }
}
