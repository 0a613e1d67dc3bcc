/*
 * Builds a three-page tabbed screen. onCreateView inflates tab_layout, finds the TabLayout and
 * ViewPager, gives the pager an adapter on the child fragment manager, then binds the tabs to the
 * pager so the tab labels come from the adapter's page titles. The adapter builds the home, jobs
 * and freelancer pages on first request, reuses them afterwards, and reports int_items as its page
 * count.
 */
package com.quameria.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quameria.R;

public class TabFragment extends Fragment {
    public TabLayout tabLayout;
    public ViewPager viewPager;

    /**
     * Page count reported by the adapter; getItem and getPageTitle handle only positions 0 to 2,
     * so any value above 3 makes the extra positions return null.
     */
    public int int_items = 3;

    public TabFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /**
         *Inflate tab_layout and setup Views.
         */
        View x = inflater.inflate(R.layout.tab_layout, container, false);
        tabLayout = x.findViewById(R.id.tabs);
        viewPager = x.findViewById(R.id.viewpager);

        /**
         *Set an Adapter for the View Pager
         */
        viewPager.setAdapter(new MyAdapter(getChildFragmentManager()));

        // Runs after setAdapter so the tabs are filled from this adapter's page titles.
        tabLayout.setupWithViewPager(viewPager);
        return x;

    }

    public static TabFragment getInstance() {
        return new TabFragment();
    }

    private class MyAdapter extends FragmentPagerAdapter {

        HomeFragment homeFragment;
        FreelancerFragment freelancerFragment;
        JobFragment jobFragment;

        MyAdapter(FragmentManager fm) {
            super(fm);

        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    // Each page is created once per adapter and the cached instance is returned on
                    // later calls; position 1 is jobs and position 2 is freelancer, which differs
                    // from the field order.
                    homeFragment = homeFragment == null ? HomeFragment.getInstance() : homeFragment;
                    return homeFragment;
                case 1 :
                    jobFragment = jobFragment == null ? JobFragment.getInstance() : jobFragment;
                    return jobFragment;
                case 2 :
                    freelancerFragment = freelancerFragment == null ? FreelancerFragment.getInstance() : freelancerFragment;
                    return freelancerFragment;
            }
            return null;
        }

        @Override
        public int getCount() {

            return int_items;

        }


        @Override
        public CharSequence getPageTitle(int position) {
            switch (position){
                case 0 :
                    return getContext().getString(R.string.title_home);
                case 1 :
                    return getContext().getString(R.string.title_jobs);
                case 2 :
                    return getContext().getString(R.string.title_freelancer);


            }
            return null;
        }

    }

}
