// Stand-in for the LinkedIn SDK's error of a failed sign-in.
package com.linkedin.platform.errors;

public class LIAuthError extends Exception {
    public LIAuthError(String message) {
        super(message);
    }
}
