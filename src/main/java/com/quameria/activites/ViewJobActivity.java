/*
 * Shows one job posting passed in through the launching Intent and lets the signed-in user apply
 * to it or share it. onCreate inflates the layout, initViews looks up the views and wires the
 * apply button, and MapJobDetails then reads the Job extra into the shared job field, fills the
 * views and sets isJobApplied from the job's AppliedBy map. The apply handler depends on both job
 * and isJobApplied, so it only acts on real data once mapping has succeeded. The share menu item
 * sends the jobShareMsg text built during mapping.
 */
package com.quameria.activites;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.quameria.R;
import com.quameria.models.Job;
import com.quameria.server.FireBaseHelper;
import com.quameria.service.SendEmail;
import com.quameria.utils.Constants;
import com.quameria.utils.ErrorLogger;
import com.quameria.utils.Tags;

import io.fabric.sdk.android.Fabric;

public class ViewJobActivity extends BaseActivity {

	EditText et_job_company_name;
	EditText et_job_title;
	EditText et_job_type;
	EditText et_job_experience;
	EditText et_job_loc;
	EditText et_job_sal;
	TextView tv_job_jd;
	TextView tv_job_jd_title;

	Button btn_apply;

	/**
	 * Set once by MapJobDetails; the apply click handler reads it to record the application and to
	 * address the notifications.
	 */
	Job job;
	/**
	 * Mirrors the button label. It is true when the saved user key is in AppliedBy or after an
	 * apply click, and while true a further tap only shows the already-applied toast.
	 */
	private boolean isJobApplied = false;
	private EditText et_job_posted_on;
	/**
	 * Stays empty if MapJobDetails throws before building it, so sharing then sends an empty
	 * message.
	 */
	private String jobShareMsg = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Fabric.with(this, new Crashlytics());
		setContentView(R.layout.activity_view_job);
		initViews();
		MapJobDetails();

	}

	private void MapJobDetails() {

		try {
			// A missing or non-Job extra makes the cast or the field reads below throw, which
			// lands in the catch and leaves the remaining views unfilled.
			job = (Job) getIntent().getSerializableExtra(Tags.IntentJob);

			jobShareMsg = "Hi!\nCheck it out!\n\n" + job.CompanyName
					+ " have a requirement of " + job.JobTitle
					+ ".\n" + Constants.share_msg_ending;

			et_job_company_name.setText(job.CompanyName);
			et_job_title.setText(job.JobTitle);
			et_job_type.setText(job.Category);
			et_job_experience.setText(job.Experience);
			et_job_loc.setText(job.Location);

			// When the poster hides the salary, the field shows a fixed resource text instead of
			// job.Salary.
			if (job.SalaryVisible) {
				et_job_sal.setText(job.Salary);
			} else
				et_job_sal.setText(R.string.not_disclosed);
			tv_job_jd.setText( job.JobDesc);
			// With no attachment path, the title shows only the document icon and gets no click
			// handler. Otherwise an attached marker is added, and tapping opens JdPath.
			if (Constants.isNullorEmpty(job.JdPath)) {
				tv_job_jd_title.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.ic_action_document, 0, 0, 0);
			} else {
				tv_job_jd_title.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.ic_action_document, 0, R.drawable.ic_attached, 0);

				tv_job_jd_title.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Constants.openURL(ViewJobActivity.this,job.JdPath );
						Toast.makeText(ViewJobActivity.this, "Downloading Job Description...", Toast.LENGTH_SHORT).show();

					}
				});
			}
			et_job_posted_on.setText(Constants.ConvertDate(job.Time));

			// AppliedBy is keyed by the value from getSavedUserDetails, the same key that is
			// passed to updateViewedApplyFlag on apply.
			if (job.AppliedBy.containsKey(Constants.getSavedUserDetails(getApplicationContext()))) {
				btn_apply.setText(getString(R.string.applied));
				isJobApplied = true;
			}
			else {
				btn_apply.setText(getString(R.string.apply_job));
				isJobApplied = false;
			}

		} catch (Exception e) {
			// ErrorLogger is used only in debug builds. The stack trace is printed either way, and
			// the screen stays open with whatever was set before the failure.
			if (Constants.isDebug) {
				ErrorLogger.ErrorLog(e,"MapJobDetails",
						getLocalClassName() ,"MapJobDetails in ViewJob");

			}
			e.printStackTrace();
		}

	}

	private void initViews() {

		et_job_company_name = findViewById(R.id.et_job_company_name);
		et_job_title = findViewById(R.id.et_job_title);
		et_job_type = findViewById(R.id.et_job_type);
		et_job_experience = findViewById(R.id.et_job_experience);
		et_job_loc = findViewById(R.id.et_job_loc);
		et_job_sal = findViewById(R.id.et_job_sal);
		tv_job_jd = findViewById(R.id.tv_job_jd);
		tv_job_jd_title = findViewById(R.id.tv_job_jd_title);


		et_job_posted_on = findViewById(R.id.et_job_posted_on);


		btn_apply = findViewById(R.id.btn_apply);


		try {
			// getSupportActionBar can return null for a theme without an action bar, and the catch
			// keeps that from ending setup before the apply listener is attached.
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		} catch (Exception e) {
			if (Constants.isDebug) {
				ErrorLogger.ErrorLog(e,"initViews",
						getLocalClassName() ,"init in ViewJob");

			}
			e.printStackTrace();
		}
		btn_apply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An incomplete profile sends the user to the profile editor instead of applying.
				// All four fields checked in isProfileOK must be non-empty.
				if (!isProfileOK()) {
					Toast.makeText(ViewJobActivity.this,
							getString(R.string.profile_incomplete),
							Toast.LENGTH_SHORT).show();
					startActivity(new Intent(ViewJobActivity.this,
							ViewEditProfileActivity.class));
				} else
					if (isJobApplied) {
						Toast.makeText(ViewJobActivity.this,
								getString(R.string.already_applied),
								Toast.LENGTH_SHORT).show();
					} else {

						// Passes "A" to updateViewedApplyFlag, where the job list passes "V" when
						// a job is opened. The label and isJobApplied are updated right away
						// without waiting for the write.
						FireBaseHelper fireBaseHelper = new FireBaseHelper(
								ViewJobActivity.this);
						fireBaseHelper.updateViewedApplyFlag(job,
								Constants.getSavedUserDetails(ViewJobActivity.this), "A");
						btn_apply.setText(getString(R.string.applied));

						isJobApplied = true;
						String fcm_msg = "New application received for your Job Posting.";
						String title = "Hey "+job.JobTitle + "/" + job.CompanyName + "!!";
						// The job creator is told twice, by push to the job's FCM_TOKEN and by
						// email to jobCreatorEmail. The applicant then gets a thank-you email
						// built from Constants.user.
						sendPushNotification(job.FCM_TOKEN,
								fcm_msg,
								title);
						String msg = "Hey " + job.CompanyName + "/" + job.JobTitle + "!!" +
								" New application received for your Job Posting. " +
								"Have a look at it.";
						SendEmail.mail(ViewJobActivity.this,job.jobCreatorEmail,
								msg,"");
						msg = "Thank You for applying to " + job.JobTitle
								+ ". We wish you the best for your job search.";
						SendEmail.mail(ViewJobActivity.this, Constants.user.Email,
								msg,Constants.user.Name);

						Toast.makeText(
								ViewJobActivity.this,
								getString(R.string.Applied_successfully),
								Toast.LENGTH_SHORT).show();
						Toast.makeText(ViewJobActivity.this,
								getString(R.string.Good_luck),
								Toast.LENGTH_SHORT).show();
					}

			}

			// Reads the shared Constants.user profile at click time, not when the screen was
			// created.
			private boolean isProfileOK() {

				return !Constants.isNullorEmpty(Constants.user.MobileNumber)
						&& !Constants.isNullorEmpty(Constants.user.CurrentCTC)
						&& !Constants.isNullorEmpty(Constants.user.ExpCTC)
						&& !Constants.isNullorEmpty(Constants.user.NoticePeriodinDays);

			}

		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Unknown items return false so the system can handle them.
		boolean result = true ;
		switch (item.getItemId()) {

			case android.R.id.home:
				onBackPressed();
				break;
			case R.id.job_share:
				actionShare();
				break;
			default:
				result = false;
				break;
		}
		return result;
	}

	private void actionShare() {
		Constants.TextShare(this, jobShareMsg);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds the share item that onOptionsItemSelected routes to actionShare.
		getMenuInflater().inflate(R.menu.share_menu,menu);
		return super.onCreateOptionsMenu(menu);
	}
}
