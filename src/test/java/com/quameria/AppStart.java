/*
 * Runs the app from its real launcher and prints what appears. It starts the local mail/push
 * server and routes the app's traffic through it. It looks up the launcher activity through the
 * package manager and builds it through setup. It then advances the main looper by
 * Constants.SplashTime so that delayed splash work runs. Finally it prints every visible non-empty
 * TextView in tree order and the first activity that was started next. It asserts nothing; the
 * output is meant to be read.
 */
package com.quameria;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quameria.utils.Constants;

import localserver.MailPushServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric (the host here) at the manifest's launcher activity, with the
 * stand-ins of stubs/ and the local mail/push server running, and prints what the first screen shows.
 * Run: mvn test -Dtest=AppStart [-Dfirebase.database.file=data.json]
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, which is read back with getPort.
        MailPushServer server = MailPushServer.start(0);
        MailPushServer.useAsProxy(server.getPort());
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class name comes from the manifest's launch intent, so the run follows whichever
        // activity the manifest marks as launcher.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // idleFor runs tasks posted with delays up to SplashTime, the same delay that
        // SplashActivity waits before it moves on.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(Constants.SplashTime));
        System.out.println("== " + launcher.getSimpleName() + " shows:");
        print(activity.getWindow().getDecorView());
        // Only the first started intent is read; any later ones stay unreported.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) System.out.println("== and goes on to " + next.getComponent().getShortClassName());
        server.stop();
    }

    private static void print(View v) {
        // isShown is false when the view or any ancestor is hidden, so a hidden subtree is skipped
        // as a whole.
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  [" + v.getClass().getSimpleName() + "] " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
        }
    }
}
