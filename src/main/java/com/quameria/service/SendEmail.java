/*
 * Sends a mail request to a remote endpoint without blocking the caller. The static mail helper
 * packs the address, message and name into an intent and starts this service. The IntentService
 * framework then hands that intent to onHandleIntent on a worker thread, which unpacks the extras
 * and issues one HTTP GET carrying them as query parameters. Errors are only logged, so callers
 * never learn whether the send worked.
 */
package com.quameria.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.quameria.utils.Constants;
import com.quameria.utils.ErrorLogger;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class SendEmail extends IntentService {
    public SendEmail() {
        super("SendEmail");
    }

    /**
     * The extra keys written here must match those read in onHandleIntent. This helper takes its
     * arguments as email, msg, name, while sendMail takes email, name, msg.
     */
    public static void mail(Context context, String email,String msg,String name) {
        Intent intent = new Intent(context, SendEmail.class);
        intent.putExtra("email", email);
        intent.putExtra("msg", msg);
        intent.putExtra("name", name);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // onHandleIntent may receive a null intent, in which case nothing is sent.
        if (intent != null) {
            String email = intent.getStringExtra("email");
            String name = intent.getStringExtra("name");
            String msg = intent.getStringExtra("msg");
            sendMail(email,name,msg);
        }
    }

    private void sendMail(String email,String name,String msg) {

        // With no connected network the request is skipped without any retry or queueing.
        if (Constants.isNetworkAvailable(this)) {
            // String.valueOf turns a missing extra into the text "null", so URLEncoder gets a
            // non-null string and sends that literal.
            try {
                // Query values are encoded so characters like '&' or '=' can't break the request
                String link = "https://mailer.example/job_mail.php?email=" + URLEncoder.encode(String.valueOf(email), "UTF-8")
                        + "&name=" + URLEncoder.encode(String.valueOf(name), "UTF-8")
                        + "&msg=" + URLEncoder.encode(String.valueOf(msg), "UTF-8");
                URL url = new URL(link);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.connect();
                // The response body is opened and closed but never read; any code other than 200
                // leaves the stream untouched.
                if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    con.getInputStream().close();
                }
                con.disconnect();
            } catch (Exception ex) {
                if (Constants.isDebug) {
                    ErrorLogger.ErrorLog(ex, "sendMail", "", "Send in Email Verification");
                }
                ex.printStackTrace();
            }
        }
    }
}
