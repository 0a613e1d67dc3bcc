/*
 * Shows how far the signed-in user's application for one job has progressed, using the Job passed
 * in the launching Intent. onCreate inflates the same row layout the applied-jobs list uses.
 * initView looks up its three views and setData fills them, so initView must run first. The action
 * bar up arrow closes the screen through onOptionsItemSelected.
 */
package com.quameria.activites;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.quameria.R;
import com.quameria.models.Job;
import com.quameria.utils.Constants;
import com.quameria.utils.ErrorLogger;
import com.quameria.utils.Tags;

import io.fabric.sdk.android.Fabric;

public class ViewJobStatusActivity extends AppCompatActivity {

    private TextView title;
    private TextView progress_title;
    private CircularProgressBar circularProgressBar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.custom_applied_jobs);

        initView();
        setData();

        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }catch (Exception e) {
            if (Constants.isDebug) {
                ErrorLogger.ErrorLog(e, "onCreate",
                        getLocalClassName(), "Action Bar in ViewJobStatus");
            }
            e.printStackTrace();
        }
    }

    private void setData() {


        // A missing extra makes the reads below throw, and setData has no catch, so onCreate fails
        // with it.
        Job job = (Job) getIntent().getSerializableExtra(Tags.IntentJob);

        title.setText(job.JobTitle+"/"+job.CompanyName);

        // Stages are checked from furthest to earliest, so a user key present in both
        // Profile_shortlisted and Profile_Viewed shows as shortlisted at 100. Viewed alone gives
        // 66, and neither gives the applied stage at 33.
        if (job.Profile_shortlisted.containsKey(Constants.getSavedUserDetails(getApplicationContext()))) {
            progress_title.setText(getString(R.string.profile_shortlist));
            circularProgressBar.setProgress(100);
        } else if (job.Profile_Viewed.containsKey(Constants.getSavedUserDetails(getApplicationContext()))) {
            progress_title.setText(getString(R.string.profile_viewed));
            circularProgressBar.setProgress(66);
        }
        else{
            progress_title.setText(getString(R.string.job_applied));
            circularProgressBar.setProgress(33);
        }
    }

    private void initView() {

        title = findViewById(R.id.tv_applied_title);
        progress_title = findViewById(R.id.tv_applied_progress);
        circularProgressBar = findViewById(R.id.circularProgressBar);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Unknown items return false so the system can handle them.
        boolean result = true;

        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                break;
            default:
                result = false;
                break;
        }
        return result;

    }


}
