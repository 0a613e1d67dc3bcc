// Stand-in for Firebase Storage: buckets are folders under the system property firebase.storage.dir
// (default target/firebase-storage); see StorageReference.
package com.google.firebase.storage;

public class FirebaseStorage {
    private static final FirebaseStorage instance = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return instance;
    }

    // gs://bucket[/path]
    public StorageReference getReferenceFromUrl(String url) {
        if (!url.startsWith("gs://")) throw new IllegalArgumentException("Not a gs:// URL: " + url);
        String rest = url.substring(5);
        int slash = rest.indexOf('/');
        if (slash < 0) return new StorageReference(rest, "");
        return new StorageReference(rest.substring(0, slash), "").child(rest.substring(slash));
    }
}
