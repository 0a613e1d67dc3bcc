// Stand-in for a Firebase Storage reference: the file <firebase.storage.dir>/<bucket>/<path>.
// Uploads write the bytes there at once; their task's listeners run later on the main thread.
package com.google.firebase.storage;

import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class StorageReference {
    private final String bucket, path;

    StorageReference(String bucket, String path) {
        this.bucket = bucket;
        this.path = path;
    }

    public StorageReference child(String path) {
        StringBuilder b = new StringBuilder(this.path);
        for (String s : path.split("/"))
            if (s.length() > 0) b.append(b.length() > 0 ? "/" : "").append(s);
        return new StorageReference(bucket, b.toString());
    }

    public UploadTask putBytes(byte[] bytes) {
        File file = new File(new File(System.getProperty("firebase.storage.dir", "target/firebase-storage"), bucket), path).getAbsoluteFile();
        try {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), bytes);
            return new UploadTask(file, null);
        } catch (IOException e) {
            return new UploadTask(null, e);
        }
    }

    // file: URIs only; a file that can't be read fails the task.
    public UploadTask putFile(Uri uri) {
        try {
            if (!"file".equals(uri.getScheme())) throw new IOException("Not a file URI: " + uri);
            return putBytes(Files.readAllBytes(new File(uri.getPath()).toPath()));
        } catch (IOException e) {
            return new UploadTask(null, e);
        }
    }
}
