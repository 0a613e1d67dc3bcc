/*
 * Robolectric tests that drive the applicant screens end to end against the database, storage and
 * mail/push server that AppTestBase resets. They cover applying to a job, the applied-jobs list
 * and its stages, profile editing and its checks, CV and photo upload, LinkedIn linking, password
 * change, incoming push messages and the mail service. Each test signs Ann in through ann(). It
 * builds screens the way the app opens them, either from MainActivity's drawer or from the intent
 * another screen sent, through next. It then clicks or types, runs the main looper with idle, and
 * checks stored values, toasts, texts and started activities or services.
 */
package com.quameria;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;

import com.github.angads25.filepicker.controller.DialogSelectionListener;
import com.github.angads25.filepicker.view.FilePickerDialog;
import com.google.firebase.messaging.RemoteMessage;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.quameria.activites.*;
import com.quameria.models.Job;
import com.quameria.models.User;
import com.quameria.service.MyFirebaseMessagingService;
import com.quameria.service.SendEmail;
import com.quameria.utils.Constants;
import com.quameria.utils.Tags;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 14-20, 22, 23 and their rules. */
public class ApplyProfileJobsTest extends AppTestBase {
    /**
     * The class name that a notification built with BigPictureStyle stores under EXTRA_TEMPLATE,
     * compared as a string.
     */
    private static final String BIG_PICTURE = "android.app.Notification$BigPictureStyle";

    /**
     * With complete false Ann has only id, name, email, password and the verified flag. true adds
     * mobile, current and expected CTC and notice period, which the apply test needs before the
     * job screen accepts an application. Through signedIn, each call rewrites the stored user,
     * Constants.user and the saved session.
     */
    private User ann(boolean complete) {
        User u = user("u1", "Ann", "ann@mail.example", "secret1", true);
        if (complete) {
            u.MobileNumber = "9876543210";
            u.CurrentCTC = "500000";
            u.ExpCTC = "700000.50";
            u.NoticePeriodinDays = "30";
        }
        return signedIn(u);
    }

    /**
     * An active job in Pune; its recruiter token and email are where the apply test expects the
     * push and the recruiter mail to go.
     */
    private static Job acme(String id) {
        Job j = job(id, "Dev " + id, "Job", "Pune", "A", 1000L);
        j.FCM_TOKEN = "tok-recruiter";
        j.jobCreatorEmail = "hr@acme.example";
        return j;
    }

