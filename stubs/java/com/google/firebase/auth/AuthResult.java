// Stand-in for Firebase's AuthResult (not served).
package com.google.firebase.auth;

public interface AuthResult {
}
