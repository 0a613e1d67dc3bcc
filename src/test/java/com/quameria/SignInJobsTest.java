/*
 * Robolectric tests of signing in from the splash screen: register, email check by a mailed
 * four-digit code, log in, forgot password, Google and Facebook, plus the field and cache rules. A
 * flow moves from screen to screen the way the app does: click finds and clicks a button, next
 * takes the started intent and stops the old screen, and open builds the next activity from that
 * intent after checking its target class. Codes are read from the mail box that mailServer
 * returns, through outbox and code. Static Constants fields (user, password, saved session) are
 * shared between screens and tests, so tests that change Constants.password put it back in a
 * finally block.
 */
package com.quameria;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.quameria.activites.LoginScreenActivity;
import com.quameria.activites.OTPActivity;
import com.quameria.activites.RegisterActivity;
import com.quameria.activites.SplashActivity;
import com.quameria.models.User;
import com.quameria.utils.Constants;
import com.quameria.utils.Tags;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1-7: start, register, verify by mailed code, log in, forgot password, Google, Facebook. */
public class SignInJobsTest extends AppTestBase {

    // ---- jobs ----

    @Test
    public void startShowsChoicesWithoutSessionAndGoesToMainWithOne() {
        // With no session the choices stay GONE until Constants.SplashTime milliseconds pass on
        // the main looper, then show, and nothing is started.
        ActivityController<SplashActivity> s = Robolectric.buildActivity(SplashActivity.class).setup();
        View choices = s.get().findViewById(R.id.ll_splash);
        assertEquals(View.GONE, choices.getVisibility());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(Constants.SplashTime));
        assertEquals(View.VISIBLE, choices.getVisibility());
        assertNull(shadowOf(s.get()).getNextStartedActivity());
        s.pause().stop().destroy();

