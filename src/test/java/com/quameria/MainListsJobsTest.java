/*
 * Robolectric tests of the main screen, its home, jobs and freelancer lists, the city filter
 * dialog, search and log out. Most tests seed data with put, build MainActivity for signed-in user
 * u1 through main, and read the rows back. Each list is found in a fixed order: tabs finds the
 * TabFragment in the container, list picks one page among its child fragments and lays out that
 * page's ListView, and rows reads one text view from each laid-out row. The static fields of
 * Constants (Filter_loc, citiesList, user) are shared by the activity and the tests, and are read
 * between steps or set before a screen is built.
 */
package com.quameria;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quameria.activites.MainActivity;
import com.quameria.activites.SearchResultActivity;
import com.quameria.fragments.FreelancerFragment;
import com.quameria.fragments.HomeFragment;
import com.quameria.fragments.JobFragment;
import com.quameria.fragments.TabFragment;
import com.quameria.models.Job;
import com.quameria.models.Notification;
import com.quameria.models.User;
import com.quameria.models.UserPost;
import com.quameria.utils.Constants;
import com.quameria.utils.Tags;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 8-13 and 21: the main screen, its three lists, the city filter, search and log out. */
public class MainListsJobsTest extends AppTestBase {
    /**
     * Set by main to the user that signedIn returns.
     */
    private User me;

    /**
     * Signs u1 in before the activity is built, so the screen starts with a session; setup()
     * drives create, start and resume, and idle() runs before the controller is returned.
     */
    private ActivityController<MainActivity> main() {
        me = signedIn(user("u1", "Asha Rao", "asha@mail.example", "secret1", true));
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return c;
    }

    /**
     * Builds a post by u9 "Ravi"; each liker becomes a key in likedBy with value "1", so likers
     * "u1", "u7" give the row "2 likes", and a repeated liker is kept only once.
     */
    private static UserPost post(long postedOn, long lastUpdated, String text, String... likers) {
        UserPost p = new UserPost();
        p.post = text;
        p.postedBy = "u9";
        p.postedByName = "Ravi";
        p.postedOn = postedOn;
        p.lastUpdated = lastUpdated;
        for (String u : likers) p.likedBy.put(u, "1");
        return p;
    }

    private static TabFragment tabs(MainActivity a) {
        // The fragment in containerView is cast to TabFragment; any other fragment there throws
        // ClassCastException.
        return (TabFragment) a.getSupportFragmentManager().findFragmentById(R.id.containerView);
    }

    /** The list view of one page of the tabs, laid out so that its rows exist. */
    private static ListView list(MainActivity a, Class<? extends Fragment> page) {
        // The pages are child fragments of the tab fragment and the first instance of the asked
        // class wins; with none, the AssertionError names the missing page.
        for (Fragment f : tabs(a).getChildFragmentManager().getFragments()) {
            if (page.isInstance(f)) return laidOut((ListView) f.getView().findViewById(R.id.my_list));
        }
        throw new AssertionError("no page " + page.getSimpleName());
    }

    /**
     * A ListView creates row views only when measured and laid out, so without this
     * getChildCount() stays 0 and rows sees nothing; 480 by 4000 pixels leaves room for every row
     * these tests seed.
     */
    private static ListView laidOut(ListView l) {
        l.measure(makeMeasureSpec(480, EXACTLY), makeMeasureSpec(4000, EXACTLY));
        l.layout(0, 0, 480, 4000);
        return l;
    }

    /** The text of view id in each row (none when the list is hidden). */
    private static List<String> rows(ListView l, int id) {
        List<String> out = new ArrayList<>();
        // A hidden list or one with no adapter gives an empty result, so the "no results" cases
        // compare equal to Collections.emptyList(); the view with the given id in each row must be
        // a TextView.
        if (l.getVisibility() != View.VISIBLE || l.getAdapter() == null) return out;
        for (int i = 0; i < l.getChildCount(); i++) out.add(((TextView) l.getChildAt(i).findViewById(id)).getText().toString());
        return out;
    }

