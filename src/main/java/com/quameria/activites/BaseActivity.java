/*
 * Gives activities two shared helpers: a session check and a push sender that does its work off
 * the main thread. RestartIfNotValid sends the user back to SplashActivity and closes the current
 * screen when the in-memory user lacks an id, name or email. sendPushNotification passes token,
 * message and title to an AsyncTask. That task builds a JSON body of the form {to, notification:
 * {title, body}} and POSTs it to Constants.FCM_URL with a key header. The caller gets no result:
 * the response code and any failure only reach the log.
 */
package com.quameria.activites;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.quameria.utils.Constants;
import com.quameria.utils.ErrorLogger;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class BaseActivity extends AppCompatActivity {

    // Same test as SplashActivity's isValid; SplashActivity loads the saved session again.
    public void RestartIfNotValid() {
        if (Constants.user == null || Constants.isNullorEmpty(Constants.user.userId)
                || Constants.isNullorEmpty(Constants.user.Name)
                || Constants.isNullorEmpty(Constants.user.Email)) {
            startActivity(new Intent(this, SplashActivity.class));
            // finish removes this screen from the back stack, so pressing back from SplashActivity
            // cannot return to a screen that has no valid user.
            finish();
        }
    }

    public void sendPushNotification(String token, String msg, String title) {
        // A new task is built for each call because an AsyncTask instance can be executed only
        // once; the argument order here must match the params indexes read in doInBackground.
        new SendPush().execute(token, msg, title);
    }

    // Posts one message in FCM's legacy HTTP JSON: params are token, body, title.
    private static class SendPush extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            try {
                JSONObject notification = new JSONObject();
                notification.put("title", params[2]);
                notification.put("body", params[1]);
                JSONObject message = new JSONObject();
                message.put("to", params[0]);
                message.put("notification", notification);

                HttpURLConnection con = (HttpURLConnection) new URL(Constants.FCM_URL).openConnection();
                con.setRequestMethod("POST");
                // setDoOutput is needed before getOutputStream, or the connection refuses to send
                // a request body.
                con.setDoOutput(true);
                con.setRequestProperty("Authorization", "key=" + Constants.FCM_KEY);
                con.setRequestProperty("Content-Type", "application/json");
                OutputStream out = con.getOutputStream();
                out.write(message.toString().getBytes("UTF-8"));
                out.close();
                // Reading the response code is what completes the exchange and waits for the
                // server's reply; the code is only logged and never checked.
                Log.d(Constants.TAG, "Push notification response: " + con.getResponseCode());
                con.disconnect();
            } catch (Exception ex) {
                Log.d(Constants.TAG, "Push notification failed: " + ex);
                if (Constants.isDebug) {
                    ErrorLogger.ErrorLog(ex, "sendPushNotification", "BaseActivity", "Sending push notification");
                }
            }
            return null;
        }
    }
}
