// Stand-in for Twitter Kit's TwitterApiException (not served): an unsuccessful API response.
package com.twitter.sdk.android.core;

import retrofit2.Response;

public class TwitterApiException extends TwitterException {
    /**
     * Only the status reaches the message; Twitter Kit's also parses the API error code.
     */
    public TwitterApiException(Response response) {
        super("HTTP request failed, Status: " + response.code());
    }
}