    /** The job screen, started as JobAdapter starts it. */
    private ViewJobActivity jobScreen(Job j) {
        // The job travels as the Tags.IntentJob extra, so the screen works on this copy rather
        // than on what the database holds.
        Intent i = new Intent(app, ViewJobActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(Tags.IntentJob, j);
        return Robolectric.buildActivity(ViewJobActivity.class, i).setup().get();
    }

    /** Opens the main screen's drawer, picks the item and builds the screen it starts. */
    private static <T extends Activity> T fromDrawer(int item, Class<T> screen) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets MainActivity's startup work finish before the drawer is touched.
        idle();
        ((DrawerLayout) main.findViewById(R.id.drawerLayout)).openDrawer(GravityCompat.START, false);
        ((NavigationView) main.findViewById(R.id.navView)).getMenu().performIdentifierAction(item, 0);
        // Building the screen from the intent actually sent keeps any extras that the drawer
        // handler added.
        return next(main, screen);
    }

    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        // getNextStartedActivity removes the intent it returns, so a second call gives the next
        // started activity or null.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        T a = Robolectric.buildActivity(screen, i).setup().get();
        idle();
        return a;
    }

    private static String text(Activity a, int id) {
        // Looks the id up in the whole window, so it also finds views outside the content layout.
        return text(a.getWindow().getDecorView(), id);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // idle after each click lets posted work and database callbacks finish before the test
        // asserts.
        idle();
    }

    private String str(int id) {
        return app.getString(id);
    }

    private static File storage(String path) {
        // The file where an object uploaded to the given storage path is expected to appear. The
        // base directory is read from firebase.storage.dir on each call, so a test can redirect
        // it, as the photo test does.
        return new File(System.getProperty("firebase.storage.dir", "target/firebase-storage"), "app-storage.example/" + path).getAbsoluteFile();
    }

    private static File png() throws Exception {
        // Each call rewrites the same 4x4 PNG and creates its directory; the photo test also uses
        // this file where a directory is expected.
        File f = new File("target/test-input/photo.png").getAbsoluteFile();
        f.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", f);
        return f;
    }

    // Job 14: apply (profile check, once only): stored, pushed, mailed to both.
    @Test
    public void applyChecksProfileStoresPushesMailsOnce() throws Exception {
        // Clears the outbox first, so the later reads see only this test's push.
        File outbox = mailServer();
        ann(false);
        put("JOBS/j1", acme("j1"));
        ViewJobActivity a = jobScreen(acme("j1"));
        click(a, R.id.btn_apply);
        assertEquals(str(R.string.profile_incomplete), toast());
        // A refused application opens profile editing and writes nothing under AppliedBy.
        assertEquals("ViewEditProfileActivity", started(a));
        assertNull(read("JOBS/j1/AppliedBy", Map.class));

        // The stored user and Constants.user change while the screen stays open, so the second
        // click shows the screen checking the profile at click time.
        ann(true); // the profile is now complete
        click(a, R.id.btn_apply);
        assertNotNull(read("JOBS/j1/AppliedBy/u1", String.class));
        assertEquals(str(R.string.applied), text(a, R.id.btn_apply));
        assertEquals(str(R.string.Good_luck), toast());
        // Mail services start in this order: the recruiter first, then Ann with her name.
        Intent toRecruiter = shadowOf(app).getNextStartedService();
        Intent toAnn = shadowOf(app).getNextStartedService();
        assertEquals("hr@acme.example", toRecruiter.getStringExtra("email"));
        assertEquals("ann@mail.example", toAnn.getStringExtra("email"));
        assertEquals("Ann", toAnn.getStringExtra("name"));
        // The push is sent from an AsyncTask on another thread, so the test polls the outbox
        // instead of only idling.
        waitFor(() -> !outbox(outbox, "push").isEmpty());
        String push = outbox(outbox, "push").get(0);
        // The push title is "Hey " + job title + "/" + company + "!!", here "Hey Dev j1/Acme!!".
        assertTrue(push, push.contains("to: tok-recruiter\ntitle: Hey Dev j1/Acme!!\n"));

        // A second apply gives only the already_applied toast and starts no mail service.
        click(a, R.id.btn_apply);
        assertEquals(str(R.string.already_applied), toast());
        assertNull(shadowOf(app).getNextStartedService());
    }

    // Job 14: details, JD link, share.
    @Test
    public void jobDetailsOpenJdLinkAndShare() {
        ann(true);
        Job j = acme("j1");
        j.JdPath = "jobs.example/jd/j1.pdf";
        ViewJobActivity a = jobScreen(j);
        assertEquals("Dev j1", text(a, R.id.et_job_title));

        click(a, R.id.tv_job_jd_title);
        Intent jd = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " http://jobs.example/jd/j1.pdf", jd.getAction() + " " + jd.getDataString());

        // clickMenuItem returns true only when the screen handled the share item.
        assertTrue(shadowOf(a).clickMenuItem(R.id.job_share));
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Acme have a requirement of Dev j1."));

        // Debug mode makes the screen's caught failures go to the quameria_ERROR log.
        debugLogging();
        j.AppliedBy = null; // a job without its applications: the failure is logged with its stack
        // The title still shows although filling the details failed part way.
        assertEquals("Dev j1", text(jobScreen(j), R.id.et_job_title));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("quameria_ERROR");
        // The newest entry under the tag is the one this screen just wrote.
        String log = logs.get(logs.size() - 1).msg;
        assertTrue(log, log.contains("Method Name:MapJobDetails") && log.contains("ViewJobActivity.MapJobDetails(ViewJobActivity.java:"));
    }

    // Job 15: applied jobs list (lasting); a row opens its stage screen.
    @Test
    public void appliedJobsFollowApplicationsAndOpenStage() {
        ann(true);
        Job other = acme("j1");
        // Another user's application must not appear in Ann's list, which therefore starts empty.
        other.AppliedBy.put("u9", "1");
        put("JOBS/j1", other);
        AppliedJobsActivity a = fromDrawer(R.id.nav_applied_jobs, AppliedJobsActivity.class);
        assertEquals(str(R.string.no_applied_job), text(a, R.id.tv_msg));

        // Ann's application is written while the screen is open; the list picks it up without
        // reopening.
        put("JOBS/j1/AppliedBy/u1", "2");
        idle();
        ListView list = a.findViewById(R.id.my_list);
        assertEquals(1, list.getAdapter().getCount());
        // populateItems makes the ListView create its row views, so getChildAt can return them.
        shadowOf(list).populateItems();
        assertEquals("Dev j1/Acme", text(list.getChildAt(0), R.id.tv_applied_title));

        shadowOf(list).performItemClick(0);
        idle();
        assertEquals("Dev j1/Acme", text(next(a, ViewJobStatusActivity.class), R.id.tv_applied_title));
    }

    // Rule: the stage of an application, in the row and on the stage screen.
    @Test
    public void stageOfApplication() {
        ann(true);
        // Stage follows the deepest map holding u1: AppliedBy gives job_applied and 33,
        // Profile_Viewed gives profile_viewed and 66, Profile_shortlisted gives profile_shortlist
        // and 100. For example, j1 has the first two and shows profile_viewed at 66.
        int[] stage = {R.string.job_applied, R.string.profile_viewed, R.string.profile_shortlist};
        float[] progress = {33, 66, 100};
        for (int k = 0; k < 3; k++) {
            Job j = acme("j" + k);
            j.AppliedBy.put("u1", "1");
            if (k >= 1) j.Profile_Viewed.put("u1", "2");
            if (k == 2) j.Profile_shortlisted.put("u1", "3");
            put("JOBS/j" + k, j);
        }
        ActivityController<AppliedJobsActivity> c = Robolectric.buildActivity(AppliedJobsActivity.class).setup();
        AppliedJobsActivity a = c.get();
        idle();
        ListView list = a.findViewById(R.id.my_list);
        shadowOf(list).populateItems();
        assertEquals(3, list.getAdapter().getCount());
        for (int k = 0; k < 3; k++) {
            shadowOf(list).performItemClick(k);
            idle();
            Activity s = next(a, ViewJobStatusActivity.class);
            // The row and the stage screen must agree on title, stage text and progress.
            for (View v : new View[]{list.getChildAt(k), s.getWindow().getDecorView()}) {
                assertEquals("Dev j" + k + "/Acme", text(v, R.id.tv_applied_title));
                assertEquals(str(stage[k]), text(v, R.id.tv_applied_progress));
                // Delta 0 requires the progress to be exactly 33, 66 or 100.
                assertEquals(progress[k], ((CircularProgressBar) v.findViewById(R.id.circularProgressBar)).getProgress(), 0);
            }
        }

        // After the screen is destroyed, removing j0's application leaves the adapter at 3 rows,
        // so its database listener no longer updates the list.
        c.pause().stop().destroy(); // a closed screen follows the jobs no more
        put("JOBS/j0/AppliedBy/u1", null);
        idle();
        assertEquals(3, ((ListView) a.findViewById(R.id.my_list)).getAdapter().getCount());
    }

    // Job 16: profile shows and saves its fields.
    @Test
    public void profileShowsAndSavesFields() {
        ann(true);
        ViewEditProfileActivity p = fromDrawer(R.id.nav_profile, ViewEditProfileActivity.class);
        // The fields are filled from the stored user.
        assertEquals("9876543210", text(p, R.id.et_mNo_evp));

        type(p, R.id.et_mNo_evp, "9123456780");
        type(p, R.id.et_currentctc_evp, "600000");
        type(p, R.id.et_noticeperiod_evp, "60");
        // Saving writes the typed fields to User/u1, updates the saved user JSON and closes the
        // screen.
        click(p, R.id.btn_save);
        User saved = read("User/u1", User.class);
        assertEquals("9123456780", saved.MobileNumber);
        assertEquals("600000", saved.CurrentCTC);
        assertEquals("60", saved.NoticePeriodinDays);
        assertTrue(Constants.getUserObject(app).contains("9123456780"));
        assertTrue(p.isFinishing());
    }

    // Rule: the profile checks.
    @Test
    public void profileChecks() {
        ann(true);
        ViewEditProfileActivity p = Robolectric.buildActivity(ViewEditProfileActivity.class).setup().get();
        // Each case sets one field to a bad value: a 5-digit mobile, a non-numeric CTC, an
        // expected CTC with three decimals, and a 120-day notice. The values in ann() pass:
        // "700000.50" with two decimals and 30 days.
        Object[][] cases = {
                {R.id.et_mNo_evp, "98765", R.string.error_mNO},
                {R.id.et_currentctc_evp, "5 lakh", R.string.error_ctc},
                {R.id.et_expCTC_evp, "7.123", R.string.error_ctc},
                {R.id.et_noticeperiod_evp, "120", R.string.error_noticePeriod},
        };
        for (Object[] c : cases) {
            int field = (Integer) c[0];
            String good = text(p, field);
            type(p, field, (String) c[1]);
            click(p, R.id.btn_save);
            assertEquals((String) c[1], str((Integer) c[2]), toast());
            assertFalse(p.isFinishing());
            // The good value is put back, so each case fails on its own field only.
            type(p, field, good);
        }
        // No failed save reached the database.
        assertEquals("9876543210", read("User/u1", User.class).MobileNumber);
    }

    // Job 17: upload a CV.
    @Test
    public void uploadCv() throws Exception {
        ann(true);
        // A .docx source is still stored as UserCV/u1.pdf.
        File cv = new File(png().getParentFile(), "resume.docx");
        Files.write(cv.toPath(), "Ann's CV".getBytes("UTF-8"));
        File stored = storage("UserCV/u1.pdf");
        // Deleting the earlier result makes the byte comparison prove this run's upload.
        stored.delete();
        ViewEditProfileActivity p = fromDrawer(R.id.nav_profile, ViewEditProfileActivity.class);
        // Granted before the click so that the picker opens at once.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        click(p, R.id.iv_upload);
        FilePickerDialog picker = (FilePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        assertEquals(Arrays.asList(".doc", ".txt", ".docx", ".pdf"), Arrays.asList(picker.getProperties().extensions));
        // Reaches the picker's private selection listener to simulate choosing the file.
        Field f = FilePickerDialog.class.getDeclaredField("callbacks");
        f.setAccessible(true);
        ((DialogSelectionListener) f.get(picker)).onSelectedFilePaths(new String[]{cv.getPath()});
        idle();

        assertArrayEquals(Files.readAllBytes(cv.toPath()), Files.readAllBytes(stored.toPath()));
        // The user's CV becomes the file URI of the stored object.
        assertEquals(Uri.fromFile(stored).toString(), Constants.user.CV);
        assertEquals(str(R.string.cv_uploaded), text(p, R.id.et_resume_status));
    }

    // Job 18: upload a photo: refused permission → permission_denied dialog; granted → picked image stored.
    @Test
    public void uploadPhotoAfterPermission() throws Exception {
        ann(true);
        File stored = storage("images_dp/u1.jpg");
        stored.delete();
        ViewEditProfileActivity p = fromDrawer(R.id.nav_profile, ViewEditProfileActivity.class);
        click(p, R.id.iv_dp_evp);
        String[] asked = shadowOf(p).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked);
        shadowOf(p).clearNextStartedActivities(); // drops the system's permission request
        // The reply carries request code 100 and a denial of the one permission asked for.
        p.onRequestPermissionsResult(100, asked, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        View d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(str(R.string.permission_denied), text(d, R.id.alertTitle));
        assertEquals(str(R.string.permission_denied_image_msg), text(d, android.R.id.message));
        // After a denial no image picker is opened.
        assertNull(shadowOf(p).getNextStartedActivityForResult());

        shadowOf(app).grantPermissions(asked);
        click(p, R.id.iv_dp_evp);
        IntentForResult pick = shadowOf(p).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT + " image/*", pick.intent.getAction() + " " + pick.intent.getType());
        Uri photo = Uri.parse("content://gallery.example/photos/7");
        // Makes the content resolver return the PNG's bytes for the picked URI.
        shadowOf(app.getContentResolver()).registerInputStream(photo, new FileInputStream(png()));
        shadowOf(p).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        idle();
        assertTrue(stored.length() > 0);
        assertEquals(Uri.fromFile(stored).toString(), Constants.user.DP_URL);

        String dir = System.getProperty("firebase.storage.dir");
        // With a regular file as the storage base, nothing can be created beneath it; finally
        // restores the property even if a step throws.
        System.setProperty("firebase.storage.dir", png().getPath()); // a file: the upload fails
        try {
            click(p, R.id.iv_dp_evp);
            pick = shadowOf(p).getNextStartedActivityForResult();
            // A fresh stream is registered because the earlier one was read to the end.
            shadowOf(app.getContentResolver()).registerInputStream(photo, new FileInputStream(png()));
            shadowOf(p).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
            idle();
        } finally {
            System.setProperty("firebase.storage.dir", dir);
        }
        // The failed upload closes the progress dialog and shows unknown_error.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(str(R.string.unknown_error), toast());
    }

    // Job 19: link the LinkedIn profile.
    @Test
    public void linkLinkedInProfile() {
        ann(true);
        ViewEditProfileActivity p = fromDrawer(R.id.nav_profile, ViewEditProfileActivity.class);
        click(p, R.id.iv_linkedin);
        IntentForResult signIn = shadowOf(p).getNextStartedActivityForResult();
        assertEquals(3672, signIn.requestCode);
        assertEquals("com.linkedin.android.auth.AUTHORIZE_APP", signIn.intent.getAction());

        String profile = "{\"firstName\":\"Ann\",\"lastName\":\"Lee\",\"headline\":\"Android Engineer\",\"id\":\"li-7\","
                + "\"siteStandardProfileRequest\":{\"url\":\"https://li.example/ann\"}}";
        // The sign-in result carries the profile JSON in the "profile" extra.
        shadowOf(p).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent().putExtra("profile", profile));
        idle();
        // The field shows first name and headline, "Ann (Android Engineer)"; the last name is not
        // shown.
        assertEquals("Ann (Android Engineer)", text(p, R.id.et_linkedin_evp));
        assertEquals("li-7", Constants.user.LinkedInID);
        assertEquals("https://li.example/ann", Constants.user.LinkedIn);
    }

    /**
     * Fills old, new and repeated password, then submits.
     */
    private static void changePassword(Activity c, String old, String pass, String again) {
        type(c, R.id.et_old_pass, old);
        type(c, R.id.et_new_pass, pass);
        type(c, R.id.et_new_pass_again, again);
        click(c, R.id.btn_change_pass);
    }

    // Job 20: settings → change password.
    @Test
    public void changePasswordFromSettings() {
        ann(true);
        SettingsActivity s = fromDrawer(R.id.nav_settings, SettingsActivity.class);
        click(s, R.id.tv_change_password);
        ChangePasswordActivity c = next(s, ChangePasswordActivity.class);
        // The old password must match the stored one, "secret1".
        changePassword(c, "secret1", "newpass1", "newpass1");
        assertEquals("newpass1", read("User/u1/Password", String.class));
        assertEquals(str(R.string.pass_updated_successfully), toast());
        assertTrue(c.isFinishing());

        // Only the saved session is left; splash restores the user, so the next change checks
        // "newpass1".
        Constants.user = new User(); // a new start keeps only the saved session
        splash();
        changePassword(Robolectric.buildActivity(ChangePasswordActivity.class).setup().get(), "newpass1", "newpass2", "newpass2");
        assertEquals("newpass2", read("User/u1/Password", String.class));
    }

    // Rule: the change-password checks.
    @Test
    public void changePasswordChecks() {
        ann(true);
        ChangePasswordActivity c = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        // A wrong old password, a mismatched repeat, and a 5-character new password, each paired
        // with the message at the same index.
        String[][] cases = {{"wrong1", "newpass1", "newpass1"}, {"secret1", "newpass1", "newpass2"}, {"secret1", "short", "short"}};
        int[] message = {R.string.wrongPassold, R.string.pass_dont_match, R.string.error_invalid_password};
        for (int k = 0; k < 3; k++) {
            changePassword(c, cases[k][0], cases[k][1], cases[k][2]);
            // The case's passwords joined by "/" name the failing case in the assertion message.
            assertEquals(String.join("/", cases[k]), str(message[k]), toast());
            assertFalse(c.isFinishing());
        }
        // The screen is reused across all three cases, and none of them changed the stored
        // password.
        assertEquals("secret1", read("User/u1/Password", String.class));
    }

    // Job 22: push message → notification (link / image); new token saved.
    @Test
    public void pushMessageNotifiesAndNewTokenIsSaved() throws Exception {
        MyFirebaseMessagingService s = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Map<String, String> data = new HashMap<>();
        data.put("url", "https://jobs.example/j1");
        // With a notification part, title and text come from it; the data url becomes the tap
        // intent's data, and without an image no big-picture style is used.
        s.onMessageReceived(new RemoteMessage(data, "New job", "Dev at Acme"));
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("New job", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Dev at Acme", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("https://jobs.example/j1", shadowOf(n.contentIntent).getSavedIntent().getDataString());
        assertNotEquals(BIG_PICTURE, n.extras.getString(Notification.EXTRA_TEMPLATE));

        data.clear();
        data.put("title", "Post liked");
        data.put("body", "Bob liked your post");
        data.put("image", png().toURI().toString());
        // Without a notification part, title and text come from the data. The image URI gives a
        // big-picture notification, and with no url a tap opens SplashActivity.
        s.onMessageReceived(new RemoteMessage(data, null, null));
        n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Post liked", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(BIG_PICTURE, n.extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals(SplashActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        s.onNewToken("tok-new");
        assertEquals("tok-new", Constants.getFCMToken(app));
    }

    // Job 23: SendEmail posts the mail.
    @Test
    public void sendEmailServicePostsMail() throws Exception {
        File outbox = mailServer();
        SendEmail.mail(app, "ann@mail.example", "Thank you & good luck = 100%", "Ann Lee");
        // Robolectric records started services without running them, so the test builds SendEmail
        // from the recorded intent and runs it.
        Robolectric.buildIntentService(SendEmail.class, shadowOf(app).getNextStartedService()).create().handleIntent();
        // Sending happens off the main thread; the test waits for exactly one mail file.
        waitFor(() -> outbox(outbox, "mail").size() == 1);
        String mail = outbox(outbox, "mail").get(0);
        // The characters &, = and % in the text must arrive unchanged.
        assertTrue(mail, mail.contains("to: ann@mail.example\nname: Ann Lee\ntext: Thank you & good luck = 100%\n"));
    }
}
