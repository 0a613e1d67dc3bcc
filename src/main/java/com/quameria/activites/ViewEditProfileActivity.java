/*
 * Lets the signed-in user view and edit their profile, kept in the shared Constants.user object.
 * initViews fills the fields from that object and wires handlers for LinkedIn linking, CV upload,
 * photo upload and saving. Save copies the edited text back into Constants.user and hands it to
 * FireBaseHelper. The progress dialog stays until a ResultProfile event reaches onMessageEvent,
 * which persists the user and closes the screen. LinkedIn sign-in returns through
 * onActivityResult, and permission results go through onRequestPermissionsResult, so both
 * overrides must keep forwarding to their helpers.
 */
package com.quameria.activites;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.github.angads25.filepicker.controller.DialogSelectionListener;
import com.github.angads25.filepicker.model.DialogConfigs;
import com.github.angads25.filepicker.model.DialogProperties;
import com.github.angads25.filepicker.view.FilePickerDialog;
import com.google.gson.Gson;
import com.linkedin.platform.APIHelper;
import com.linkedin.platform.LISessionManager;
import com.linkedin.platform.errors.LIApiError;
import com.linkedin.platform.errors.LIAuthError;
import com.linkedin.platform.listeners.ApiListener;
import com.linkedin.platform.listeners.ApiResponse;
import com.linkedin.platform.listeners.AuthListener;
import com.linkedin.platform.utils.Scope;
import com.master.permissionhelper.PermissionHelper;
import com.quameria.R;
import com.quameria.eventBusModel.ResultProfile;
import com.quameria.server.FireBaseHelper;
import com.quameria.utils.Constants;
import com.quameria.utils.ErrorLogger;
import com.quameria.utils.RoundImageView;

import gun0912.tedbottompicker.TedBottomPicker;

