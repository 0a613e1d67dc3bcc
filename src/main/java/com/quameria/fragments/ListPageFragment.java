package com.quameria.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quameria.R;
import com.quameria.server.FireBaseHelper;

import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * A page of TabFragment: on the event bus while started, it asks for its list on start and shows
 * the result that comes back as an event.
 */
public abstract class ListPageFragment extends Fragment {
    private ListView my_list;
    private TextView tv_msg;
    private ProgressBar progressBar;

    protected abstract void load(FireBaseHelper fireBaseHelper);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View x = inflater.inflate(R.layout.fragment_list_layout, container, false);
        progressBar = x.findViewById(R.id.progressBar);
        tv_msg = x.findViewById(R.id.tv_msg);
        my_list = x.findViewById(R.id.my_list);
        return x;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        load(new FireBaseHelper(getContext()));
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Shows the list newest first (the models' compareTo), or tv_msg when it is empty or failed.
     */
    protected <T extends Comparable<? super T>> void show(boolean isSuccess, String errorMsg, List<T> list, ListAdapter adapter) {
        progressBar.setVisibility(View.GONE);
        tv_msg.setText(isSuccess ? "No Results Found" : errorMsg);

        if (!isSuccess || list.size() == 0) {
            tv_msg.setVisibility(View.VISIBLE);
            my_list.setVisibility(View.GONE);
        } else {
            Collections.sort(list);
            my_list.setVisibility(View.VISIBLE);
            tv_msg.setVisibility(View.GONE);
            my_list.setAdapter(adapter);
        }
    }
}
