package com.cysato.app.datatypes;

/**
 * Class represents oauth token data type
 */
public class OAuth {
    public String token;

    /**
     * Holds only the raw token string.
     */
    public OAuth(String token) {
        this.token = token;
    }
}
