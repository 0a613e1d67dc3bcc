// Stand-in for the LinkedIn SDK's error of a failed API request.
package com.linkedin.platform.errors;

public class LIApiError extends Exception {
    public LIApiError(String message) {
        super(message);
    }
}
