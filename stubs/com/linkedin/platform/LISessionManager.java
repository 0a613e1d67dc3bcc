// Stand-in for the LinkedIn SDK's sign-in session. init() starts the sign-in screen (intent action
// "com.linkedin.android.auth.AUTHORIZE_APP", extra "scope") for result code 3672. The host answers
// with RESULT_OK and the member's profile as a JSON string in the extra "profile"; that profile
// is kept for APIHelper. Any other answer, or no screen to start, is an auth error.
package com.linkedin.platform;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.linkedin.platform.errors.LIAuthError;
import com.linkedin.platform.listeners.AuthListener;
import com.linkedin.platform.utils.Scope;

public class LISessionManager {
    public static final String ACTION = "com.linkedin.android.auth.AUTHORIZE_APP";
    public static final String EXTRA_PROFILE = "profile";
    public static final int REQUEST_CODE = 3672;
    private static LISessionManager instance;
    private AuthListener authListener;
    String profile;

    public static synchronized LISessionManager getInstance(Context context) {
        if (instance == null)
            instance = new LISessionManager();
        return instance;
    }

    public void init(Activity activity, Scope scope, AuthListener authListener, boolean showGoToAppStoreDialog) {
        this.authListener = authListener;
        try {
            activity.startActivityForResult(new Intent(ACTION).putExtra("scope", scope.toString()), REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            authListener.onAuthError(new LIAuthError("LinkedIn sign-in not available: " + e.getMessage()));
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (authListener == null)
            return;
        String result = data == null ? null : data.getStringExtra(EXTRA_PROFILE);
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && result != null) {
            profile = result;
            authListener.onAuthSuccess();
        } else {
            authListener.onAuthError(new LIAuthError("LinkedIn sign-in failed, result code " + resultCode));
        }
    }
}
