/*
 * Signs a user in with email and password through a two-step flow driven by EventBus results. A
 * valid form fills the shared Constants.user and calls signInForAuth. The resulting ResultAuth
 * event either starts an existence lookup with isUserExist or shows an error dialog whose OK
 * button logs out. The ResultIsUserExist event compares the typed password with the one in
 * Constants.user, saves the user and opens MainActivity or OTPActivity depending on whether the
 * email is verified. The handlers receive events only between onStart and onStop, while the
 * activity is registered.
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
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.quameria.R;
import com.quameria.eventBusModel.ResultAuth;
import com.quameria.eventBusModel.ResultIsUserExist;
import com.quameria.server.FireBaseHelper;
import com.quameria.utils.Constants;
import com.quameria.utils.ErrorLogger;
import com.quameria.utils.Tags;

import io.fabric.sdk.android.Fabric;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginScreenActivity extends AppCompatActivity implements View.OnClickListener {
    //View Objects
    Button btn_successful_login;
    EditText et_email_login, et_pass_login;
    TextView tv_forgotPass;
    private FireBaseHelper fireBaseHelper;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_login_screen);

        try {

            initControls();
            // Only the login button goes through this class's onClick; the forgot-password link
            // gets its own listener in initControls.
            btn_successful_login.setOnClickListener(this);


        } catch (Exception ex) {

            if (Constants.isDebug)
                ErrorLogger.ErrorLog(ex, "onCreate", getLocalClassName(), "Init in Login");
            ex.printStackTrace();
        }
    }


    //Customization of Views
    private void initControls() {
        // Created before any listener is attached, because the login click calls signInForAuth on
        // it.
        fireBaseHelper = new FireBaseHelper(this);
        btn_successful_login = findViewById(R.id.btn_successful_login);
        et_email_login = findViewById(R.id.et_email_login);
        et_pass_login = findViewById(R.id.et_pass_login);
        tv_forgotPass = findViewById(R.id.tv_forgotPass);

        // Prefills the email field from whatever Constants.user holds when the screen opens.
        et_email_login.setText(Constants.user.Email);

        tv_forgotPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The email is trimmed when stored but not when checked here, and unlike the login
                // path it is not matched against the email pattern.
                if (!Constants.isNullorEmpty(et_email_login.getText().toString())
                        && et_email_login.getText().toString().length() != 0) {
                    // Clearing comes before the email is written, so the reset user carries only
                    // this email into OTPActivity.
                    Constants.clearUser();
                    Constants.user.Email = et_email_login.getText().toString().trim();
                    Intent i = new Intent(LoginScreenActivity.this, OTPActivity.class);
                    // The extra marks this OTPActivity launch as the forgot-password case.
                    i.putExtra(Tags.IntentFORGOT_PASS,true);
                    startActivity(i);
                } else {
                    Toast.makeText(LoginScreenActivity.this, getString(R.string.error_invalid_email), Toast.LENGTH_SHORT).show();
                }


            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_successful_login:
                try {

                    if (validations()) {
                        // The dialog is dismissed in the ResultIsUserExist handler once the lookup
                        // answers.
                        Constants.showDialog(LoginScreenActivity.this, getString(R.string.pleaseWait), getString(R.string.authenticating), false);
                        Constants.clearUser();
                        Constants.user.Email = et_email_login.getText().toString().toLowerCase().trim();
                        Constants.user.Password = et_pass_login.getText().toString().trim();
                        Constants.user.LoginMode = Tags.LoginTypeCustom;
                        // The outcome arrives asynchronously as a ResultAuth event.
                        fireBaseHelper.signInForAuth();

                    }
                } catch (Exception ex) {
                    if (Constants.isDebug)
                        ErrorLogger.ErrorLog(ex, "onClick", getLocalClassName(), "onclick in Login");
                    ex.printStackTrace();
                }
                break;


        }
    }

    //Validations of controls
    private boolean validations() {
        // The checks stop at the first failure and each shows its own toast; isOkay stays false on
        // any failure or exception.
        boolean isOkay = false;
        try {
            if (et_email_login.getText().toString().length() == 0) {
                Toast.makeText(getApplicationContext(), getString(R.string.error_invalid_email),
                        Toast.LENGTH_SHORT).show();
            } else if (!Constants.VALID_EMAIL_ADDRESS_REGEX.matcher(et_email_login.getText().toString()).find()) {
                Toast.makeText(getApplicationContext(), getString(R.string.error_invalid_email),
                        Toast.LENGTH_SHORT).show();
            } else if (et_pass_login.getText().toString().trim().length() == 0) {
                Toast.makeText(getApplicationContext(), getString(R.string.error_invalid_password_empty),
                        Toast.LENGTH_SHORT).show();
            } else if (et_pass_login.getText().toString().length() < 4) {
                Toast.makeText(getApplicationContext(), getString(R.string.error_invalid_password),
                        Toast.LENGTH_SHORT).show();

            } else isOkay = true;
        } catch (Exception ex) {
            if (Constants.isDebug)
                ErrorLogger.ErrorLog(ex, "validations", getLocalClassName(), "Validations in Login");
            ex.printStackTrace();
        }
        return isOkay;
    }


    @Override
    protected void onStart() {

        super.onStart();
        // Registering here and unregistering in onStop means events posted while the activity is
        // stopped are not delivered to it.
        EventBus.getDefault().register(this);
    }


    @Override
    protected void onStop() {

        super.onStop();
        EventBus.getDefault().unregister(this);
    }


    /**
     * MAIN thread mode lets this handler dismiss dialogs, show toasts and start activities.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ResultIsUserExist Result) {
        Constants.dismissDialog();
        if (Result.isExist) {
            // The typed text is trimmed again to match the form onClick stored in
            // Constants.user.Password.
            if (Constants.user.Password.equals(et_pass_login.getText().toString().trim())) {
                // The user id and the full user JSON are both saved before navigating, whichever
                // screen comes next.
                Constants.saveUserDetails(this, Constants.user.userId);
                Constants.saveUserObject(this, new Gson().toJson(Constants.user));
                // An unverified email is sent to OTPActivity instead of the main screen.
                if (Constants.user.isEmailVerified) {
                    startActivity(new Intent(LoginScreenActivity.this, MainActivity.class));
                } else {
                    startActivity(new Intent(LoginScreenActivity.this, OTPActivity.class));
                }
            } else {
                Constants.ShowToast(this, R.string.wrongPass);
            }
        } else {
            Constants.ShowToast(this, Result.errorMsg);
        }

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ResultAuth Result) {
        if (Result.isSuccess) {
            // Successfully logged in to custom auth


            String FCM = Constants.getFCMToken(LoginScreenActivity.this);
            // An empty token from storage keeps the one already on the user, so a blank value
            // never overwrites it.
            Constants.user.FCM_TOKEN = Constants.isNullorEmpty(FCM) ? Constants.user.FCM_TOKEN : FCM;


            // The answer comes back as the ResultIsUserExist event handled above.
            fireBaseHelper.isUserExist(Constants.user);

        } else {


            // On failure no lookup follows, and pressing OK calls Constants.LogoutApp.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(Result.errorMsg)
                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Constants.LogoutApp(LoginScreenActivity.this);
                        }
                    }).show();


        }
    }


}
