/*
 * Shows the jobs that match a search query passed in the launching Intent. onCreate reads the
 * query into title and builds the Firebase helper. Each onStart registers for EventBus events and
 * asks the helper for matching jobs. The answer arrives as a ResultJobs event on the main thread,
 * which hides the progress bar and either shows the "No Results Found" message or fills the list
 * through a JobAdapter.
 */
package com.quameria.activites;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quameria.R;
import com.quameria.custom.JobAdapter;
import com.quameria.eventBusModel.ResultJobs;
import com.quameria.server.FireBaseHelper;
import com.quameria.utils.Constants;
import com.quameria.utils.ErrorLogger;
import com.quameria.utils.Tags;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchResultActivity extends BaseActivity {
    private ListView my_list;
    private TextView tv_msg;
    private ProgressBar progressBar;
    private FireBaseHelper fb;
    private String title = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_list_layout);
        initControls();
        setBackButton();
    }

    private void initControls() {
        progressBar = findViewById(R.id.progressBar);
        tv_msg = findViewById(R.id.tv_msg);
        my_list = findViewById(R.id.my_list);
        fb = new FireBaseHelper(this);
        // The query serves as the screen title and as the search term that getData sends later.
        title = getIntent().getStringExtra(Tags.IntentSearchQuery);
        setTitle(title);
    }

    private void setBackButton() {
        try {
            // getSupportActionBar can return null when the theme has no action bar; the
            // NullPointerException is caught below, so the screen still opens, just without the up
            // arrow.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception ex) {
            if (Constants.isDebug) {
                ErrorLogger.ErrorLog(ex, "setBackButton",
                        getLocalClassName(), "Action Bar in ViewJobActivity");
            }
            ex.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // EventBus throws if the same subscriber registers twice, so registration is guarded here.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The search reruns on every onStart, so coming back to this screen fetches fresh results.
        getData();
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ResultJobs event) {
        progressBar.setVisibility(View.GONE);
        // The text is set before the branch but is only shown when the list comes back empty.
        tv_msg.setText("No Results Found");

        if (event.jobs.size() == 0) {
            tv_msg.setVisibility(View.VISIBLE);
            my_list.setVisibility(View.GONE);
        } else {
            JobAdapter jobAdapter = new JobAdapter(this, event.jobs);

            my_list.setVisibility(View.VISIBLE);
            tv_msg.setVisibility(View.GONE);
            my_list.setAdapter(jobAdapter);
        }
    }

    public void getData() {
        fb.getSearchedJobs(title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // home is the up arrow enabled in setBackButton; other items return false so the
                // framework can handle them.
                onBackPressed();
                break;
            default:
                result = false;
                break;
        }
        return result;
    }
}
