/*
 * Feed page. When the fragment starts, load asks FireBaseHelper for the posts. The answer arrives
 * on the event bus as ResultPost and is shown through a PostAdapter.
 */
package com.quameria.fragments;

import com.quameria.custom.PostAdapter;
import com.quameria.eventBusModel.ResultPost;
import com.quameria.server.FireBaseHelper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Home page: the feed of posts, as a ResultPost event.
 */
public class HomeFragment extends ListPageFragment {

    public static HomeFragment getInstance() {
        return new HomeFragment();
    }

    @Override
    protected void load(FireBaseHelper fireBaseHelper) {
        fireBaseHelper.getPosts();
    }

    /**
     * MAIN thread mode is required because show changes views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ResultPost event) {
        show(event.isSuccess, event.errorMsg, event.userPosts, new PostAdapter(getContext(), event.userPosts));
    }
}
