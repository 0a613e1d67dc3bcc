/*
 * Adapts the jobs the user has applied to into rows showing title and company plus a circular
 * progress for the application stage. getView reuses rows through a Holder in the view tag. It
 * picks the stage from the job's Profile_shortlisted and Profile_Viewed maps, keyed by the saved
 * user details. The single-job status screen uses the same layout and stage rules.
 */
package com.quameria.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.quameria.R;
import com.quameria.models.Job;
import com.quameria.utils.Constants;

import java.util.List;

public class JobAppliedAdapter extends BaseAdapter {

	private final List<Job> jobList;
	Context context;
	private final LayoutInflater layoutinflater;


	public JobAppliedAdapter(Context c, List<Job> jobList) {
		this.jobList = jobList;

		this.context = c;

		// The context passed in supplies both the inflater and the stage strings used in getView.
		layoutinflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {
		return jobList.size();
	}

	@Override
	public Job getItem(int position) {
		return jobList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		Holder holder;

		if (convertView == null) {

			convertView = layoutinflater.inflate(
					R.layout.custom_applied_jobs,
					parent, false);
			holder = new Holder();
			holder.title = convertView.findViewById(R.id.tv_applied_title);
			holder.progress_title = convertView.findViewById(R.id.tv_applied_progress);
			holder.circularProgressBar =
					convertView.findViewById(R.id.circularProgressBar);
			convertView.setTag(holder);

		} else {
			holder = (Holder) convertView.getTag();
		}


		// The title reads as JobTitle, a slash, then CompanyName.
		holder.title.setText(jobList.get(position).JobTitle+"/"+jobList.get(position).CompanyName);

		// Shortlisted is checked before viewed, so a job in both maps shows 100 rather than 66,
		// and a job in neither shows the applied stage at 33. Every branch sets both the text and
		// the progress, so a recycled row never keeps a previous job's stage.
		if (jobList.get(position).Profile_shortlisted.containsKey(Constants.getSavedUserDetails(context))) {
			holder.progress_title.setText(context.getString(R.string.profile_shortlist));
			holder.circularProgressBar.setProgress(100);
		} else if (jobList.get(position).Profile_Viewed.containsKey(Constants.getSavedUserDetails(context))) {
			holder.progress_title.setText(context.getString(R.string.profile_viewed));
			holder.circularProgressBar.setProgress(66);
		}
		else{
			holder.progress_title.setText(context.getString(R.string.job_applied));
			holder.circularProgressBar.setProgress(33);
		}


		return convertView;
	}

	public class Holder {
		TextView title;
		TextView applied_on;
		TextView progress_title;
		CircularProgressBar circularProgressBar;
	}

}