    /**
     * Clicks the toolbar's filter item through the shadow, idles, and takes the latest dialog
     * Robolectric saw, expecting it to be the filter AlertDialog.
     */
    private static AlertDialog openFilter(MainActivity a) {
        shadowOf(a).clickMenuItem(R.id.action_filter);
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Lays out the dialog's own list first so the row exists, then clicks it, with the position
     * also used as the item id; the tests expect this to tick that city.
     */
    private static void check(AlertDialog d, int position) {
        ListView l = laidOut(d.getListView());
        l.performItemClick(l.getChildAt(position), position, position);
    }

    /**
     * Covers the drawer header (name, email and a picture that Picasso loads from an app
     * resource), the three tab titles, and back presses: with the drawer open no snackbar appears,
     * with it closed a "press again" snackbar appears whose action finishes the activity.
     */
    @Test
    public void mainScreenShowsDrawerTabsAndExitSnackbar() throws Exception {
        put("Cities", Arrays.asList("Pune", "Mumbai"));
        User u = user("u1", "Asha Rao", "asha@mail.example", "secret1", true);
        u.DP_URL = "android.resource://com.quameria/drawable/ic_launcher";
        signedIn(u);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        View header = ((NavigationView) a.findViewById(R.id.navView)).getHeaderView(0);
        assertEquals("Asha Rao", text(header, R.id.tv_username));
        assertEquals("asha@mail.example", text(header, R.id.tv_email));
        final ImageView dp = header.findViewById(R.id.imageView_dp);
        // Picasso hands results over in batches after a delay on the (fake) clock: move it on.
        waitFor(() -> {
            // Each poll moves the main looper on by 50 ms; the wait ends once the image view holds
            // a drawable whose class is named PicassoDrawable.
            shadowOf(a.getMainLooper()).idleFor(Duration.ofMillis(50));
            return dp.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
        });
        // The seeded "Cities" list is loaded into Constants.citiesList in stored order, so index 1
        // is "Mumbai".
        assertEquals("Mumbai", Constants.citiesList.get(1).Name);

        TabFragment t = tabs(a);
        String[] titles = {app.getString(R.string.title_home), app.getString(R.string.title_jobs), app.getString(R.string.title_freelancer)};
        assertEquals(3, t.tabLayout.getTabCount());
        for (int i = 0; i < 3; i++) assertEquals(titles[i], t.tabLayout.getTabAt(i).getText().toString());

        DrawerLayout drawer = a.findViewById(R.id.drawerLayout);
        // Opened without animation so the state changes at once; the first back press then only
        // closes the drawer, which is why no snackbar view exists yet.
        drawer.openDrawer(GravityCompat.START, false);
        a.onBackPressed();
        idle();
        assertNull(a.findViewById(R.id.snackbar_text));
        drawer.closeDrawer(GravityCompat.START, false);
        a.onBackPressed();
        idle();
        assertEquals(app.getString(R.string.press_again_to_exit), text(a.getWindow().getDecorView(), R.id.snackbar_text));
        TextView exit = a.findViewById(R.id.snackbar_action);
        assertEquals(app.getString(R.string.exit), exit.getText().toString());
        exit.performClick();
        assertTrue(a.isFinishing());
    }

    /**
     * A seeded post shows with "0 likes"; a like tap raises the count to "1 likes" and writes u1
     * under likedBy, and share starts ACTION_SEND whose text is the post, a dot, a newline and
     * Constants.share_msg_ending.
     */
    @Test
    public void homeFeedShowsPostsLikeIsSavedAndShareSendsText() {
        put("POSTS/1000", post(1000, 1000, "Hiring in Pune"));
        MainActivity a = main().get();
        ListView l = list(a, HomeFragment.class);
        assertEquals(Arrays.asList("Hiring in Pune"), rows(l, R.id.tv_sk_post));
        View row = l.getChildAt(0);
        assertEquals("Ravi", text(row, R.id.tv_sk_name));
        assertEquals("0 likes", text(row, R.id.tv_sk_likes_count));

        row.findViewById(R.id.fl_like).performClick();
        idle();
        assertEquals("1 likes", text(row, R.id.tv_sk_likes_count));
        assertTrue(read("POSTS/1000/likedBy", Map.class).containsKey("u1"));

        row.findViewById(R.id.ll_share).performClick();
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Hiring in Pune.\n" + Constants.share_msg_ending, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void jobsListTapOpensJobAndMarksItViewed() {
        put("JOBS/j1", job("j1", "Android Developer", "Job", "Pune", "A", 1000L));
        MainActivity a = main().get();
        // Selecting tab 1 must move the view pager to page 1, which is checked before the jobs
        // page is read.
        tabs(a).tabLayout.getTabAt(1).select();
        idle();
        assertEquals(1, tabs(a).viewPager.getCurrentItem());
        ListView l = list(a, JobFragment.class);
        assertEquals(Arrays.asList("Android Developer"), rows(l, R.id.et_job_title));
        assertEquals("Acme", text(l.getChildAt(0), R.id.tv_job_company));

        // Tapping the row starts ViewJobActivity with the Job serialized under Tags.IntentJob, and
        // writes an entry for u1 under the job's ViewedBy.
        l.getChildAt(0).performClick();
        idle();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals("com.quameria.activites.ViewJobActivity", next.getComponent().getClassName());
        assertEquals("j1", ((Job) next.getSerializableExtra(Tags.IntentJob)).JobID);
        assertNotNull(read("JOBS/j1/ViewedBy/u1", String.class));
    }

    @Test
    public void freelanceListShowsFreelanceGigs() {
        // Only the "Freelancer" category reaches the freelancer page; j1, a "Job", is left out.
        put("JOBS/f1", job("f1", "Logo design", "Freelancer", "Pune", "A", 1000L));
        put("JOBS/j1", job("j1", "Android Developer", "Job", "Pune", "A", 2000L));
        MainActivity a = main().get();
        tabs(a).tabLayout.getTabAt(2).select();
        idle();
        assertEquals(Arrays.asList("Logo design"), rows(list(a, FreelancerFragment.class), R.id.et_job_title));
    }

    @Test
    public void cityFilterChosenAndAppliedReloadsTheLists() {
        put("Cities", Arrays.asList("Pune", "Mumbai"));
        put("JOBS/j1", job("j1", "Pune job", "Job", "Pune", "A", 1000L));
        put("JOBS/j2", job("j2", "Mumbai job", "Job", "Mumbai", "A", 2000L));
        MainActivity a = main().get();
        AlertDialog d = openFilter(a);
        ListView cities = laidOut(d.getListView());
        assertEquals("Mumbai", ((TextView) cities.getChildAt(1)).getText().toString());
        check(d, 0);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Pune", Constants.Filter_loc);
        assertFalse(d.isShowing());
        assertEquals(app.getString(R.string.filter_applied), toast());
        assertEquals(Arrays.asList("Pune job"), rows(list(a, JobFragment.class), R.id.et_job_title));
    }

    @Test
    public void cityFilterNeedsOneCityCancelRestoresAndClearShowsAll() {
        put("Cities", Arrays.asList("Pune", "Mumbai"));
        put("JOBS/j1", job("j1", "Pune job", "Job", "Pune", "A", 1000L));
        put("JOBS/j2", job("j2", "Mumbai job", "Job", "Mumbai", "A", 2000L));
        MainActivity a = main().get();
        // Apply with no city: a hint, and the dialog stays.
        AlertDialog d = openFilter(a);
        // With no city ticked the positive button only toasts filter_atleast1 and the dialog stays
        // open; ticking Mumbai and applying then sets Filter_loc to "Mumbai".
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(app.getString(R.string.filter_atleast1), toast());
        assertTrue(d.isShowing());
        check(d, 1);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Mumbai", Constants.Filter_loc);
        // Cancel puts back the choice the dialog opened with.
        d = openFilter(a);
        // Mumbai is ticked from the last apply; ticking Pune and clicking Mumbai's row leaves Pune
        // ticked, and the neutral button must bring back Pune off and Mumbai on, leaving the list
        // at the Mumbai job.
        check(d, 0);
        check(d, 1);
        assertTrue(Constants.citiesList.get(0).isSelected);
        d.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertFalse(d.isShowing());
        assertFalse(Constants.citiesList.get(0).isSelected);
        assertTrue(Constants.citiesList.get(1).isSelected);
        assertEquals(Arrays.asList("Mumbai job"), rows(list(a, JobFragment.class), R.id.et_job_title));
        // Clear unselects all and lists every city's jobs again.
        d = openFilter(a);
        // The negative button toasts action_clear, unticks every city and shows both jobs, newest
        // first: Mumbai (2000) before Pune (1000).
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(app.getString(R.string.action_clear), toast());
        assertFalse(Constants.citiesList.get(1).isSelected);
        assertEquals(Arrays.asList("Mumbai job", "Pune job"), rows(list(a, JobFragment.class), R.id.et_job_title));
    }

    @Test
    public void searchFromMainMenuShowsMatchingJobs() {
        put("JOBS/j1", job("j1", "Android Developer", "Job", "Pune", "A", 1000L));
        put("JOBS/j2", job("j2", "Accountant", "Job", "Pune", "A", 2000L));
        MainActivity a = main().get();
        MenuItem item = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.app_bar_search);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery("android", true);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals("android", next.getStringExtra(Tags.IntentSearchQuery));
        SearchResultActivity s = Robolectric.buildActivity(SearchResultActivity.class, next).setup().get();
        idle();
        assertEquals("android", s.getTitle().toString());
        assertEquals(Arrays.asList("Android Developer"), rows(laidOut((ListView) s.findViewById(R.id.my_list)), R.id.et_job_title));
    }

