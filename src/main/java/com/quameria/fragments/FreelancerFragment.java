/*
 * List page for freelancer jobs. When ListPageFragment starts, it calls load, which asks
 * FireBaseHelper for jobs of the freelancer list type. The answer later arrives on the event bus
 * as ResultFreelancer and is passed to show.
 */
package com.quameria.fragments;

import com.quameria.custom.JobAdapter;
import com.quameria.eventBusModel.ResultFreelancer;
import com.quameria.server.FireBaseHelper;
import com.quameria.utils.Tags;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Freelancer page: active jobs of category "Freelancer", as a ResultFreelancer event.
 */
public class FreelancerFragment extends ListPageFragment {

    public static FreelancerFragment getInstance() {
        return new FreelancerFragment();
    }

    @Override
    protected void load(FireBaseHelper fireBaseHelper) {
        fireBaseHelper.getJobs(Tags.LIST_FRAGMENT_TYPE_Freelancer);
    }

    /**
     * MAIN thread mode is required because show changes views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ResultFreelancer event) {
        show(event.isSuccess, event.errMsg, event.jobs, new JobAdapter(getContext(), event.jobs));
    }
}
