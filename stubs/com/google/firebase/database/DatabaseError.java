// Stand-in for a Firebase Realtime Database error (the in-memory stand-in never cancels a read).
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
