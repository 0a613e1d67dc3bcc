/*
 * Holds app-wide shared state and helpers: the in-memory current user and city list, input
 * validators, SharedPreferences storage for the phone id, serialized user and push token, and UI
 * helpers for toasts, dialogs, notifications, sharing and logout. Every preference helper opens
 * the same private file and reassigns one static SharedPreferences field. showDialog and
 * dismissDialog share one static ProgressDialog, so dismissDialog acts only on the dialog shown
 * most recently. LogoutApp chains the helpers: it blanks the saved phone id, resets the user
 * fields, then restarts at the splash screen.
 */
package com.quameria.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.Toast;

import com.quameria.R;
import com.quameria.activites.SplashActivity;
import com.quameria.models.City;
import com.quameria.models.User;
import com.squareup.picasso.Picasso;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

public class Constants {

    public static final String FCM_URL = "https://fcm.googleapis.com/fcm/send";

    /**
     * Shared mutable list that other code fills and reads directly.
     */
    public static ArrayList<City> citiesList = new ArrayList<City>();
    /**
     * The in-memory current user; clearUser blanks its fields in place rather than replacing the
     * object, so every holder of this reference sees the reset.
     */
    public static User user = new User();
    public static String Filter_loc = "ALL";
    public static String TAG = "quameria_ERROR";
    public static String FCM_KEY = "YOUR_FCM_SERVER_KEY";
    public static String password = "YOUR_PASSWORD";
    public static String userName = "admin@mail.example";
    public static long SplashTime = 2000;
    /**
     * Reassigned by every preference helper before use, so it only caches the instance fetched
     * last.
     */
    private static SharedPreferences sharedPreferences;
    private static final String MY_PREFS_NAME = "MyPrefs";
    /**
     * Each showDialog call overwrites this reference without dismissing the dialog it held.
     */
    private static ProgressDialog progressDialog;
    private static String AppURL = "https://play.google.com/store/apps/details?id=com.quameria";
    /**
     * Built once at class load from AppURL, which is declared above it and so already set; later
     * changes to AppURL would not reach this string.
     */
    public static String share_msg_ending = "\nFor more details download: " + AppURL;
    public static String defaultPass = "123456789";
    /**
     * Tags reads this flag in its static initializers, so changing it after Tags has loaded does
     * not change the node names already chosen there.
     */
    public static boolean isDebug = false;
    public static final Pattern VALID_EMAIL_ADDRESS_REGEX =
            Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE);
    /**
     * Exactly ten digits with no sign or spaces: "9876543210" matches, "+919876543210" fails.
     */
    public static final Pattern MOBILE_NUMBER_REGEX =
            Pattern.compile("^[0-9]{10}$", Pattern.CASE_INSENSITIVE);
    /**
     * Exactly two digits: "30" matches, while "5" and "120" fail.
     */
    public static final Pattern VALID_NO_DAYS_REGEX =
            Pattern.compile("^[0-9]{2}$", Pattern.CASE_INSENSITIVE);
    /**
     * Digits, an optional dot, then at most two digits: "12", "12.5" and "12." match, while
     * "12.505" and ".5" fail.
     */
    public static final Pattern VALID_RUPEE_REGEX =
            Pattern.compile("^[0-9]+\\.?[0-9]{0,2}$", Pattern.CASE_INSENSITIVE);

    public static void ShowToast(Context context, String Msg){
        Toast.makeText(context,Msg,Toast.LENGTH_SHORT).show();
    }

    /**
     * Takes a string resource id rather than text.
     */
    public static void ShowToast(Context context, int Msg){
        Toast.makeText(context,Msg,Toast.LENGTH_SHORT).show();
    }
    /**
     * Stored under the key "phone", which getSavedUserDetails reads back; apply writes to disk
     * asynchronously.
     */
    public static void saveUserDetails(Context context, String userId) {
        // MODE_PRIVATE means, this file will be accessed only by application that created it
        sharedPreferences = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("phone", userId);
        editor.apply();
    }

    public static void saveUserObject(Context context, String userJson) {
        // MODE_PRIVATE means, this file will be accessed only by application that created it
        sharedPreferences = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("user", userJson);
        editor.apply();
    }

    /**
     * Returns "" both when nothing is stored and when the lookup throws, so callers test the
     * result with isNullorEmpty.
     */
    public static String getUserObject(Context context) {
        String responseMsg = "";
        try {
            sharedPreferences = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
            responseMsg = sharedPreferences.getString("user", "");
        } catch (Exception ex) {
            responseMsg = "";
        }
        return responseMsg;
    }



    public static String getSavedUserDetails(Context context) {
        String responseMsg = "";
        try {
            sharedPreferences = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
            responseMsg = sharedPreferences.getString("phone", "");
        } catch (Exception ex) {
            responseMsg = "";
        }
        return responseMsg;
    }


    /**
     * The dialog is returned unshown, so the caller must call show(). The OK listener is empty and
     * relies on the dialog's own dismissal on click.
     */
    public static Dialog showAlertSingleBtn(Context context, String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.app_name)).setMessage(message).setCancelable(false).setPositiveButton(context.getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(true);
        return alert;
    }

    public static void saveFCMToken(Context context, String token) {
        // MODE_PRIVATE means, this file will be accessed only by application that created it
        sharedPreferences = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("FCM_TOKEN", token);
        editor.apply();
    }

    public static String getFCMToken(Context context) {
        String responseMsg = "";
        try {
            sharedPreferences = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
            responseMsg = sharedPreferences.getString("FCM_TOKEN", "");
        } catch (Exception ex) {
            responseMsg = "";
        }
        return responseMsg;
    }

    /**
     * Uses the device's default locale and time zone, giving a day-month-year date with 24-hour
     * time. "Just Now" comes back only if formatting throws.
     */
    public static String ConvertDate(long timeInMillis) {
        String requiredDate = "Just Now";
        try {
            SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timeInMillis);
            requiredDate = df.format(calendar.getTime());
        } catch (Exception ex) {

        }
        return requiredDate;
    }

    /**
     * Only the empty string counts as empty; a string of spaces returns false.
     */
    public static boolean isNullorEmpty(String str) {
        return str == null || str.equalsIgnoreCase("");
    }

    public static long getCurrentTimeinMilliSec() {
        return System.currentTimeMillis();
    }

    /**
     * A null or empty URL leaves the view as it is; otherwise the logo shows while loading and
     * stays if loading fails.
     */
    public static void MapImageURLintoIV(Context mContext, String ImageURL, ImageView view) {
        try {
            if (!isNullorEmpty(ImageURL)) {
                Picasso.with(mContext).load(ImageURL).placeholder(R.drawable.logo_circle).error(R.drawable.logo_circle).into(view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * True only when an active network exists and reports itself connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    /**
     * The "APP-" prefix plus the 36-character UUID text gives a 40-character key.
     */
    public static String getUniqueKey() {
        return "APP-" + UUID.randomUUID().toString();
    }


    public static void clearUser() {
        user.userId = "";
        user.Email = "";
        user.Password = "";
        user.DOB = "";
        user.Name = "";
        user.MobileNumber = "";
        user.LinkedIn = "";
        user.LinkedInFirstName = "";
        user.LinkedInLastName = "";
        user.LinkedInID = "";
        user.CurrentCTC = "";
        user.ExpCTC = "";
        user.NoticePeriodinDays = "";
        user.DP_URL = "";
        user.Gender = "";
        user.Experience = "";
        user.Industry = "";
        user.Function = "";
        user.IMEI = "";
        user.CV = "";
        user.LinkedInHeadLine = "";
        user.LoginMode = "";
        user.isEmailVerified = false;
    }

    /**
     * nextInt(10000) yields 0 to 9999, and %04d pads it, so 42 becomes "0042" and the code always
     * has four characters.
     */
    public static String getOTP() {
        // Zero-padded four digit code from a cryptographically secure source
        return String.format("%04d", new SecureRandom().nextInt(10000));
    }

    public static void showDialog(Context mContext, String Title, String Msg, boolean isCancelable) {

        progressDialog = new ProgressDialog(mContext);

        progressDialog.setMessage(Msg);
        progressDialog.setCancelable(isCancelable);
        progressDialog.show();

    }

    /**
     * Does nothing if no dialog was ever shown; an exception from dismiss is printed and
     * swallowed.
     */
    public static void dismissDialog() {
        try {
            if(progressDialog != null) {
                progressDialog.dismiss();
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public static void openURL(Context mContext, String jdPath) {

        try {
            if (!jdPath.startsWith("http")) {
                jdPath = "http://" + jdPath;
            }
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(jdPath));
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(i);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Starts the send intent without a chooser or FLAG_ACTIVITY_NEW_TASK, so an activity context
     * is needed.
     */
    public static void TextShare(Context mContext, String message) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, message);

        sendIntent.setType("text/plain");
        mContext.startActivity(sendIntent);
    }

    /**
     * The notification opens Url in a viewer when it starts with "http" in any case, and the
     * splash screen otherwise. The image is fetched on the calling thread; on the main thread that
     * fetch throws and is caught, so the notification just lacks a picture.
     */
    public static void PostNotification(Context mContext, String mTitle, String mMessage, String Url, String ImgURL) {
        Intent intent = null;

        if (!isNullorEmpty(Url) && Url.toUpperCase().startsWith("HTTP")) {
            try {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(Url));
            } catch (Exception ex) {
                ex.printStackTrace();
                intent = new Intent(mContext, SplashActivity.class);
            }
        } else {
            intent = new Intent(mContext, SplashActivity.class);
        }

        // The request code is the current time cut to an int, so each notification gets its own
        // PendingIntent instead of reusing an earlier one.
        PendingIntent pIntent = PendingIntent.getActivity(mContext, (int) System.currentTimeMillis(), intent, 0);
        NotificationCompat.Builder nb = new NotificationCompat.Builder(mContext);
        nb.setSmallIcon(R.drawable.ic_launcher);
        nb.setContentTitle(mTitle);
        nb.setContentText(mMessage);
        nb.setTicker(mTitle);
        nb.setColor(mContext.getResources().getColor(R.color.colorAccent));

        Bitmap bitmap_image = null;
        try {
            // A null or malformed ImgURL throws here and is caught, leaving a plain text
            // notification.
            URL url = new URL(ImgURL);
            URLConnection connection = url.openConnection();
            InputStream input = connection.getInputStream();
            bitmap_image = BitmapFactory.decodeStream(input);
            input.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bitmap_image != null) {
            NotificationCompat.BigPictureStyle s = new NotificationCompat.BigPictureStyle().bigPicture(bitmap_image);

            s.setSummaryText(mMessage);

            nb.setStyle(s);
        }
        nb.setContentIntent(pIntent);
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id is always 0, so each new notification replaces the one before it.
        notificationManager.notify(0, nb.build());
    }


    /**
     * The phone id and the user fields are cleared before the cast. If context is not an
     * AppCompatActivity, the cast throws and is caught, so only the finish and restart are
     * skipped.
     */
    public static void LogoutApp(Context context) {
        try {
            Constants.saveUserDetails(context, "");
            Constants.clearUser();
            ((AppCompatActivity) context).finishAffinity();
            // finishAffinity has already closed this task's activities, so the splash screen
            // starts on a cleared stack.
            context.startActivity(new Intent(context, SplashActivity.class));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Formats with a 12-hour clock and AM/PM in the US locale, so month names and markers are
     * always English. The preset string is returned only if formatting throws.
     */
    public static String getTimeInDisplayFormat(long mTimeStamp) {
        String requiredDate = "Jan 1, 2017";
        try {
            // create a java calendar instance
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(mTimeStamp);
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.US);
            requiredDate = sdf.format(calendar.getTime());
        } catch (Exception ex) {

        }
        return requiredDate;
    }
}
