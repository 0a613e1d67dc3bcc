/*
 * Verifies an emailed one-time code, either for a new account's email or for a password reset,
 * chosen by the IntentFORGOT_PASS extra. A code from Constants.getOTP() is kept in otp and sent
 * with the user's email by SendOTP as soon as the views are set up, and again with a fresh code on
 * Resend. A matching entry either marks Constants.user verified and updates it, then waits for a
 * ResultProfile event to save the user and open MainActivity, or shows the default password and
 * resets it. The activity listens on the default EventBus only between onStart and onStop.
 */
package com.quameria.activites;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.quameria.R;
import com.quameria.eventBusModel.ResultProfile;
import com.quameria.server.FireBaseHelper;
import com.quameria.utils.Constants;
import com.quameria.utils.ErrorLogger;
import com.quameria.utils.Tags;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OTPActivity extends AppCompatActivity {
    private Button BTN_verify;
    private Button BTN_logout;
    private EditText ET_otp;
    private TextView TV_Resend;
    private String otp;
    /**
     * True when opened from the forgot-password flow; it hides Logout, picks the reset branch on a
     * match and changes what Back does.
     */
    private boolean isForgotPass;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_otp);
        initViews();
    }

    private void initViews() {
        isForgotPass = getIntent().getBooleanExtra(Tags.IntentFORGOT_PASS, false);
        otp = Constants.getOTP();
        BTN_verify = findViewById(R.id.btn_verify);
        BTN_logout = findViewById(R.id.btn_logout);
        ET_otp = findViewById(R.id.et_otp);
        TV_Resend = findViewById(R.id.tv_resend);
        TV_Resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new code replaces otp before sending, so only the most recently requested code
                // is accepted.
                otp = Constants.getOTP();
                new SendOTP().execute();
            }
        });
        BTN_logout.setVisibility(isForgotPass ? View.GONE : View.VISIBLE);
        BTN_verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The entry is trimmed and compared ignoring case with the current code; any other
                // input only shows the wrong-code toast.
                if (ET_otp.getText().toString().trim().equalsIgnoreCase(otp)) {
                    if (!isForgotPass) {
                        Constants.user.isEmailVerified = true;
                        FireBaseHelper fireBaseHelper = new FireBaseHelper(OTPActivity.this);
                        fireBaseHelper.UpdateUserDetails(Constants.user);
                    } else {
                        // The dialog with the default password is shown first and the reset
                        // request is sent while it is on screen; OK then runs onBackPressed, which
                        // in this flow just finishes this screen.
                        String msg = getString(R.string.pass_reset) + Constants.defaultPass;
                        new AlertDialog.Builder(OTPActivity.this)
                                .setTitle(R.string.pass_reset_title)
                                .setMessage(msg)
                                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        onBackPressed();
                                    }
                                })
                                .show();
                        FireBaseHelper fireBaseHelper = new FireBaseHelper(OTPActivity.this);
                        // Constants.user carries the default password into the reset call together
                        // with the stored userName and password.
                        Constants.user.Password = Constants.defaultPass;
                        fireBaseHelper.ResetPassword(Constants.user,Constants.userName,Constants.password);
                    }
                } else
                    Toast.makeText(OTPActivity.this, R.string.wrong_otp, Toast.LENGTH_SHORT).show();
            }
        });
        BTN_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Constants.LogoutApp(OTPActivity.this);
            }
        });
        // Sends the first code as soon as the screen is built, so a code goes out on every
        // creation of this activity.
        new SendOTP().execute();
    }

    @Override
    public void onBackPressed() {
        // In the verification flow finishAffinity closes the task's activities instead of
        // returning to earlier screens; in the reset flow Back just closes this screen.
        if(!isForgotPass)
            finishAffinity();
        else
            finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with unregister in onStop, so events posted while the screen is stopped are not
        // received here.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ResultProfile result) {
        // On success the updated user is stored as JSON and MainActivity replaces this screen; on
        // failure the user stays here with a toast.
        if (result.isSuccess) {
            Constants.saveUserObject(this, new Gson().toJson(Constants.user));
            Intent i = new Intent(this, MainActivity.class);
            startActivity(i);
            finish();
        } else
            Constants.ShowToast(this, getString(R.string.error_in_profile_update));
    }

    /**
     * Runs the request off the main thread behind a progress dialog; the result is the response
     * body, or "e" when the network is unavailable, the status is not 200, or any exception
     * occurs.
     */
    private class SendOTP extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Constants.showDialog(OTPActivity.this, "", getString(R.string.pleaseWait), false);
        }

        @Override
        protected String doInBackground(String... strings) {
            if (Constants.isNetworkAvailable(OTPActivity.this)) {
                try {
                    // The email is URL-encoded as UTF-8 while the code is appended as it is.
                    String link = "https://otp-service.example/otp_mail.php?email="
                            + URLEncoder.encode(String.valueOf(Constants.user.Email), "UTF-8") + "&code=" + otp;
                    URL url = new URL(link);
                    HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
                    httpConn.connect();
                    int responseCode = httpConn.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        InputStream in = httpConn.getInputStream();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        String line;
                        StringBuilder sb = new StringBuilder();
                        while ((line = reader.readLine()) != null) {
                            sb.append(line);
                        }
                        in.close();
                        return sb.toString();
                    }
                } catch (Exception ex) {
                    if (Constants.isDebug) {
                        ErrorLogger.ErrorLog(ex, "doInBackground", getLocalClassName(), "Send OTP in Email Verification");
                    }
                    ex.printStackTrace();
                    return "e";
                }
            }
            return "e";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Constants.dismissDialog();
            String msg;
            // Success is reported only when the body equals "s", ignoring case; "e" and any other
            // body show the failure message, in a snackbar that stays until Dismiss is tapped.
            if (s.equalsIgnoreCase("s"))
                msg = getString(R.string.otp_resent_successfully);
            else
                msg = getString(R.string.unable_to_send_otp);
            final Snackbar snackbar = Snackbar.make(findViewById(R.id.ll_otp), Html.fromHtml("<font color=\"" + "#ffffff" + "\">" + msg + "</font>"), Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(getString(R.string.dismiss), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    snackbar.dismiss();
                }
            }).show();
        }
    }
}
