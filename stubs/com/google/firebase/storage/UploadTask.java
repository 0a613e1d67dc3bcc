// Stand-in for Firebase Storage's upload task: wraps a real play-services Task, already finished,
// whose listeners run later on the main thread.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;

public class UploadTask {
    private final Task<TaskSnapshot> task;

    UploadTask(File stored, Exception error) {
        TaskCompletionSource<TaskSnapshot> source = new TaskCompletionSource<>();
        if (error != null) source.setException(error);
        else source.setResult(new TaskSnapshot(stored));
        task = source.getTask();
    }

    public Task<TaskSnapshot> addOnFailureListener(OnFailureListener listener) {
        return task.addOnFailureListener(listener);
    }

    public Task<TaskSnapshot> addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        return task.addOnSuccessListener(listener);
    }

    public static class TaskSnapshot {
        private final File file;

        TaskSnapshot(File file) {
            this.file = file;
        }

        // The stored file's URI.
        public Uri getDownloadUrl() {
            return Uri.fromFile(file);
        }
    }
}