        // A saved, verified session sends splash straight to MainActivity, and splash finishes.
        signedIn(user("u1", "Ann", "ann@example.com", "secret1", true));
        s = splash();
        assertEquals("MainActivity", started(s.get()));
        assertTrue(s.get().isFinishing());
    }

    @Test
    public void registerByEmailStoresUserAndOpensOtp() {
        ActivityController<RegisterActivity> reg = open(RegisterActivity.class, click(splash(), R.id.btn_signup));
        register(reg.get(), "Ann Lee", "ann@example.com", "secret1");
        reg.pause().stop().restart().resume(); // a short visit to another app
        assertFalse(reg.get().isFinishing());
        idle();
        assertEquals("OTPActivity", started(reg.get()));
        assertTrue(reg.get().isFinishing());
        String id = Constants.user.userId;
        assertFalse(id.isEmpty());
        User saved = read("User/" + id, User.class);
        assertEquals("Ann Lee", saved.Name);
        assertEquals("ann@example.com", saved.Email);
        assertEquals("secret1", saved.Password);
        assertEquals(Tags.LoginTypeCustom, saved.LoginMode);
        assertFalse(saved.isEmailVerified);
        assertEquals(id, Constants.getSavedUserDetails(app));
    }

    @Test
    public void verifyEmailByMailedCodeWithWrongCodeResendAndLogout() throws Exception {
        File box = mailServer();
        signedIn(user("u1", "Ann", "ann@example.com", "secret1", false));
        Intent toOtp = next(splash()); // a saved, unverified session goes to the code screen
        assertEquals(OTPActivity.class.getName(), toOtp.getComponent().getClassName());
        OTPActivity otp = open(OTPActivity.class, toOtp).get();
        // Opening the code screen mails code 1 and shows the otp_resent_successfully snackbar once
        // sent.
        code(box, 1, "ann@example.com");
        waitFor(() -> otp.findViewById(R.id.snackbar_text) != null);
        assertEquals(app.getString(R.string.otp_resent_successfully),
                ((TextView) otp.findViewById(R.id.snackbar_text)).getText().toString());

        // Resend mails code 2, which is the only one accepted afterwards.
        otp.findViewById(R.id.tv_resend).performClick();
        String second = code(box, 2, "ann@example.com");
        // Both an empty code and a wrong four-digit code must toast wrong_otp and start nothing.
        for (String c : new String[]{"", other(second)}) {
            type(otp, R.id.et_otp, c);
            otp.findViewById(R.id.btn_verify).performClick();
            idle();
            assertEquals(app.getString(R.string.wrong_otp), toast());
            assertNull(started(otp));
        }
        // Each of 300 draws from Constants.getOTP() must be exactly four digits.
        for (int i = 0; i < 300; i++) assertTrue(Constants.getOTP().matches("\\d{4}"));

        // The right code opens MainActivity and sets isEmailVerified in the store.
        type(otp, R.id.et_otp, second);
        otp.findViewById(R.id.btn_verify).performClick();
        idle();
        assertEquals("MainActivity", started(otp));
        assertTrue(read("User/u1", User.class).isEmailVerified);
        Constants.user = new User(); // a new start keeps only the saved session
        assertEquals("MainActivity", started(splash().get()));

        // Reopening with the same intent mails code 3; logout returns to splash and clears the
        // saved id.
        OTPActivity again = open(OTPActivity.class, toOtp).get();
        code(box, 3, "ann@example.com");
        again.findViewById(R.id.btn_logout).performClick();
        assertEquals("SplashActivity", started(again));
        assertEquals("", Constants.getSavedUserDetails(app));

        debugLogging();
        System.setProperty("https.proxyPort", "1"); // the mail service can't be reached
        // With the mail service unreachable, the screen must show the unable_to_send_otp snackbar.
        OTPActivity unsent = open(OTPActivity.class, toOtp).get();
        waitFor(() -> unsent.findViewById(R.id.snackbar_text) != null);
        assertEquals(app.getString(R.string.unable_to_send_otp), text(unsent.getWindow().getDecorView(), R.id.snackbar_text));
    }

    @Test
    public void loginByEmailWithWrongPasswordAndUnknownEmail() {
        put("User/u1", user("u1", "Ann", "ann@example.com", "secret1", true));
        ActivityController<LoginScreenActivity> c = open(LoginScreenActivity.class, click(splash(), R.id.btn_login));
        LoginScreenActivity login = c.get();

        login(login, "bob@example.com", "secret1");
        assertEquals(app.getString(R.string.email_doesnt_exist), toast());
        assertNull(started(login));
        login(login, "ann@example.com", "secret2");
        assertEquals(app.getString(R.string.wrongPass), toast());
        assertNull(started(login));
        assertEquals("", Constants.getSavedUserDetails(app));

        login(login, "ANN@example.com", "secret1");
        assertEquals("MainActivity", started(login));
        assertEquals("u1", Constants.getSavedUserDetails(app));
        assertEquals("Ann", Constants.user.Name);
    }

    @Test
    public void forgotPasswordMailsCodeThenResetsToDefault() throws Exception {
        File box = mailServer();
        put("User/u1", user("u1", "Ann", "ann@example.com", "secret1", true));
        put("User/u2", user("u2", "Bo", "bo@example.com", "secret2", true));
        ActivityController<LoginScreenActivity> login = open(LoginScreenActivity.class, click(splash(), R.id.btn_login));
        login(login.get(), "bo@example.com", "wrong12"); // Bo's record is loaded, then Ann's email is asked for
        type(login.get(), R.id.et_email_login, "ann@example.com");
        login.get().findViewById(R.id.tv_forgotPass).performClick();
        // The forgot link starts OTPActivity with Tags.IntentFORGOT_PASS true, and that screen
        // hides its logout button.
        Intent toOtp = next(login);
        assertTrue(toOtp.getBooleanExtra(Tags.IntentFORGOT_PASS, false));
        OTPActivity otp = open(OTPActivity.class, toOtp).get();
        assertEquals(View.GONE, otp.findViewById(R.id.btn_logout).getVisibility());
        String code = code(box, 1, "ann@example.com");
        waitFor(() -> otp.findViewById(R.id.snackbar_text) != null);

        type(otp, R.id.et_otp, code);
        // Snapshot of every stored user, compared after the refused attempt to prove nothing was
        // written.
        Map<?, ?> users = read("User", Map.class);
        String admin = Constants.password;
        Constants.password = ""; // the back end refuses the sign-in: nothing is written
        // The finally block puts the admin value back even if a click throws, so later steps and
        // tests see it.
        try {
            otp.findViewById(R.id.btn_verify).performClick();
            idle();
        } finally {
            Constants.password = admin;
        }
        assertEquals(app.getString(R.string.Admin_error), message(ShadowDialog.getLatestDialog()));
        assertEquals(users, read("User", Map.class));

        // A second verify with the same code resets only Ann's password to Constants.defaultPass,
        // keeps her name and Bo's password, and shows pass_reset followed by that password; OK
        // finishes the screen.
        otp.findViewById(R.id.btn_verify).performClick();
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.pass_reset) + Constants.defaultPass, message(d));
        assertEquals(Constants.defaultPass, read("User/u1/Password", String.class));
        assertEquals("secret2", read("User/u2/Password", String.class));
        assertEquals("Ann", read("User/u1", User.class).Name);
        ((android.support.v7.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(otp.isFinishing());
    }

    @Test
    public void googleSignInCreatesVerifiedUserAndOpensMain() throws Exception {
        SplashActivity splash = splash().get();
        Button google = choice(splash, R.string.google_sign_in);

        google.performClick();
        // The Google button starts Google's SignInHubActivity; a cancelled result toasts
        // google_login_error and starts nothing.
        Intent hub = shadowOf(splash).getNextStartedActivity();
        assertTrue(hub.getComponent().getClassName().endsWith("SignInHubActivity"));
        shadowOf(splash).receiveResult(hub, Activity.RESULT_CANCELED,
                new Intent().putExtra("googleSignInStatus", Status.RESULT_CANCELED));
        idle();
        assertEquals(app.getString(R.string.google_login_error), toast());
        assertNull(started(splash));

        google.performClick();
        hub = shadowOf(splash).getNextStartedActivity();
        // A successful result opens MainActivity, closes the progress dialog and stores a verified
        // user with LoginTypeGOOGLE, whose id becomes the saved session.
        shadowOf(splash).receiveResult(hub, Activity.RESULT_OK, googleResult("ann@gexample.com", "Ann G"));
        idle();
        assertEquals("MainActivity", started(splash));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(splash.isFinishing());
        String id = Constants.user.userId;
        User saved = read("User/" + id, User.class);
        assertEquals("ann@gexample.com", saved.Email);
        assertEquals("Ann G", saved.Name);
        assertEquals(Tags.LoginTypeGOOGLE, saved.LoginMode);
        assertTrue(saved.isEmailVerified);
        assertEquals(id, Constants.getSavedUserDetails(app));
    }

    @Test
    public void facebookButtonShowsItsToast() {
        SplashActivity splash = splash().get();
        // The Facebook button only toasts "fb" and starts nothing.
        choice(splash, R.string.facebook_login).performClick();
        assertEquals("fb", toast());
        assertNull(started(splash));
    }

    // ---- rules ----

    @Test
    public void registerChecksEachField() {
        // Each case must toast its error, start nothing and write no User record; " A " is refused
        // as a name, "  " and "ann@mail" as emails, "   " as an empty password and "abc" as a bad
        // one.
        RegisterActivity reg = open(RegisterActivity.class, click(splash(), R.id.btn_signup)).get();
        Object[][] cases = {
                {" A ", "ann@example.com", "secret1", R.string.error_invalid_name},
                {"Ann", "  ", "secret1", R.string.error_invalid_email},
                {"Ann", "ann@mail", "secret1", R.string.error_invalid_email},
                {"Ann", "ann@example.com", "   ", R.string.error_invalid_password_empty},
                {"Ann", "ann@example.com", "abc", R.string.error_invalid_password},
        };
        for (Object[] c : cases) {
            // Cleared per case so toast() reads this case's toast, not an earlier one.
            ShadowToast.reset();
            register(reg, (String) c[0], (String) c[1], (String) c[2]);
            idle();
            assertEquals(app.getString((Integer) c[3]), toast());
            assertNull(started(reg));
            assertNull(read("User", Map.class));
        }
    }

    @Test
    public void loginChecksEachFieldAndForgotNeedsEmail() {
        LoginScreenActivity login = open(LoginScreenActivity.class, click(splash(), R.id.btn_login)).get();
        // The same checks on the login form; the forgot link with an empty email also toasts
        // error_invalid_email and starts nothing.
        Object[][] cases = {
                {"", "secret1", R.string.error_invalid_email},
                {"ann@", "secret1", R.string.error_invalid_email},
                {"ann@example.com", "  ", R.string.error_invalid_password_empty},
                {"ann@example.com", "abc", R.string.error_invalid_password},
        };
        for (Object[] c : cases) {
            ShadowToast.reset();
            login(login, (String) c[0], (String) c[1]);
            assertEquals(app.getString((Integer) c[2]), toast());
            assertNull(started(login));
        }
        ShadowToast.reset();
        type(login, R.id.et_email_login, "");
        login.findViewById(R.id.tv_forgotPass).performClick();
        assertEquals(app.getString(R.string.error_invalid_email), toast());
        assertNull(started(login));
    }

    @Test
    public void splashWithSavedIdButNoValidCacheLoadsTheUser() {
        put("User/u1", user("u1", "Ann", "ann@example.com", "secret1", true));
        put("User/u2", user("u2", "Bo", "bo@example.com", "secret1", false));
        String[][] cases = {{"u1", "MainActivity"}, {"u2", "OTPActivity"}, {"ghost", null}};
        for (String[] c : cases) {
            ShadowToast.reset();
            Constants.saveUserDetails(app, c[0]);
            Constants.saveUserObject(app, "{\"userId\":\"" + c[0] + "\"}"); // no name, no email
            ActivityController<SplashActivity> s = splash();
            assertEquals(c[1], started(s.get()));
            if (c[1] != null) {
                assertEquals(c[0], Constants.user.userId);
                assertTrue(Constants.getUserObject(app).contains("\"Email\""));
                assertEquals(c[0], Constants.getSavedUserDetails(app));
            } else {
                assertEquals(app.getString(R.string.email_doesnt_exist), toast());
                assertEquals("", Constants.getSavedUserDetails(app));
                assertEquals(View.VISIBLE, s.get().findViewById(R.id.ll_splash).getVisibility());
            }
            s.pause().stop().destroy();
        }
    }

    @Test
    public void existingEmailIsNeverStoredTwice() throws Exception {
        // Registering an email already stored toasts user_already_exist, starts nothing and leaves
        // the one record and its password as they were.
        put("User/u1", user("u1", "Ann", "ann@example.com", "secret1", false));
        RegisterActivity reg = open(RegisterActivity.class, click(splash(), R.id.btn_signup)).get();
        register(reg, "Ann Other", "ann@example.com", "other12");
        idle();
        assertEquals(app.getString(R.string.user_already_exist), toast());
        assertNull(started(reg));
        assertEquals(1, read("User", Map.class).size());
        assertEquals("secret1", read("User/u1/Password", String.class));

        // Google with the same email: the stored user is taken, and routed by its own flag.
        SplashActivity splash = splash().get();
        // The Google result is handed straight to onActivityResult, skipping the sign-in hub; the
        // stored unverified u1 is reused, so no record is added and the flow goes to OTPActivity.
        splash.onActivityResult(9001, Activity.RESULT_OK, googleResult("ann@example.com", "Ann G"));
        idle();
        assertEquals("OTPActivity", started(splash));
        assertEquals(1, read("User", Map.class).size());
        assertEquals("u1", Constants.user.userId);
        assertEquals("u1", Constants.getSavedUserDetails(app));
    }

    @Test
    public void failedBackEndSignInShowsErrorDialogAndLogsOut() {
        String saved = Constants.password;
        Constants.password = "";
        try {
            RegisterActivity reg = open(RegisterActivity.class, click(splash(), R.id.btn_signup)).get();
            register(reg, "Ann Lee", "ann@example.com", "secret1");
            idle();
            Dialog d = ShadowDialog.getLatestDialog();
            assertTrue(d instanceof android.support.v7.app.AlertDialog && d.isShowing());
            String msg = message(d);
            assertTrue(msg, msg.equals(app.getString(R.string.Admin_error)) || msg.equals(app.getString(R.string.unknown_error)));
            assertNull(read("User", Map.class));
            ((android.support.v7.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            assertEquals("SplashActivity", started(reg));
        } finally {
            Constants.password = saved;
        }
    }

    // ---- helpers ----

    /** Clicks a button of a screen and hands back the intent it started. */
    private static Intent click(ActivityController<?> c, int id) {
        c.get().findViewById(id).performClick();
        return next(c);
    }

    /** The intent a screen started; the screen is stopped, as when the next one comes to the front. */
    private static Intent next(ActivityController<?> c) {
        // Fails at once if nothing was started; pausing and stopping imitates the old screen
        // leaving the front.
        Intent i = shadowOf(c.get()).getNextStartedActivity();
        assertNotNull(i);
        c.pause().stop();
        return i;
    }

    private static <T extends Activity> ActivityController<T> open(Class<T> type, Intent i) {
        // Checks the target class first, so a wrong route fails here rather than in a later step.
        assertEquals(type.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(type, i).setup();
    }

    /**
     * Finds a splash choice by its visible text among the direct children of ll_splash, failing
     * with that text when absent.
     */
    private static Button choice(SplashActivity s, int text) {
        ViewGroup g = s.findViewById(R.id.ll_splash);
        for (int i = 0; i < g.getChildCount(); i++) {
            View v = g.getChildAt(i);
            if (v instanceof Button && ((Button) v).getText().toString().equals(s.getString(text))) return (Button) v;
        }
        throw new AssertionError("no button " + s.getString(text));
    }

    /**
     * Fills the three fields and clicks register without idling; callers idle when the check is
     * asynchronous.
     */
    private static void register(RegisterActivity r, String name, String email, String pass) {
        type(r, R.id.et_name, name);
        type(r, R.id.et_email, email);
        type(r, R.id.et_pass, pass);
        r.findViewById(R.id.btn_register).performClick();
    }

    private static void login(LoginScreenActivity l, String email, String pass) {
        type(l, R.id.et_email_login, email);
        type(l, R.id.et_pass_login, pass);
        l.findViewById(R.id.btn_successful_login).performClick();
        idle();
    }

    /** Waits for the n-th OTP mail, checks its address and hands back its code. */
    private static String code(File box, int n, String to) throws Exception {
        waitFor(() -> outbox(box, "otp").size() >= n);
        List<String> mails = outbox(box, "otp");
        assertEquals(n, mails.size());
        String mail = mails.get(n - 1);
        assertTrue(mail, mail.contains("to: " + to + "\n"));
        String code = mail.replaceAll("(?s).*\ncode: (\\S*)\n.*", "$1");
        assertTrue(mail, code.matches("\\d{4}"));
        return code;
    }

    /**
     * Adds one and wraps within four digits, so the result always differs: "0421" gives "0422",
     * "9999" gives "0000".
     */
    private static String other(String code) {
        return String.format("%04d", (Integer.parseInt(code) + 1) % 10000);
    }

    private static String message(Dialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    private static Intent googleResult(String email, String name) throws Exception {
        // Expiry is in seconds, one hour ahead, so the account is not expired when read.
        long exp = System.currentTimeMillis() / 1000 + 3600;
        GoogleSignInAccount acct = GoogleSignInAccount.zaa("{\"id\":\"g1\",\"email\":\"" + email + "\",\"displayName\":\""
                + name + "\",\"expirationTime\":\"" + exp + "\",\"grantedScopes\":[\"email\",\"profile\"],\"obfuscatedIdentifier\":\"o1\"}");
        // The account and a success status are packed as the extras googleSignInAccount and
        // googleSignInStatus.
        return new Intent().putExtra("googleSignInAccount", acct).putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
    }
}
