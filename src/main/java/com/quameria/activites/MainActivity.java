/*
 * Hosts the home screen: a navigation drawer whose header shows the signed-in user from
 * Constants.user, a toolbar with job search and a city filter, and a content container that holds
 * TabFragment.getInstance(). onCreate finds the views first. It then sets the window colors, the
 * default fragment and the drawer handling, fills the header, and starts a city request. The
 * filter dialog edits Constants.citiesList in place and turns the selection into
 * Constants.Filter_loc, after which the container's fragment is replaced so the content is
 * rebuilt. Other drawer entries and search submissions start separate activities.
 */
package com.quameria.activites;

import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.quameria.R;
import com.quameria.fragments.TabFragment;
import com.quameria.models.City;
import com.quameria.server.FireBaseHelper;
import com.quameria.utils.Constants;
import com.quameria.utils.ErrorLogger;
import com.quameria.utils.Tags;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

public class MainActivity extends BaseActivity {

    FragmentManager mFragmentManager;
    /**
     * A FragmentTransaction can be committed only once, so every replace in this class begins a
     * fresh transaction and overwrites this field rather than reusing the old one.
     */
    FragmentTransaction mFragmentTransaction;
    DrawerLayout mDrawerLayout;
    NavigationView mNavigationView;
    TextView tv_username;
    TextView tv_email;
    ImageView imageView_dp;

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the header picture on every resume from the current Constants.user.DP_URL, so a
        // picture changed while another screen was in front appears on return.
        Constants.MapImageURLintoIV(getApplicationContext(), Constants.user.DP_URL, imageView_dp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_main);
        // Must run first: BasicSettings and setProfileDetails use the drawer, navigation view and
        // header views looked up here, and those fields are null until then.
        initControls();
        BasicSettings();
        setProfileDetails();
        getData();
    }

    private void getData() {
        // Only starts the city request through a helper bound to this activity; nothing here waits
        // for or reads its result.
        FireBaseHelper fireBaseHelper = new FireBaseHelper(this);
        fireBaseHelper.getCities();
    }

    private void setProfileDetails() {
        // Any failure while filling the header, for example a null Constants.user, is caught so
        // the screen still opens; the error logger runs only when Constants.isDebug is set.
        try {
            tv_username.setText(Constants.user.Name);
            tv_email.setText(Constants.user.Email);
            Constants.MapImageURLintoIV(getApplicationContext(), Constants.user.DP_URL, imageView_dp);
        } catch (Exception ex) {
            if (Constants.isDebug) {
                ErrorLogger.ErrorLog(ex, "setProfileDetails", getLocalClassName(), "Setting Profile in Main Activity");
            }
            ex.printStackTrace();
        }
    }

    private void initControls() {
        // Components
        mDrawerLayout = findViewById(R.id.drawerLayout);
        mNavigationView = findViewById(R.id.navView);
        // Components - Drawer Header
        View navHeader = mNavigationView.getHeaderView(0);
        tv_username = navHeader.findViewById(R.id.tv_username);
        tv_email = navHeader.findViewById(R.id.tv_email);
        imageView_dp = navHeader.findViewById(R.id.imageView_dp);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // The search widget is the action view of the app_bar_search item, so it exists only after
        // the menu is inflated above.
        final SearchView searchView = (SearchView) menu.findItem(R.id.app_bar_search).getActionView();
        searchView.setQueryHint(getString(R.string.enter_job_title));
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        // Returning true from submit marks the query as handled, so the SearchView does not fire
        // its own search intent and only searchJob starts SearchResultActivity; returning false
        // from change leaves typing to the default behavior.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchJob(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    private void searchJob(String query) {
        startActivity(new Intent(this, SearchResultActivity.class).putExtra(Tags.IntentSearchQuery, query));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the filter item is handled here; every other item goes to the superclass.
        if (item.getItemId() == R.id.action_filter) {
            actionFilter();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void actionFilter() {
        // create an alert dialog
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // Snapshot of each city's name and selection taken before the dialog opens, used by Cancel
        // to undo checkbox changes.
        ArrayList<City> oldState = new ArrayList<>();
        // set dialog message
        final String[] citiesNameArray = new String[Constants.citiesList.size()];
        final boolean[] citiesSelectedArray = new boolean[Constants.citiesList.size()];
        for (int i = 0; i < Constants.citiesList.size(); i++) {
            citiesNameArray[i] = Constants.citiesList.get(i).Name;
            citiesSelectedArray[i] = Constants.citiesList.get(i).isSelected;
            City city = new City();
            city.isSelected = citiesSelectedArray[i];
            city.Name = citiesNameArray[i];
            oldState.add(city);
        }

        // setCancelable(false) means Back or a touch outside cannot close the dialog, so it ends
        // only through its three buttons.
        alertDialogBuilder
                .setMultiChoiceItems(citiesNameArray, citiesSelectedArray,
                        new DialogInterface.OnMultiChoiceClickListener() {
                            // when checkbox selected
                            @Override
                            public void onClick(DialogInterface dialog, int which,
                                                boolean isChecked) {
                                // Writes straight into the shared list, so selections take effect
                                // before any button is pressed; only Cancel rolls them back.
                                Constants.citiesList.get(which).isSelected = isChecked;
                            }
                        })
                .setTitle("Location Filter")
                .setCancelable(false)
                .setPositiveButton("Apply", new DialogInterface.OnClickListener() {
                    // Left empty; the Apply behavior is attached to this button after the dialog
                    // is shown, below.
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing here
                    }
                })
                .setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // reset to old state
                        Constants.citiesList.clear();
                        // Replaces every entry with the snapshot copies, undoing the checkbox
                        // changes made while the dialog was open.
                        Constants.citiesList.addAll(oldState);
                    }
                })
                .setNegativeButton("Clear", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // clear filter here
                        clearFilter();
                    }
                });
        // create alert dialog
        final AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        if (!alertDialog.isShowing())
            alertDialog.show();

        // overriding Positive Button work (applyFilter)
        (alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)).setOnClickListener(new View.OnClickListener() {
            // The button is looked up only after show, when AlertDialog has created it; replacing
            // its click listener also stops the automatic dismiss, so the dialog closes only when
            // applyFilter produced a non-empty Filter_loc and stays open with a toast when no city
            // is checked.
            @Override
            public void onClick(View v) {
                applyFilter();
                // if filter is applied dismiss dialog
                if (!Constants.isNullorEmpty(Constants.Filter_loc))
                    alertDialog.dismiss();
            }
        });
    }

    /**
     * Unchecks every city and sets Filter_loc to all city names joined with no separator, e.g.
     * Alpha and Beta give "AlphaBeta"; with an empty city list it stays "". The container fragment
     * is then replaced so the content is rebuilt.
     */
    private void clearFilter() {
        Constants.Filter_loc = "";
        for (int i = 0; i < Constants.citiesList.size(); i++) {
            Constants.citiesList.get(i).isSelected = false;
            Constants.Filter_loc += Constants.citiesList.get(i).Name;
        }
        mFragmentManager = getSupportFragmentManager();
        mFragmentTransaction = mFragmentManager.beginTransaction();
        mFragmentTransaction.replace(R.id.containerView, TabFragment.getInstance()).commit();

        Toast.makeText(getApplicationContext(), getString(R.string.action_clear), Toast.LENGTH_SHORT).show();
    }

    private void BasicSettings() {
        // setStatusBarColor exists from API 21; FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set and
        // FLAG_TRANSLUCENT_STATUS cleared for the color to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryDark));
        }
        // Default fragment
        mFragmentManager = getSupportFragmentManager();
        // Default content shown at start; applyFilter and clearFilter replace it the same way.
        mFragmentTransaction = mFragmentManager.beginTransaction();
        mFragmentTransaction.replace(R.id.containerView, TabFragment.getInstance()).commit();

        // Check menu item selected
        mNavigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                // The drawer is closed before any destination is handled, so it is already shut
                // when the user returns.
                mDrawerLayout.closeDrawers();
                switch (menuItem.getItemId()) {
                    case R.id.nav_applied_jobs:
                        startActivity(new Intent(MainActivity.this, AppliedJobsActivity.class));
                        break;
                    case R.id.nav_profile:
                        Intent i = new Intent(MainActivity.this, ViewEditProfileActivity.class);
                        startActivity(i);
                        break;
                    case R.id.nav_settings: {
                        actionSettings();
                        break;
                    }
                    case R.id.nav_logout:
                        actionLogout();
                        break;
                }


                // Returning false leaves the tapped entry unhighlighted in the drawer.
                return false;
            }
        });

        // Handling Drawer Open close
        Toolbar toolbar =
                findViewById(R.id.toolbar);
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.app_name, R.string.app_name);
        setSupportActionBar(toolbar);
        // Set after the toggle is built, so this listener replaces the one the toggle installs on
        // the toolbar; the drawer closes whenever it is visible at all, including mid-slide, and
        // opens otherwise.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mDrawerLayout.isDrawerVisible(Gravity.LEFT)) {
                    mDrawerLayout.closeDrawer(Gravity.LEFT);
                } else mDrawerLayout.openDrawer(Gravity.LEFT);
            }
        });
        // It will open if clicked on the three line button
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // Brings the toggle icon in line with the drawer's current open or closed state.
        mDrawerToggle.syncState();
    }

    private void actionSettings() {
        Intent i = new Intent(MainActivity.this, SettingsActivity.class);
        startActivity(i);
    }

    private void actionLogout() {
        AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(this);
        mAlertDialog.setTitle(R.string.app_name);
        mAlertDialog.setMessage(R.string.want_to_exit);
        // A null listener lets No just dismiss the dialog.
        mAlertDialog.setNegativeButton(R.string.No, null);
        mAlertDialog.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Constants.LogoutApp(MainActivity.this);
            }
        });
        AlertDialog alertDialog = mAlertDialog.create();
        alertDialog.show();
    }

    /**
     * Joins the names of checked cities with no separator into Filter_loc, e.g. Alpha unchecked
     * with Beta and Gamma checked gives "BetaGamma". An empty result means nothing is checked:
     * only a toast is shown, the content is left alone, and the Apply handler keeps the dialog
     * open.
     */
    private void applyFilter() {
        Constants.Filter_loc = "";
        for (int i = 0; i < Constants.citiesList.size(); i++) {
            if (Constants.citiesList.get(i).isSelected)
                Constants.Filter_loc += Constants.citiesList.get(i).Name;
        }

        if (Constants.isNullorEmpty(Constants.Filter_loc)) {
            // show one toast msg to select something
            Toast.makeText(getApplicationContext(), getString(R.string.filter_atleast1), Toast.LENGTH_SHORT).show();
        } else {
            mFragmentManager = getSupportFragmentManager();
            mFragmentTransaction = mFragmentManager.beginTransaction();
            mFragmentTransaction.replace(R.id.containerView, TabFragment.getInstance()).commit();
            Toast.makeText(getApplicationContext(), getString(R.string.filter_applied), Toast.LENGTH_SHORT).show();
        }
    }

    private void actionExit() {
        // finishAffinity closes this activity and those below it in the task that share its
        // affinity.
        finishAffinity();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including a return from another activity, not only at creation.
        RestartIfNotValid();
    }

    @Override
    public void onBackPressed() {
        // When the drawer is closed, Back never finishes the activity directly: it shows a long
        // snackbar whose Exit action calls actionExit, with the text recolored white through the
        // snackbar's snackbar_text view.
        DrawerLayout drawer = findViewById(R.id.drawerLayout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            Snackbar snack = Snackbar.make(findViewById(R.id.drawerLayout), R.string.press_again_to_exit, Snackbar.LENGTH_LONG);
            View view = snack.getView();
            TextView tv = view.findViewById(R.id.snackbar_text);
            tv.setTextColor(Color.WHITE);
            snack.setAction(R.string.exit, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    actionExit();
                }
            });
            snack.show();
        }
    }
}