    @Test
    public void logoutAsksThenClearsSessionAndGoesToSplash() {
        MainActivity a = main().get();
        ((DrawerLayout) a.findViewById(R.id.drawerLayout)).openDrawer(GravityCompat.START, false);
        NavigationView nav = a.findViewById(R.id.navView);
        nav.getMenu().performIdentifierAction(R.id.nav_logout, 0);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.want_to_exit), text(d.getWindow().getDecorView(), android.R.id.message));
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(d.isShowing());
        assertFalse(a.isFinishing());
        assertEquals("u1", Constants.getSavedUserDetails(app));

        nav.getMenu().performIdentifierAction(R.id.nav_logout, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(a.isFinishing());
        assertEquals("SplashActivity", started(a));
        assertEquals("", Constants.getSavedUserDetails(app));
        assertEquals("", Constants.user.userId);
    }

    @Test
    public void jobListsKeepOnlyActiveJobsOfTheirCategoryInFilteredCities() {
        put("JOBS/j1", job("j1", "Pune job", "Job", "Pune", "A", 1000L));
        put("JOBS/j2", job("j2", "Mumbai job", "Job", "mumbai", "A", 2000L));
        put("JOBS/j3", job("j3", "Delhi job", "Job", "Delhi", "A", 3000L));
        put("JOBS/j4", job("j4", "Pending job", "Job", "Pune", "P", 4000L));
        put("JOBS/j5", job("j5", "Pune gig", "Freelancer", "Pune", "A", 5000L));
        Object[][] cases = {
                {"ALL", Arrays.asList("Delhi job", "Mumbai job", "Pune job")},
                {"", Arrays.asList("Delhi job", "Mumbai job", "Pune job")},
                {"PuneMumbai", Arrays.asList("Mumbai job", "Pune job")},
                {"Delhi", Arrays.asList("Delhi job")},
                {"Goa", Collections.emptyList()},
        };
        for (Object[] c : cases) {
            // Filter_loc is static and set before main, so the new activity loads its lists with
            // that filter.
            Constants.Filter_loc = (String) c[0];
            ActivityController<MainActivity> m = main();
            ListView l = list(m.get(), JobFragment.class);
            assertEquals("filter " + c[0], c[1], rows(l, R.id.et_job_title));
            if (((List<?>) c[1]).isEmpty()) {
                // The message view sits beside the list, so it is found through the list's parent
                // view.
                View page = (View) l.getParent();
                assertEquals(View.VISIBLE, page.findViewById(R.id.tv_msg).getVisibility());
                assertEquals("No Results Found", text(page, R.id.tv_msg));
            }
            // Each case's activity is torn down before the next case builds its own.
            m.pause().stop().destroy();
        }
    }

    @Test
    public void searchMatchesTitlePartsInAnyCaseOfActiveJobsOnly() {
        put("JOBS/j1", job("j1", "Senior Android Developer", "Job", "Pune", "A", 1000L));
        put("JOBS/j2", job("j2", "android tester", "Freelancer", "Goa", "A", 2000L));
        put("JOBS/j3", job("j3", "Android Lead", "Job", "Pune", "P", 3000L));
        put("JOBS/j4", job("j4", "Accountant", "Job", "Pune", "A", 4000L));
        // Signed in once up front because this test builds only the search screen, never main.
        signedIn(user("u1", "Asha Rao", "asha@mail.example", "secret1", true));
        Object[][] cases = {
                {"ANDROID", Arrays.asList("Senior Android Developer", "android tester")},
                {"tester", Arrays.asList("android tester")},
                {"lead", Collections.emptyList()},
        };
        for (Object[] c : cases) {
            // Each query opens a fresh search screen from its own intent, which is destroyed at
            // the end of the loop.
            Intent i = new Intent(app, SearchResultActivity.class).putExtra(Tags.IntentSearchQuery, (String) c[0]);
            ActivityController<SearchResultActivity> s = Robolectric.buildActivity(SearchResultActivity.class, i).setup();
            idle();
            ListView l = laidOut((ListView) s.get().findViewById(R.id.my_list));
            assertEquals("query " + c[0], c[1], rows(l, R.id.et_job_title));
            if (((List<?>) c[1]).isEmpty()) assertEquals(View.VISIBLE, s.get().findViewById(R.id.tv_msg).getVisibility());
            s.pause().stop().destroy();
        }
    }

    @Test
    public void likeTapTogglesTheUsersLikeAndCount() {
        put("POSTS/1000", post(1000, 1000, "Hiring in Pune", "u1", "u7"));
        MainActivity a = main().get();
        View row = list(a, HomeFragment.class).getChildAt(0);
        assertEquals("2 likes", text(row, R.id.tv_sk_likes_count));
        row.findViewById(R.id.fl_like).performClick();
        idle();
        assertEquals("1 likes", text(row, R.id.tv_sk_likes_count));
        assertEquals(Collections.singleton("u7"), read("POSTS/1000/likedBy", Map.class).keySet());
        row.findViewById(R.id.fl_like).performClick();
        idle();
        assertEquals("2 likes", text(row, R.id.tv_sk_likes_count));
        assertEquals(2, read("POSTS/1000/likedBy", Map.class).size());
    }

    @Test
    public void jobsPostsAndNotificationsComeNewestFirst() {
        put("JOBS/j1", job("j1", "Middle", "Job", "Pune", "A", 2000L));
        put("JOBS/j2", job("j2", "Newest", "Job", "Pune", "A", 3000L));
        put("JOBS/j3", job("j3", "Oldest", "Job", "Pune", "A", 1000L));
        put("POSTS/1000", post(1000, 5000, "Edited last"));
        put("POSTS/2000", post(2000, 2000, "Untouched"));
        put("POSTS/3000", post(3000, 3000, "Edited once"));
        MainActivity a = main().get();
        assertEquals(Arrays.asList("Newest", "Middle", "Oldest"), rows(list(a, JobFragment.class), R.id.et_job_title));
        assertEquals(Arrays.asList("Edited last", "Edited once", "Untouched"), rows(list(a, HomeFragment.class), R.id.tv_sk_post));

        List<Notification> ns = new ArrayList<>();
        for (long t : new long[]{2000, 3000, 1000}) {
            Notification n = new Notification();
            n.lastUpdated = t;
            ns.add(n);
        }
        Collections.sort(ns);
        assertEquals(Arrays.asList(3000L, 2000L, 1000L), Arrays.asList(ns.get(0).lastUpdated, ns.get(1).lastUpdated, ns.get(2).lastUpdated));
    }
}
