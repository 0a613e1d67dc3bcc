// Stand-in for Firebase Auth's sign-in result (nothing in the app reads it).
package com.google.firebase.auth;

public interface AuthResult {
}
