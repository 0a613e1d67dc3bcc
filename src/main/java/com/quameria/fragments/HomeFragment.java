package com.quameria.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quameria.R;
import com.quameria.custom.PostAdapter;
import com.quameria.eventBusModel.ResultPost;
import com.quameria.server.FireBaseHelper;

import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Home page: the feed of posts, as a ResultPost event.
 */
public class HomeFragment extends Fragment {
    private ListView my_list;
    private TextView tv_msg;
    private ProgressBar progressBar;

    public static HomeFragment getInstance() {
        return new HomeFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View x = inflater.inflate(R.layout.fragment_list_layout, container, false);
        progressBar = (ProgressBar) x.findViewById(R.id.progressBar);
        tv_msg = (TextView) x.findViewById(R.id.tv_msg);
        my_list = (ListView) x.findViewById(R.id.my_list);
        return x;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        new FireBaseHelper(getContext()).getPosts();
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ResultPost event) {
        progressBar.setVisibility(View.GONE);
        tv_msg.setText(event.isSuccess ? "No Results Found" : event.errorMsg);

        if (!event.isSuccess || event.userPosts.size() == 0) {
            tv_msg.setVisibility(View.VISIBLE);
            my_list.setVisibility(View.GONE);
        } else {
            // Newest first, by the model's compareTo
            Collections.sort(event.userPosts);
            my_list.setVisibility(View.VISIBLE);
            tv_msg.setVisibility(View.GONE);
            my_list.setAdapter(new PostAdapter(getContext(), event.userPosts));
        }
    }
}
