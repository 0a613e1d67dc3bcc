/*
 * Entry screen that, after a short delay, either restores a saved session or shows login and
 * signup buttons plus Google sign-in. State is shared through the static Constants.user and acct,
 * and the steps are chained by EventBus events that FireBaseHelper answers. signInForAuth leads to
 * ResultAuth, which calls getUserDetails when a user id was saved and isUserExist otherwise.
 * ResultIsUserExist either proceeds or calls createUser, and ResultCreateUser completes the flow.
 * Each successful path saves the user id and the user as JSON, then opens MainActivity or
 * OTPActivity depending on isEmailVerified.
 */
package com.quameria.activites;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.quameria.R;
import com.quameria.eventBusModel.ResultAuth;
import com.quameria.eventBusModel.ResultCreateUser;
import com.quameria.eventBusModel.ResultIsUserExist;
import com.quameria.eventBusModel.ResultSplash;
import com.quameria.models.User;
import com.quameria.server.FireBaseHelper;
import com.quameria.utils.Constants;
import com.quameria.utils.ErrorLogger;
import com.quameria.utils.Tags;

import io.fabric.sdk.android.Fabric;

import java.security.MessageDigest;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SplashActivity extends AppCompatActivity implements View.OnClickListener, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Request code that onActivityResult matches to recognise the Google sign-in result.
     */
    private static final int RC_SIGN_IN = 9001;
    private FireBaseHelper fireBaseHelper;

    Button btn_login, btn_signup;
    LinearLayout ll_splash;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Static, so the signed-in Google account stays reachable after this activity is gone.
     */
    public static GoogleSignInAccount acct;
    /**
     * Empty means no saved session. When it is non-empty, the ResultAuth handler fetches that
     * user's details instead of checking whether the user exists.
     */
    private String userID = "";
    /**
     * Kept in a field so onDestroy can cancel the pending splash runnable.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_splash);

        try {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            handler = new Handler();
            // postDelayed never runs inline, so even a zero SplashTime executes this after
            // onCreate has finished initControls. That is why ll_splash and fireBaseHelper are
            // already assigned when the runnable uses them.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    userID = Constants.getSavedUserDetails(getApplicationContext());
                    // No saved id: show the login and signup buttons and wait for the user.
                    if (Constants.isNullorEmpty(userID)) {
                        ll_splash.setVisibility(View.VISIBLE);
                    } else {
                        Constants.user = new Gson()
                                .fromJson(Constants.getUserObject(SplashActivity.this), User.class);
                        // A complete cached user skips the network by calling the ResultSplash
                        // handler directly with a success event. Otherwise the app
                        // re-authenticates, and ResultAuth, seeing the non-empty userID, fetches
                        // the user's details.
                        if (isValid()) {
                            ResultSplash event = new ResultSplash();
                            event.isSuccess = true;
                            onMessageEvent(event);
                        } else {
                            fireBaseHelper.signInForAuth();
                        }
                    }
                }

                // The user counts as complete only when it exists and its id, name and email are
                // all non-empty.
                private boolean isValid() {
                    return Constants.user != null && !Constants.isNullorEmpty(Constants.user.userId)
                            && !Constants.isNullorEmpty(Constants.user.Name)
                            && !Constants.isNullorEmpty(Constants.user.Email);
                }
            }, Constants.SplashTime);
        } catch (Exception ex) {
            if (Constants.isDebug) {
                ErrorLogger.ErrorLog(ex, "onCreate",
                        getLocalClassName(), "init in Splash");
            }
            ex.printStackTrace();
        }

        initControls();

        // Listeners are attached after initControls because the buttons are null until
        // findViewById runs.
        btn_login.setOnClickListener(this);
        btn_signup.setOnClickListener(this);

    }


    private void initControls() {
        btn_login = findViewById(R.id.btn_login);
        btn_signup = findViewById(R.id.btn_signup);
        ll_splash = findViewById(R.id.ll_splash);

        fireBaseHelper = new FireBaseHelper(this);

        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this /* FragmentActivity */, this /* OnConnectionFailedListener */)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        generateHashKey();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_login:
                startActivity(new Intent(this, LoginScreenActivity.class));
                break;
            case R.id.btn_signup:
                startActivity(new Intent(SplashActivity.this, RegisterActivity.class));
                break;
        }
    }

    /**
     * Opens the Google account picker; its result comes back to onActivityResult under RC_SIGN_IN.
     */
    public void googleLogin(View view) {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    public void fbLogin(View v) {
        Toast.makeText(getApplicationContext(), "fb", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for any other request code are ignored.
        switch (requestCode) {
            case RC_SIGN_IN:
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                handleSignInResult(result);
                break;
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Toast.makeText(getApplicationContext(), connectionResult.toString(), Toast.LENGTH_SHORT).show();
    }

    private void handleSignInResult(GoogleSignInResult result) {
        Log.d(Constants.TAG, "handleSignInResult:" + result.isSuccess());
        if (result.isSuccess()) {
            // Signed in with Google: copy the account details into the current user.
            acct = result.getSignInAccount();
            try {
                if (acct != null) {
                    // Copies the Google profile into the shared user and marks the email as
                    // verified, which later routes to MainActivity instead of OTPActivity.
                    Constants.user.Name = acct.getDisplayName();
                    Constants.user.LoginMode = Tags.LoginTypeGOOGLE;
                    Constants.user.isEmailVerified = true;
                    Constants.user.Email = acct.getEmail();
                    String FCM_Generated = Constants.getFCMToken(this);
                    // The FCM token is replaced only when a fresh one exists; an empty generated
                    // token keeps the previous value.
                    Constants.user.FCM_TOKEN = Constants.isNullorEmpty(FCM_Generated) ? Constants.user.FCM_TOKEN : FCM_Generated;
                    // A Google account without a photo gets an empty string instead of null.
                    Constants.user.DP_URL = (acct.getPhotoUrl() == null) ? "" : acct.getPhotoUrl().toString();
                }
            } catch (Exception ex) {
                if (Constants.isDebug) {
                    ErrorLogger.ErrorLog(ex, "handleSignInResult",
                            getLocalClassName(), "handleSignInResult in Splash");
                }
                ex.printStackTrace();
            }
            // This progress dialog stays up until one of the event handlers calls dismissDialog.
            Constants.showDialog(this, getString(R.string.pleaseWait), getString(R.string.registering), false);
            // Authenticates with Firebase. If userID is empty, ResultAuth then checks whether this
            // Google user already exists.
            fireBaseHelper.signInForAuth();
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.google_login_error), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * For each signing certificate of the installed package, logs a Base64-encoded SHA digest
     * under the KeyHash tag. Any failure is only logged.
     */
    public void generateHashKey() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (Exception ex) {
            if (Constants.isDebug) {
                ErrorLogger.ErrorLog(ex, "generateHashKey",
                        getLocalClassName(), "generateHashKey in Splash");
            }
            ex.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered without an isRegistered check; the matching unregister in onStop keeps the
        // calls balanced.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending splash runnable so it cannot touch views or start activities after
        // destruction.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ResultSplash event) {
        // Called on both outcomes so that no progress dialog is left showing.
        Constants.dismissDialog();
        if (event.isSuccess) {
            // On success, the id and the whole user as JSON are saved, which is what lets the next
            // launch restore the session in the splash runnable.
            Constants.saveUserDetails(this, Constants.user.userId);
            Constants.saveUserObject(this, new Gson().toJson(Constants.user));
            Intent i = Constants.user.isEmailVerified ? new Intent(SplashActivity.this, MainActivity.class) : new Intent(SplashActivity.this, OTPActivity.class);
            startActivity(i);
            finish();
        } else {
            // On failure, the saved id is cleared so the next launch shows the login buttons
            // again.
            Constants.saveUserDetails(this, "");
            Constants.ShowToast(this, event.errorMsg);
            ll_splash.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ResultIsUserExist event) {
        // An existing user is saved and routed straight away, skipping creation.
        if (event.isExist) {
            Constants.dismissDialog();
            Constants.saveUserDetails(this, Constants.user.userId);
            Constants.saveUserObject(this, new Gson().toJson(Constants.user));
            if (Constants.user.isEmailVerified) {
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
            } else {
                startActivity(new Intent(SplashActivity.this, OTPActivity.class));
            }
        } else {
            // A new user gets the freshest FCM token before createUser stores the record. The
            // result arrives as ResultCreateUser.
            String FCM_Generated = Constants.getFCMToken(this);
            Constants.user.FCM_TOKEN = Constants.isNullorEmpty(FCM_Generated) ? Constants.user.FCM_TOKEN : FCM_Generated;

            fireBaseHelper.createUser(Constants.user);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ResultCreateUser event) {
        Constants.dismissDialog();
        Constants.saveUserDetails(SplashActivity.this, Constants.user.userId);
        Constants.saveUserObject(SplashActivity.this, new Gson().toJson(Constants.user));
        if (Constants.user.isEmailVerified) {
            startActivity(new Intent(SplashActivity.this, MainActivity.class));
        } else {
            startActivity(new Intent(SplashActivity.this, OTPActivity.class));
        }
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ResultAuth event) {
        if (event.isSuccess) {
            // The saved-session path loads the stored user's details; the fresh-login path checks
            // whether the signed-in user already exists.
            if (!Constants.isNullorEmpty(userID)) {
                fireBaseHelper.getUserDetails(userID);
            } else {
                fireBaseHelper.isUserExist(Constants.user);
            }
        } else {
            // An authentication failure shows the error message, and pressing OK logs the app out.
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setMessage(event.errorMsg)
                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Constants.LogoutApp(SplashActivity.this);
                        }
                    }).show();
        }
    }
}
