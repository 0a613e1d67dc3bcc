/*
 * List page for regular jobs. When the fragment starts, load requests jobs of the normal list
 * type. The reply arrives as a ResultJobs event and is shown through a JobAdapter.
 */
package com.quameria.fragments;

import com.quameria.custom.JobAdapter;
import com.quameria.eventBusModel.ResultJobs;
import com.quameria.server.FireBaseHelper;
import com.quameria.utils.Tags;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Jobs page: active jobs of category "Job" in the filtered cities, as a ResultJobs event.
 */
public class JobFragment extends ListPageFragment {

    public static JobFragment getInstance() {
        return new JobFragment();
    }

    @Override
    protected void load(FireBaseHelper fireBaseHelper) {
        fireBaseHelper.getJobs(Tags.LIST_FRAGMENT_TYPE_NORMAL);
    }

    /**
     * MAIN thread mode is required because show changes views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ResultJobs event) {
        show(event.isSuccess, event.errMsg, event.jobs, new JobAdapter(getContext(), event.jobs));
    }
}
