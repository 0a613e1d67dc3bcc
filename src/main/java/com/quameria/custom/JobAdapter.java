/*
 * Adapts a list of Job objects to list rows and opens the job screen on tap. getView reuses rows
 * through a Holder kept in the view tag, fills the text fields, marks rows the saved user has
 * applied to with a tick and loads the company icon. A row click first records a view for that
 * user when the job's ViewedBy map lacks the user key, then starts ViewJobActivity with the Job as
 * an extra. The list is held by reference, so callers that change it must call
 * notifyDataSetChanged for rows to refresh.
 */
package com.quameria.custom;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quameria.R;
import com.quameria.activites.ViewJobActivity;
import com.quameria.models.Job;
import com.quameria.server.FireBaseHelper;
import com.quameria.utils.Constants;
import com.quameria.utils.RoundImageView;
import com.quameria.utils.Tags;

import java.util.ArrayList;

public class JobAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private ArrayList<Job> jobArrayList;
	private Context mContext;

	public JobAdapter(Context context, ArrayList<Job> jobArrayList) {

		// A failure here is printed and not rethrown, so construction always returns.
		try {

			this.mContext = context;
			this.jobArrayList = jobArrayList;


			layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public int getCount() {
		return jobArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return jobArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are plain positions, so they do not stay tied to a job when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		Holder holder;

		// A row is inflated only when no recycled view is offered. The Holder saved in the tag
		// spares recycled rows the findViewById lookups.
		if (convertView == null) {

			convertView = layoutInflater.inflate(R.layout.custom_job, parent, false);

			holder = new Holder();

			holder.TV_jobtitle      = convertView.findViewById(R.id.et_job_title);
			holder.TV_company       = convertView.findViewById(R.id.tv_job_company);
			holder.TV_experience    = convertView.findViewById(R.id.tv_job_exp);
			holder.TV_location      = convertView.findViewById(R.id.et_job_loc);
			holder.TV_posted_on      = convertView.findViewById(R.id.et_job_posted_on);
			holder.IV_job_icon      = convertView.findViewById(R.id.iv_job_icon);
			convertView.setTag(holder);

		} else {
			holder = (Holder) convertView.getTag();
		}

		holder.TV_jobtitle.setText(jobArrayList.get(position).JobTitle);
		holder.TV_company.setText(jobArrayList.get(position).CompanyName);
		holder.TV_experience.setText(jobArrayList.get(position).Experience);
		holder.TV_location.setText(jobArrayList.get(position).Location);
		holder.TV_posted_on.setText(Constants.ConvertDate(jobArrayList.get(position).Time));

		try {
			// Icon loading shares this try block, so an exception in the AppliedBy check also
			// skips the icon for that row.
			if (jobArrayList.get(position).AppliedBy.containsKey(Constants.getSavedUserDetails(mContext))) {
				holder.TV_posted_on.setCompoundDrawablesWithIntrinsicBounds(
						0, 0, R.drawable.ic_action_tick, 0);
			} else {
				// recycled rows must not keep the tick of a previous job
				holder.TV_posted_on.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
			Constants.MapImageURLintoIV(mContext,
					jobArrayList.get(position).CompanyImageIcon,holder.IV_job_icon);

		} catch (Exception e) {

			e.printStackTrace();
		}

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(mContext, ViewJobActivity.class);
				// Needed because mContext may not be an Activity, and starting an activity from a
				// non-Activity context requires a new task.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra(Tags.IntentJob, jobArrayList.get(position));
				
				try {
					// Only the first open by a user writes the "V" flag. Later opens find the key
					// in ViewedBy and skip the write.
					if (!jobArrayList.get(position).ViewedBy
							.containsKey(Constants.getSavedUserDetails(mContext))) {
						updateViewedFlag(jobArrayList.get(position),
								Constants.getSavedUserDetails(mContext));
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				mContext.startActivity(i);

			}



		});

		return convertView;
	}

	private void updateViewedFlag(Job job, String userId) {

		// A new helper is created on each call, using the adapter's context.
		FireBaseHelper fireBaseHelper = new FireBaseHelper(mContext);
		fireBaseHelper.updateViewedApplyFlag(job, userId, "V");

	}

	private class Holder {
		private TextView TV_jobtitle;
		private TextView TV_company;
		private TextView TV_experience;
		private TextView TV_location;
		private RoundImageView IV_job_icon;
		private TextView TV_posted_on;

	}

}