import io.fabric.sdk.android.Fabric;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class ViewEditProfileActivity extends BaseActivity {
    private EditText et_mNo_evp, et_email_evp, et_linkedIn_evp, et_currentCTC_evp, et_expCTC_evp, et_noticePeriod_evp;
    /**
     * Static so the static AfterCVUpload can reach it without an instance; it holds whichever view
     * the latest initViews call found.
     */
    private static EditText et_resume_status;
    private Button btn_save;
    private RoundImageView iv_dp_evp;
    /**
     * Endpoint and JSON keys that getLinkedINData uses to read the member's profile; each key must
     * match the response exactly, or getString throws and parsing stops.
     */
    private String baseURL = "https://api.linkedin.com/v1/people/~";
    private String linkedINFirstName = "firstName";
    private String linkedINLastName = "lastName";
    private String linkedINHeading = "headline";
    private String linkedINid = "id";
    private String linkedINsiteStandardProfileRequest = "siteStandardProfileRequest";
    private String linkedINurl = "url";
    private PermissionHelper permissionHelper;
    private LinearLayout btn_linkedIn, btn_upload;
    /**
     * Only activity results carrying this request code are passed to the LinkedIn session manager
     * in onActivityResult.
     */
    private static final int LinkedIN_CODE = 3672;

    /**
     * Works only after initViews has assigned et_resume_status; before that the static field is
     * null and setText would throw.
     */
    public static void AfterCVUpload() {
        et_resume_status.setText(R.string.cv_uploaded);
    }

    /**
     * Permissions requested during LinkedIn sign-in: basic profile read plus share.
     */
    private static Scope buildScope() {
        return Scope.build(Scope.R_BASICPROFILE, Scope.W_SHARE);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crashlytics is started before the layout is inflated, so failures during setup are also
        // reported.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_profile_basic_edit);
        initViews();
        // getSupportActionBar returns null when the theme has no action bar; the catch keeps that
        // from crashing the screen and only logs it.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            if (Constants.isDebug)
                ErrorLogger.ErrorLog(e, "onCreate", getLocalClassName(), "init in ViewEdit");
            e.printStackTrace();
        }
    }

    private void initViews() {
        et_mNo_evp = findViewById(R.id.et_mNo_evp);
        et_resume_status = findViewById(R.id.et_resume_status);
        et_email_evp = findViewById(R.id.et_email_evp);
        et_linkedIn_evp = findViewById(R.id.et_linkedin_evp);
        et_currentCTC_evp = findViewById(R.id.et_currentctc_evp);
        et_expCTC_evp = findViewById(R.id.et_expCTC_evp);
        et_noticePeriod_evp = findViewById(R.id.et_noticeperiod_evp);
        btn_save = findViewById(R.id.btn_save);
        btn_linkedIn = findViewById(R.id.iv_linkedin);
        btn_upload = findViewById(R.id.iv_upload);
        iv_dp_evp = findViewById(R.id.iv_dp_evp);

        // Fields are filled before listeners are attached, so the initial setText calls happen
        // before any handler exists.
        LoadDetails();
        View.OnClickListener linkedIn = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A non-empty LinkedIn URL means an account is already linked, so the user must
                // confirm before signing in again; choosing No just closes the dialog.
                if (!Constants.isNullorEmpty(Constants.user.LinkedIn)) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(ViewEditProfileActivity.this);
                    alert.setMessage(getString(R.string.already_linked))
                            .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    openLinkedinAuth();
                                }
                            })
                            .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            }).show();
                } else {
                    openLinkedinAuth();
                }
            }
        };
        // The button and the text field share one handler, so tapping either starts the same flow.
        btn_linkedIn.setOnClickListener(linkedIn);
        et_linkedIn_evp.setOnClickListener(linkedIn);

        View.OnClickListener upload = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty CV value opens the picker straight away; an existing CV first asks
                // whether to replace it.
                if (Constants.isNullorEmpty(Constants.user.CV))
                    showFileChooser();
                else
                    new AlertDialog.Builder(ViewEditProfileActivity.this)
                            .setMessage(R.string.already_uploaded)
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i1) {
                                    showFileChooser();
                                }
                            })
                            .setNegativeButton(R.string.no, null)
                            .show();
            }
        };
        btn_upload.setOnClickListener(upload);
        et_resume_status.setOnClickListener(upload);

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only these four fields are written back; email is never copied from its field,
                // and the LinkedIn values change only through getLinkedINData.
                if (validations()) {
                    Constants.user.MobileNumber = et_mNo_evp.getText().toString();
                    Constants.user.CurrentCTC = et_currentCTC_evp.getText().toString();
                    Constants.user.ExpCTC = et_expCTC_evp.getText().toString();
                    Constants.user.NoticePeriodinDays = et_noticePeriod_evp.getText().toString();
                    FireBaseHelper fireBaseHelper = new FireBaseHelper(ViewEditProfileActivity.this);
                    // This dialog is dismissed only in onMessageEvent, so the save is expected to
                    // finish by posting a ResultProfile event.
                    Constants.showDialog(ViewEditProfileActivity.this, getString(R.string.pleaseWait), getString(R.string.saving), false);
                    fireBaseHelper.UpdateUserDetails(Constants.user);
                }
            }
        });
        iv_dp_evp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new helper is made on every tap and kept in the field so
                // onRequestPermissionsResult can pass the system's answer back to it.
                permissionHelper = new PermissionHelper(ViewEditProfileActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                permissionHelper.request(new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onPermissionGranted() {
                        TedBottomPicker tedBottomPicker = new TedBottomPicker.Builder(ViewEditProfileActivity.this)
                                .setOnImageSelectedListener(new TedBottomPicker.OnImageSelectedListener() {
                                    @Override
                                    public void onImageSelected(Uri uri) {
                                        try {
                                            Log.d(Constants.TAG, "File Uri: " + uri.toString());
                                            FireBaseHelper fireBaseHelper = new FireBaseHelper(ViewEditProfileActivity.this);
                                            // The chosen image is first drawn into the view, and
                                            // the view's drawing cache is then read back as a
                                            // bitmap. The uploaded bitmap therefore has the view's
                                            // rendered size, not the size of the original file.
                                            iv_dp_evp.setImageURI(uri);
                                            iv_dp_evp.setDrawingCacheEnabled(true);
                                            iv_dp_evp.buildDrawingCache();
                                            Bitmap bitmap = iv_dp_evp.getDrawingCache();
                                            fireBaseHelper.UploadDP(bitmap);
                                        } catch (Exception e) {
                                            if (Constants.isDebug)
                                                ErrorLogger.ErrorLog(e, getClass().getEnclosingMethod().getName(), getLocalClassName(), "On result in Job Post");
                                            e.printStackTrace();
                                        }
                                    }
                                }).create();
                        tedBottomPicker.show(getSupportFragmentManager());
                    }

                    @Override
                    public void onPermissionDenied() {
                        new AlertDialog.Builder(ViewEditProfileActivity.this)
                                .setTitle(R.string.permission_denied)
                                .setMessage(R.string.permission_denied_image_msg)
                                .setPositiveButton(R.string.OK, null)
                                .show();
                    }

                    @Override
                    public void onPermissionDeniedBySystem() {
                        new AlertDialog.Builder(ViewEditProfileActivity.this)
                                .setTitle(R.string.permission_denied)
                                .setMessage(R.string.permission_denied_image_msg)
                                .setPositiveButton(R.string.open_settings, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                    }
                                })
                                .setNegativeButton(R.string.Cancel, null)
                                .show();
                    }
                });


            }
        });
    }

    private void openLinkedinAuth() {
        // The result of the sign-in screen arrives in onActivityResult, which must forward it to
        // this same session manager before either callback can run.
        LISessionManager.getInstance(getApplicationContext()).init(this, buildScope(), new AuthListener() {
            @Override
            public void onAuthSuccess() {
                Log.d(Constants.TAG, "LinkedIN: Auth Success");
                // The profile is fetched only after authentication succeeds, because the API
                // request needs the new session.
                getLinkedINData();
            }

            @Override
            public void onAuthError(LIAuthError error) {
                Log.d(Constants.TAG, "LinkedIN:" + error.toString());
                Toast.makeText(getApplicationContext(), getString(R.string.linkedIn_failed), Toast.LENGTH_SHORT).show();
            }
        }, true);
    }

    private void getLinkedINData() {
        Log.d(Constants.TAG, "LinkedIn API Call Start");
        APIHelper apiHelper = APIHelper.getInstance(getApplicationContext());
        // The request runs asynchronously, so the END log below is written as soon as the request
        // is sent, usually before either callback runs.
        apiHelper.getRequest(this, baseURL, new ApiListener() {
            @Override
            public void onApiSuccess(ApiResponse apiResponse) {
                Log.d(Constants.TAG, "LinkedIn API Success");
                JSONObject jsonObject = apiResponse.getResponseDataAsJson();
                if (jsonObject != null) {
                    try {
                        Log.d(Constants.TAG, jsonObject.toString());
                        // Each getString throws if its key is missing. Fields assigned before the
                        // failing key keep their new values, while the rest keep their old ones,
                        // and the catch below logs the problem.
                        Constants.user.LinkedInFirstName = jsonObject.getString(linkedINFirstName);
                        Constants.user.LinkedInLastName = jsonObject.getString(linkedINLastName);
                        Constants.user.LinkedInHeadLine = jsonObject.getString(linkedINHeading);
                        Constants.user.LinkedInID = jsonObject.getString(linkedINid);
                        // The profile URL sits one level down, inside the
                        // siteStandardProfileRequest object.
                        Constants.user.LinkedIn = jsonObject.getJSONObject(linkedINsiteStandardProfileRequest).getString(linkedINurl);
                        String linkedIn = null;
                        // The display text is the first name, with the headline in brackets when
                        // there is one. For example, first name Sam and headline Engineer gives
                        // "Sam (Engineer)", and an empty headline gives just "Sam".
                        if (Constants.isNullorEmpty(Constants.user.LinkedInHeadLine))
                            linkedIn = Constants.user.LinkedInFirstName;
                        else
                            linkedIn = Constants.user.LinkedInFirstName + " (" + Constants.user.LinkedInHeadLine + ")";
                        et_linkedIn_evp.setText(linkedIn);
                    } catch (Exception e) {
                        if (Constants.isDebug)
                            ErrorLogger.ErrorLog(e, getClass().getEnclosingMethod().getName(), getLocalClassName(), "getLinkedINData: Error in JSON Parsing:" + jsonObject);
                        e.printStackTrace();
                    }
                } else {
                    Log.d(Constants.TAG, "JSON Object Null from LinkedIN");
                }
            }

            @Override
            public void onApiError(LIApiError error) {
                // API failures are only logged; the user sees no message and the field keeps its
                // old text.
                Log.d(Constants.TAG, "LinkedIn API Failed: " + error.toString());
            }
        });
        Log.d(Constants.TAG, "LinkedIn API Call END");
    }

    private void LoadDetails() {
        // The whole fill runs in one try block, so an exception at any step, for example a null CV
        // value, leaves the later fields unfilled and is only logged.
        try {
            et_mNo_evp.setText(Constants.user.MobileNumber);
            if (Constants.user.CV.equalsIgnoreCase(""))
                et_resume_status.setText("Upload your CV");
            else
                et_resume_status.setText("CV uploaded successfully");
            et_email_evp.setText(Constants.user.Email);
            // Same formatting as in getLinkedINData, so the field looks the same after loading and
            // after a fresh link.
            String linkedIn = null;
            if (Constants.isNullorEmpty(Constants.user.LinkedInHeadLine))
                linkedIn = Constants.user.LinkedInFirstName;
            else
                linkedIn = Constants.user.LinkedInFirstName + " (" + Constants.user.LinkedInHeadLine + ")";
            et_linkedIn_evp.setText(linkedIn);
            et_currentCTC_evp.setText(Constants.user.CurrentCTC);
            et_expCTC_evp.setText(Constants.user.ExpCTC);
            et_noticePeriod_evp.setText(Constants.user.NoticePeriodinDays);
            // The stored photo URL is loaded into the round image view through the shared
            // Constants helper.
            Constants.MapImageURLintoIV(getApplicationContext(), Constants.user.DP_URL, iv_dp_evp);
        } catch (Exception e) {
            if (Constants.isDebug)
                ErrorLogger.ErrorLog(e, "LoadDetails", getLocalClassName(), "LoadDetails in ViewEdit");
            e.printStackTrace();
        }
    }

    /**
     * Every field is optional: empty text skips its check. Fields are checked in order (mobile,
     * current CTC, expected CTC, notice period), and the first mismatch shows one toast and
     * returns false without checking the rest. Because find() is used, a match anywhere in the
     * text is enough. For example, a blank mobile number with a current CTC that VALID_RUPEE_REGEX
     * does not match shows error_ctc.
     */
    private boolean validations() {
        boolean isOK = false;
        if (!Constants.isNullorEmpty(et_mNo_evp.getText().toString()) && !Constants.MOBILE_NUMBER_REGEX.matcher(et_mNo_evp.getText().toString()).find())
            Toast.makeText(getApplicationContext(), getString(R.string.error_mNO), Toast.LENGTH_SHORT).show();
        else if (!Constants.isNullorEmpty(et_currentCTC_evp.getText().toString()) && !Constants.VALID_RUPEE_REGEX.matcher(et_currentCTC_evp.getText().toString()).find())
            Toast.makeText(getApplicationContext(), getString(R.string.error_ctc), Toast.LENGTH_SHORT).show();
        else if (!Constants.isNullorEmpty(et_expCTC_evp.getText().toString()) && !Constants.VALID_RUPEE_REGEX.matcher(et_expCTC_evp.getText().toString()).find())
            Toast.makeText(getApplicationContext(), getString(R.string.error_ctc), Toast.LENGTH_SHORT).show();
        else if (!Constants.isNullorEmpty(et_noticePeriod_evp.getText().toString()) && !Constants.VALID_NO_DAYS_REGEX.matcher(et_noticePeriod_evp.getText().toString()).find())
            Toast.makeText(getApplicationContext(), getString(R.string.error_noticePeriod), Toast.LENGTH_SHORT).show();
        else
            isOK = true;
        return isOK;
    }

    private void showFileChooser() {
        DialogProperties properties = new DialogProperties();
        // single selection of files only
        properties.selection_mode = DialogConfigs.SINGLE_MODE;
        // Only files can be chosen, not folders, starting at /mnt and showing only the four listed
        // document extensions.
        properties.selection_type = DialogConfigs.FILE_SELECT;
        properties.root = new File("/mnt");
        properties.error_dir = new File("/mnt");
        properties.offset = new File("/mnt");
        properties.extensions = new String[]{".doc", ".txt", ".docx", ".pdf"};
        FilePickerDialog dialog = new FilePickerDialog(ViewEditProfileActivity.this, properties);
        dialog.setTitle("Select a File");
        dialog.show();
        // The listener is attached after show(), which still works because it is needed only when
        // the user confirms a choice.
        dialog.setDialogSelectionListener(new DialogSelectionListener() {
            @Override
            public void onSelectedFilePaths(String[] files) {
                try {
                    // In single mode the first path is the chosen file; an empty array throws
                    // here, and the catch shows the cv_upload_failed toast.
                    File selectedFile = new File(files[0]);
                    FireBaseHelper fireBaseHelper = new FireBaseHelper(ViewEditProfileActivity.this);
                    fireBaseHelper.UploadCV(Uri.fromFile(selectedFile));
                } catch (Exception e) {
                    Constants.ShowToast(ViewEditProfileActivity.this, R.string.cv_upload_failed);
                    if (Constants.isDebug) {
                        ErrorLogger.ErrorLog(e, "", "", "On result in Job Post");
                    }
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the LinkedIn request code is routed to the session manager, and every result still
        // goes to the superclass afterwards.
        switch (requestCode) {
            case LinkedIN_CODE:
                LISessionManager.getInstance(getApplicationContext()).onActivityResult(this, requestCode, resultCode, data);
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            // The up arrow in the action bar, enabled in onCreate, behaves like the back button;
            // other items return false so they can be handled elsewhere.
            case android.R.id.home:
                onBackPressed();
                handled = true;
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration lasts only from onStart to onStop, so a save result posted while the screen
        // is stopped does not reach onMessageEvent.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ResultProfile result) {
        // The saving dialog from the save button is closed on success and on failure alike.
        Constants.dismissDialog();
        if (result.isSuccess) {
            // On success the user id and a Gson JSON copy of Constants.user are stored before the
            // activity closes. On failure the screen stays open so the user can try again.
            Constants.saveUserDetails(this, Constants.user.userId);
            Constants.saveUserObject(this, new Gson().toJson(Constants.user));
            finish();
        } else
            Constants.ShowToast(this, getString(R.string.error_in_profile_update));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The helper is created only when the photo is tapped, so results that arrive before that
        // are passed to the superclass alone.
        if (permissionHelper != null)
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
