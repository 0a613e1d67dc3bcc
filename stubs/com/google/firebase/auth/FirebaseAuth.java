// Stand-in for Firebase Auth: a plain sign-in service with no accounts. Signing in succeeds for a
// well-formed email and a non-empty password and fails otherwise; the answer is the real Task of
// play-services-tasks, whose listeners run later on the main thread.
package com.google.firebase.auth;

import android.util.Patterns;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        if (email == null || !Patterns.EMAIL_ADDRESS.matcher(email).matches())
            source.setException(new IllegalArgumentException("The email address is badly formatted."));
        else if (password == null || password.isEmpty())
            source.setException(new IllegalArgumentException("The password is empty."));
        else
            source.setResult(new AuthResult() {
            });
        return source.getTask();
    }
}
