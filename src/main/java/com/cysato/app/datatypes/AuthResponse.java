package com.cysato.app.datatypes;

/**
 * Class represents auth token response data type
 */
public class AuthResponse {
    /**
     * Both tokens stay null until they are filled in.
     */
    public String accessToken;
    public String restoreToken;
}
