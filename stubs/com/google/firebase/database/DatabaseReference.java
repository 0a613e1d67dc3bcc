// Stand-in for a Firebase Realtime Database reference: a '/'-separated path in the in-memory tree.
package com.google.firebase.database;

public class DatabaseReference extends Query {
    DatabaseReference(String path) {
        super(path, null, null, null);
    }

    public DatabaseReference child(String path) {
        return new DatabaseReference(FirebaseDatabase.join(this.path, path));
    }

    public DatabaseReference push() {
        return child(FirebaseDatabase.pushKey());
    }

    // Objects are stored as their public fields (through Gson), as are maps and lists; null removes.
    public void setValue(Object value) {
        FirebaseDatabase.write(path, FirebaseDatabase.toNode(FirebaseDatabase.GSON.toJsonTree(value)));
    }
}
