package com.quameria;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.quameria.activites.SplashActivity;
import com.quameria.models.Job;
import com.quameria.models.User;
import com.quameria.utils.Constants;
import com.quameria.utils.Tags;

import localserver.MailPushServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** What every test shares: a cleared back end and user, and small ways to write, read and wait. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    private static MailPushServer server;
    protected Application app;

    @Before
    public void resetApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Screens of earlier tests stay registered on the default bus: each test gets a new one.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        FirebaseDatabase.getInstance().getReference().setValue(null);
        idle();
        Constants.user = new User();
        Constants.isDebug = false;
        Constants.Filter_loc = "ALL";
        Constants.citiesList.clear();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds: for work on other threads (AsyncTask, the mail server). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }

    /** The launcher screen, run past its splash time. */
    protected static ActivityController<SplashActivity> splash() {
        ActivityController<SplashActivity> s = Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Constants.SplashTime));
        return s;
    }

    /** The error logging of a debug build; the node names stay those Tags was loaded with. */
    protected static void debugLogging() {
        assertEquals("User", Tags.FireBaseUserNode);
        Constants.isDebug = true;
    }

    protected static void put(String path, Object value) {
        FirebaseDatabase.getInstance().getReference().child(path).setValue(value);
    }

    @SuppressWarnings("unchecked")
    protected static <T> T read(String path, final Class<T> type) {
        final Object[] out = new Object[1];
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                out[0] = snapshot.exists() ? snapshot.getValue(type) : null;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return (T) out[0];
    }

    protected static User user(String id, String name, String email, String password, boolean verified) {
        User u = new User();
        u.userId = id;
        u.Name = name;
        u.Email = email;
        u.Password = password;
        u.isEmailVerified = verified;
        return u;
    }

    /** A stored user with the saved session a sign-in leaves behind. */
    protected User signedIn(User u) {
        put("User/" + u.userId, u);
        Constants.user = u;
        Constants.saveUserDetails(app, u.userId);
        Constants.saveUserObject(app, new Gson().toJson(u));
        return u;
    }

    protected static Job job(String id, String title, String category, String location, String active, long time) {
        Job j = new Job();
        j.JobID = id;
        j.JobTitle = title;
        j.CompanyName = "Acme";
        j.Category = category;
        j.Location = location;
        j.Active = active;
        j.Time = time;
        return j;
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** The short class name of the activity that a started next, or null. */
    protected static String started(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getShortClassName().replace(".activites.", "");
    }

    /** Points the app at the local mail/push server, with an empty outbox. */
    protected static File mailServer() throws Exception {
        if (server == null) server = MailPushServer.start(0);
        MailPushServer.useAsProxy(server.getPort());
        File outbox = new File(System.getProperty("stub.outbox.dir", "target/outbox"));
        File[] old = outbox.listFiles();
        if (old != null) for (File f : old) f.delete();
        return outbox;
    }

    /** The texts of the outbox files of one kind (otp, mail, push), oldest first. */
    protected static List<String> outbox(File dir, String kind) throws Exception {
        List<String> texts = new ArrayList<>();
        File[] files = dir.listFiles();
        if (files == null) return texts;
        Arrays.sort(files);
        for (File f : files) {
            if (f.getName().endsWith("-" + kind + ".txt")) texts.add(new String(Files.readAllBytes(f.toPath()), "UTF-8"));
        }
        return texts;
    }
}
