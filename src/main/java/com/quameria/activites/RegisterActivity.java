/*
 * Registers an email account through a chain of steps linked by EventBus events received while the
 * activity is started. A valid form fills Constants.user and starts an auth sign-in. A successful
 * ResultAuth leads to an existence check, a ResultIsUserExist for a new user to createUser with an
 * FCM token, and ResultCreateUser to saving the user and opening the next screen. A failed auth
 * shows the error and logs out on OK.
 */
package com.quameria.activites;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.quameria.R;
import com.quameria.eventBusModel.ResultAuth;
import com.quameria.eventBusModel.ResultCreateUser;
import com.quameria.eventBusModel.ResultIsUserExist;
import com.quameria.models.User;
import com.quameria.server.FireBaseHelper;
import com.quameria.utils.Constants;
import com.quameria.utils.ErrorLogger;

import io.fabric.sdk.android.Fabric;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RegisterActivity extends AppCompatActivity {

    EditText et_name;
    EditText et_pass;
    EditText et_email;
    Button btn_register;

    private FireBaseHelper fireBaseHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_sign_up);
        // A failure during setup is caught and printed, and logged when Constants.isDebug is set,
        // so the activity still opens.
        try {
            initControls();
        } catch (Exception ex) {
            if (Constants.isDebug) {
                ErrorLogger.ErrorLog(ex, "onCreate", getLocalClassName(), "Init in RegisterActivity");
            }
            ex.printStackTrace();
        }
    }

    private void initControls() {
        et_name = findViewById(R.id.et_name);
        et_pass = findViewById(R.id.et_pass);
        et_email = findViewById(R.id.et_email);
        btn_register = findViewById(R.id.btn_register);
        fireBaseHelper = new FireBaseHelper(this);

        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wait dialog shown here is dismissed in the ResultIsUserExist handler.
                if (validations()) {
                    Constants.user = FillUserDetails();
                    Constants.showDialog(RegisterActivity.this, getString(R.string.pleaseWait), getString(R.string.registering), false);
                    fireBaseHelper.signInForAuth();
                }
            }
        });
    }

    /**
     * Checks run in order and stop at the first failure, which shows its toast: name at least 2
     * characters after trimming, email non-blank and matching the regex somewhere in the text
     * (find, not a full match), password non-blank after trimming and at least 4 characters
     * counting spaces. For example "ab" fails the length rule while " ab " passes. Any exception
     * leaves the result false.
     */
    private boolean validations() {
        boolean isSuccess = false;
        try {
            if (et_name.getText().toString().trim().length() < 2) {
                Toast.makeText(getApplicationContext(), getString(R.string.error_invalid_name), Toast.LENGTH_SHORT).show();
            } else if (et_email.getText().toString().trim().length() == 0) {
                Toast.makeText(getApplicationContext(), getString(R.string.error_invalid_email), Toast.LENGTH_SHORT).show();
            } else if (!Constants.VALID_EMAIL_ADDRESS_REGEX.matcher(et_email.getText().toString()).find()) {
                Toast.makeText(getApplicationContext(), getString(R.string.error_invalid_email), Toast.LENGTH_SHORT).show();
            } else if (et_pass.getText().toString().trim().length() == 0) {
                Toast.makeText(getApplicationContext(), getString(R.string.error_invalid_password_empty), Toast.LENGTH_SHORT).show();
            } else if (et_pass.getText().toString().length() < 4) {
                Toast.makeText(getApplicationContext(), getString(R.string.error_invalid_password), Toast.LENGTH_SHORT).show();
            } else {
                isSuccess = true;
            }
        } catch (Exception ex) {
            if (Constants.isDebug) {
                ErrorLogger.ErrorLog(ex, "validations", getLocalClassName(), "validations in RegisterActivity");
            }
            ex.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * Writes into the existing Constants.user and returns that same object, so the caller's
     * assignment keeps the same reference; the new account is marked unverified.
     */
    private User FillUserDetails() {
        Constants.user.Password = et_pass.getText().toString();
        Constants.user.Name = et_name.getText().toString();
        Constants.user.Email = et_email.getText().toString();
        Constants.user.LoginMode = "CUSTOM";
        Constants.user.isEmailVerified = false;
        return Constants.user;
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ResultIsUserExist result) {
        Constants.dismissDialog();
        // The wait dialog is dismissed before branching, so both outcomes end the waiting state.
        if (result.isExist)
            Constants.ShowToast(this, R.string.user_already_exist);
        else {
            String FCM = Constants.getFCMToken(this);
            // A null or empty stored token keeps whatever token the user object already holds.
            Constants.user.FCM_TOKEN = (Constants.isNullorEmpty(FCM) ? Constants.user.FCM_TOKEN : FCM);
            fireBaseHelper.createUser(Constants.user);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ResultCreateUser result) {
        Constants.saveUserDetails(this, Constants.user.userId);
        Constants.saveUserObject(this, new Gson().toJson(Constants.user));
        // With the values from FillUserDetails isEmailVerified is false, so OTPActivity opens
        // unless the flag has since been set true; either way this screen finishes.
        if (Constants.user.isEmailVerified) {
            Intent i = new Intent(RegisterActivity.this, MainActivity.class);
            startActivity(i);
        } else {
            Intent i = new Intent(RegisterActivity.this, OTPActivity.class);
            startActivity(i);
        }
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ResultAuth result) {
        if (result.isSuccess) {
            // Auth success moves on to the existence check while the wait dialog is still on
            // screen.
            fireBaseHelper.isUserExist(Constants.user);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(result.errorMsg)
                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // OK on the error dialog logs out through Constants.LogoutApp.
                            Constants.LogoutApp(RegisterActivity.this);
                        }
                    })
                    .show();
        }
    }
}
