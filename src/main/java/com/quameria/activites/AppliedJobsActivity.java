/*
 * Shows the jobs the saved user has applied to and keeps that list current from a Firebase
 * database reference. onCreate lays out the screen, binds the views and builds a FireBaseHelper,
 * then setJobs attaches a value listener to the reference that syncJob returns. On each data
 * change a shared list is rebuilt by filtering every job on its AppliedBy map, and the screen
 * switches between the list and an empty-state message. Tapping a row passes that job's JobID to
 * getJobDetails. The listener is kept in a field so onDestroy can detach it.
 */
package com.quameria.activites;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.quameria.R;
import com.quameria.custom.JobAppliedAdapter;
import com.quameria.models.Job;
import com.quameria.server.FireBaseHelper;
import com.quameria.utils.Constants;
import com.quameria.utils.ErrorLogger;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

public class AppliedJobsActivity extends AppCompatActivity {

    private TextView tv_msg;
    private ListView my_list;
    private ProgressBar progressBar;
    private FireBaseHelper fireBaseHelper;
    /**
     * Set only when syncJob returned a reference; onDestroy checks it before removing the
     * listener.
     */
    private ValueEventListener jobsListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.fragment_list_layout);
        // Must run before setJobs, which uses my_list, tv_msg, progressBar and fireBaseHelper.
        initViews();

        try {

            // getSupportActionBar returns null when the theme has no action bar; the resulting
            // exception is caught so the screen still loads.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        } catch (Exception ex) {
            if (Constants.isDebug) ErrorLogger.ErrorLog(ex, "onCreate", getLocalClassName(), "InitViews of MyListActivity");
            ex.printStackTrace();
        }

        setJobs();


    }


    private void initViews()
    {
        progressBar = findViewById(R.id.progressBar);
        tv_msg = findViewById(R.id.tv_msg);
        my_list = findViewById(R.id.my_list);


        // One helper serves the row click handler, the sync in setJobs and the cleanup in
        // onDestroy.
        fireBaseHelper = new FireBaseHelper(this);


    }


    public void setJobs() {

        try {

            // The click listener reads the same list that each data change refills, so a tapped
            // position indexes the jobs the current adapter was built from.
            final ArrayList<Job> jobArrayList = new ArrayList<>();
            my_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    fireBaseHelper.getJobDetails(jobArrayList.get(position).JobID);
                }
            });
            DatabaseReference userJob = fireBaseHelper.syncJob();
            if (userJob != null) {
                jobsListener = userJob.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(final DataSnapshot dataSnapshot)
                    {

                        // Cleared first because a value listener fires once with the initial data
                        // and again on every later change; without this, jobs would pile up as
                        // duplicates.
                        jobArrayList.clear();
                        // Keep only the jobs the saved user has applied to
                        for (DataSnapshot postSnapshot : dataSnapshot.getChildren())
                        {
                            Job job = postSnapshot.getValue(Job.class);
                            // AppliedBy is keyed by user identifiers, so a job is kept only when
                            // the saved user's key is present; for example, a snapshot of three
                            // jobs with this key in one of them leaves a list of size one.
                            if (job.AppliedBy.containsKey(Constants.getSavedUserDetails(AppliedJobsActivity.this)))
                            {
                                jobArrayList.add(job);
                            }
                        }


                        progressBar.setVisibility(View.GONE);
                        // The text is set on every update but becomes visible only in the empty
                        // branch below.
                        tv_msg.setText(R.string.no_applied_job);

                        if (jobArrayList.size() == 0) {
                            tv_msg.setVisibility(View.VISIBLE);
                            my_list.setVisibility(View.GONE);

                        } else {

                            // A new adapter is built on each change and wraps the same list object
                            // that the click listener reads.
                            JobAppliedAdapter jobAppliedAdapter = new JobAppliedAdapter(AppliedJobsActivity.this, jobArrayList);
                            my_list.setVisibility(View.VISIBLE);
                            tv_msg.setVisibility(View.GONE);
                            my_list.setAdapter(jobAppliedAdapter);

                        }


                    }


                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                        // getClass here is the anonymous listener class, so getEnclosingMethod
                        // gives setJobs as the logged method name.
                        ErrorLogger.ErrorLog(null, getClass().getEnclosingMethod().getName(), getLocalClassName(), "syncJob: onCancelled: Error while sync Jobs. Message:" + databaseError.getMessage());
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(AppliedJobsActivity.this, getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();

                    }
                });
            } else {

                // No listener is registered on this path, so jobsListener stays null and onDestroy
                // skips the removal.
                Toast.makeText(AppliedJobsActivity.this, getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
            }

        } catch (Exception ex) {

            // The error is logged only when Constants.isDebug is set; the stack trace is printed
            // in every case.
            if (Constants.isDebug)
                ErrorLogger.ErrorLog(ex, "setJobs", getLocalClassName(), "setJobFreelancerUpdates: Error in filling array adapter");
            ex.printStackTrace();
        }


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // syncJob is called again to get a reference to remove from, and removal matches on the
        // stored listener instance.
        if (jobsListener != null)
            fireBaseHelper.syncJob().removeEventListener(jobsListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action-bar up arrow acts like the back button; returning false for other items
            // leaves them to default handling.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return false;
        }
    }

}
