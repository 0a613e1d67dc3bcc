/*
 * Wraps Firebase Realtime Database, Firebase Auth and Firebase Storage calls for users, cities,
 * jobs, posts and uploads. Almost every method registers a one-shot listener and returns at once,
 * so its outcome arrives later on a callback. Results reach the UI either as a result object
 * posted on the default EventBus, or as direct side effects: toasts, the shared progress dialog in
 * Constants, or a started activity. Fetched or uploaded user data is written into the static
 * Constants.user, which later calls such as UploadDP and UploadCV read from and change.
 */
package com.quameria.server;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.quameria.R;
import com.quameria.activites.ViewEditProfileActivity;
import com.quameria.activites.ViewJobStatusActivity;
import com.quameria.eventBusModel.ResultAuth;
import com.quameria.eventBusModel.ResultCreateUser;
import com.quameria.eventBusModel.ResultFreelancer;
import com.quameria.eventBusModel.ResultIsUserExist;
import com.quameria.eventBusModel.ResultJobs;
import com.quameria.eventBusModel.ResultPost;
import com.quameria.eventBusModel.ResultProfile;
import com.quameria.eventBusModel.ResultSplash;
import com.quameria.models.City;
import com.quameria.models.Job;
import com.quameria.models.User;
import com.quameria.models.UserPost;
import com.quameria.utils.Constants;
import com.quameria.utils.Tags;

import java.io.ByteArrayOutputStream;

import org.greenrobot.eventbus.EventBus;

/**
 * Holds no per-call state beyond its three references, so one instance can issue any number of
 * requests; each request builds its own result object inside the call.
 */
public class FireBaseHelper {
    /**
     * Root reference of the database; every read and write below navigates from here by child node
     * names taken from Tags.
     */
    private final DatabaseReference db;
    /**
     * Used to resolve string resources, show toasts and dialogs and start activities, so callbacks
     * that fire after the screen is gone still touch this context.
     */
    private final Context mContext;
    private FirebaseAuth mAuth;

    /**
     * Takes the Firebase singletons once so all methods share the same database root and auth
     * session.
     */
    public FireBaseHelper(Context context) {
        db = FirebaseDatabase.getInstance().getReference();
        mContext = context;
        mAuth = FirebaseAuth.getInstance();
    }


    /**
     * Looks up a user by email and posts a ResultIsUserExist; on a hit it also loads that user
     * into Constants.user and saves the caller's FCM token against them.
     */
    public void isUserExist(final User user) {
        try {
            final ResultIsUserExist result = new ResultIsUserExist();
            // startAt and endAt on the same value over the email child give an exact-match query,
            // so the snapshot holds only users whose stored email equals user.Email.
            db.child(Tags.FireBaseUserNode).orderByChild(Tags.FireBaseEmail).startAt(user.Email).endAt(user.Email).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        result.isExist = true;
                        if (dataSnapshot.getChildrenCount() > 1) {
                            String error_msg = "Multiple Email ID's Found: " + user.Email;
                            db.child(Tags.FireBaseErrorsNode).push().setValue(error_msg);
                        }

                        // With several matches the loop keeps overwriting, so Constants.user ends
                        // up as the last child in query order.
                        for (DataSnapshot d : dataSnapshot.getChildren()) {
                            Constants.user = d.getValue(User.class);
                        }
                        //for push notifications
                        db.child(Tags.FireBaseUserNode).child(Constants.user.userId).child(Tags.FireBaseFCM_TOKEN).setValue(user.FCM_TOKEN);
                        // Keeps the in-memory copy in step with the token just written, since the
                        // loaded record may hold an older token.
                        Constants.user.FCM_TOKEN= user.FCM_TOKEN;
                    } else {
                        result.isExist = false;
                        result.errorMsg = mContext.getString(R.string.email_doesnt_exist);
                    }
                    // Posted on both branches, so a subscriber always gets exactly one result from
                    // a completed read.
                    EventBus.getDefault().post(result);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    result.isExist = false;
                    result.errorMsg = mContext.getString(R.string.unknown_error);
                    Log.d(Constants.TAG, "Error in creating new user. DB error:" + databaseError.getMessage());
                    EventBus.getDefault().post(result);
                }
            });
        } catch (Exception ex) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads one user record by its key and posts a ResultSplash; on success the record becomes
     * Constants.user.
     */
    public void getUserDetails(String userId) {
        try {
            final ResultSplash resultSplash = new ResultSplash();
            db.child(Tags.FireBaseUserNode).child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        Constants.user = dataSnapshot.getValue(User.class);
                        resultSplash.isSuccess = true;

                    } else {
                        resultSplash.isSuccess = false;
                        resultSplash.errorMsg = mContext.getResources().getString(R.string.email_doesnt_exist);
                    }
                    EventBus.getDefault().post(resultSplash);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // Closes any progress dialog before reporting, so the screen is not left
                    // waiting when the read is refused.
                    Constants.dismissDialog();
                    Log.d(Constants.TAG, "Error in creating new user. DB error:" + databaseError.getMessage());
                    resultSplash.isSuccess = false;
                    resultSplash.errorMsg = mContext.getResources().getString(R.string.unknown_error);
                    EventBus.getDefault().post(resultSplash);
                }
            });
        } catch (Exception ex) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Replaces the whole record at user.userId with the given object and posts a ResultProfile.
     */
    public void UpdateUserDetails(final User user) {
        try {
            final ResultProfile resultProfile = new ResultProfile();
            // The read result is never inspected; it only delays the write until the database
            // answers, and lets a cancelled read skip the write.
            db.child(Tags.FireBaseUserNode).child(user.userId).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // setValue on the node overwrites all children, so any field absent from this
                    // User object is removed from the stored record.
                    db.child(Tags.FireBaseUserNode).child(user.userId).setValue(user);
                    resultProfile.isSuccess = true;
                    EventBus.getDefault().post(resultProfile);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Constants.dismissDialog();
                    Log.d(Constants.TAG, "Error in creating new client. DB error:" + databaseError.getMessage());
                    // Posts the result without setting isSuccess, so subscribers see whatever
                    // value the object starts with.
                    EventBus.getDefault().post(resultProfile);
                }
            });
        } catch (Exception ex) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Registers a new user only if no record has the same email, giving it a fresh key; posts a
     * ResultCreateUser either way.
     */
    public void createUser(final User user) {
        try {
            final ResultCreateUser result = new ResultCreateUser();
            Query query = db.child(Tags.FireBaseUserNode).orderByChild(Tags.FireBaseEmail).startAt(user.Email).endAt(user.Email);
            query.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (!dataSnapshot.exists()) {
                        result.isSuccess = true;
                        // The generated key becomes both the database node name and the userId
                        // field, so later lookups by id and the record itself agree.
                        String key = Constants.getUniqueKey();
                        user.userId = key;
                        // Writes into the existing Constants.user rather than replacing it, so the
                        // caller must have set Constants.user before calling.
                        Constants.user.userId = key;
                        db.child(Tags.FireBaseUserNode).child(key).setValue(user);
                    }
                    else {
                        result.isSuccess = false;
                        result.errorMsg = mContext.getString(R.string.email_already_registered);
                        Constants.user = dataSnapshot.getValue(User.class);
                    }
                    EventBus.getDefault().post(result);
                }

                // Unlike the success path, no result is posted here; the caller learns of the
                // failure only through the toast and the closed dialog.
                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Constants.dismissDialog();
                    Constants.ShowToast(mContext, R.string.unknown_error);
                    Log.d(Constants.TAG, "Error in creating new user. DB error:" + databaseError.getMessage());
                }

            });

        } catch (Exception ex) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Signs in with the credentials held in Constants.userName and Constants.password and posts a
     * ResultAuth.
     */
    public void signInForAuth() {
        final ResultAuth result = new ResultAuth();
        mAuth.signInWithEmailAndPassword(Constants.userName, Constants.password)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Log.d(Constants.TAG, "success");
                            result.isSuccess = true;
                        } else {
                            Log.d(Constants.TAG, "failed");
                            result.isSuccess = false;
                            result.errorMsg = mContext.getString(R.string.Admin_error);
                        }
                        EventBus.getDefault().post(result);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        result.isSuccess = false;
                        result.errorMsg = mContext.getString(R.string.unknown_error);
                        EventBus.getDefault().post(result);
                    }
                });
    }

    /**
     * Reloads Constants.citiesList from the cities node; it posts no event and signals completion
     * only by closing the shared dialog.
     */
    public void getCities() {
        // The list is cleared at once, before the read, so it stays empty until the callback fills
        // it, and stays empty if the read is cancelled.
        Constants.citiesList.clear();
        db.child(Tags.FireBaseCitiesNode).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    City city = new City();
                    city.isSelected = false;
                    // Each child of the cities node is expected to hold a plain string; the cast
                    // fails for any other value type.
                    city.Name = (String) child.getValue();
                    Constants.citiesList.add(city);
                }
                Constants.dismissDialog();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Constants.dismissDialog();
            }
        });
    }

    /**
     * Hands out the jobs node reference so callers can attach their own listeners to it.
     */
    public DatabaseReference syncJob() {
        if (db.child(Tags.FireBaseJobsNode) != null)
            return db.child(Tags.FireBaseJobsNode);
        else return null;
    }

    /**
     * Records the first time a user viewed or applied to a job, storing the time in milliseconds
     * as a string under that user's id.
     */
    public void updateViewedApplyFlag(final Job job, final String userID, final String flag) {
        try {
            String flagFirebaseChild;
            // The comparison ignores case, so "v" or "V" selects the viewed list and any other
            // flag value selects the applied list.
            if (flag.equalsIgnoreCase("v")) flagFirebaseChild = Tags.FireBaseViewedBy;
            else flagFirebaseChild = Tags.FireBaseAppliedBy;

            db.child(Tags.FireBaseJobsNode).child(job.JobID).child(flagFirebaseChild)
                    .child(userID)
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {

                            // Writes only when no entry exists, so repeated views or applies keep
                            // the first timestamp instead of moving it forward.
                            if (!dataSnapshot.exists())
                                db.child(Tags.FireBaseJobsNode).child(job.JobID).child(flagFirebaseChild).child(userID).setValue(String.valueOf(Constants.getCurrentTimeinMilliSec()));
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            Log.d(Constants.TAG, "Error in update Viewed or Applied Flag. Flag: " + flag + " DB error:" + databaseError.getMessage());
                        }
                    });
        } catch (Exception ex) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Saves the post's likedBy value under the post whose key is its postedOn value.
     */
    public void SaveLike(final UserPost userPost) {
        try {
            db.child(Tags.FireBasePostsNode).child(String.valueOf(userPost.postedOn)).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    // Replaces the whole likedBy child with the object's current value rather than
                    // adding one like, so the caller's UserPost must already hold the full list.
                    db.child(Tags.FireBasePostsNode).child(String.valueOf(userPost.postedOn)).child(Tags.FireBaseLikedBy).setValue(userPost.likedBy);

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Log.d(Constants.TAG, "Error in saving Likes .Flag DB error:" + databaseError.getMessage());
                }
            });
        } catch (Exception ex) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Compresses the bitmap to JPEG and uploads it as the user's picture, storing the download URL
     * in Constants.user.DP_URL.
     */
    public void UploadDP(Bitmap bitmap) {
        // The dialog is created without a way to dismiss it manually, so each upload callback
        // below must close it.
        Constants.showDialog(mContext, mContext.getString(R.string.pleaseWait), mContext.getString(R.string.uploading_dp), false);
        FirebaseStorage storage = FirebaseStorage.getInstance();
        StorageReference storageRef = storage.getReferenceFromUrl(Tags.FireBaseStorageBaseRef);
        StorageReference imagesRef = storageRef.child(Tags.FireBaseStorageDP);
        // The file name is the saved user details string from Constants followed by the image
        // extension from Tags; the same user value always yields the same path, so a new upload
        // replaces the previous file.
        StorageReference dpRef = imagesRef.child(Constants.getSavedUserDetails(mContext) + Tags.ImageFormatFB);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 100 is the highest JPEG setting, keeping the most detail at the cost of a larger
        // upload.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        byte[] data = baos.toByteArray();
        UploadTask uploadTask = dpRef.putBytes(data);

        uploadTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                Log.d("s", exception.toString());
                Toast.makeText(mContext, mContext.getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
                Constants.dismissDialog();
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                Uri downloadUrl = taskSnapshot.getDownloadUrl();
                // Falls back to an empty string when no URL is returned; only the in-memory user
                // changes here and nothing in this method writes it to the database.
                Constants.user.DP_URL = downloadUrl != null ? downloadUrl.toString() : "";
                Constants.dismissDialog();
            }
        });
    }

    /**
     * Writes just the Password child of the user's record, leaving other fields untouched;
     * isMsgShow chooses whether a success toast appears.
     */
    public void UpdatePassword(final User user, final boolean isMsgShow) {
        try {
            db.child(Tags.FireBaseUserNode).child(user.userId).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    db.child(Tags.FireBaseUserNode).child(user.userId).child(Tags.FireBasePassword).setValue(user.Password);
                    if (isMsgShow)
                        Toast.makeText(mContext, mContext.getString(R.string.pass_updated_successfully), Toast.LENGTH_SHORT).show();
                    Constants.dismissDialog();


                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Constants.dismissDialog();
                    Log.d(Constants.TAG, "Error in creating new user. DB error:" + databaseError.getMessage());
                }
            });
        } catch (Exception ex) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Signs in with the given credentials and, on success, starts two independent reads that both
     * write a password for the user; a failed sign-in shows an alert instead.
     */
    public void ResetPassword(final User user, String userName, String password) {
        try {
            mAuth.signInWithEmailAndPassword(userName, password)
                    .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            if (task.isSuccessful()) {
                                Log.d(Constants.TAG, "success");
                                // Writes the password carried on the user argument to the record
                                // at user.userId.
                                db.child(Tags.FireBaseUserNode).child(user.userId).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        db.child(Tags.FireBaseUserNode).child(user.userId).child(Tags.FireBasePassword).setValue(user.Password);
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                        Log.d(Constants.TAG, "Error in creating new user. DB error:" + databaseError.getMessage());
                                    }
                                });

                                // equalTo gives an exact email match here, the same result as the
                                // startAt/endAt pair used in isUserExist.
                                db.child(Tags.FireBaseUserNode)
                                        .orderByChild(Tags.FireBaseEmail)
                                        .equalTo(user.Email)
                                        .addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(DataSnapshot dataSnapshot) {

                                                if (dataSnapshot.exists()) {
                                                    if (dataSnapshot.getChildrenCount() > 1) {
                                                        String error_msg = "Multiple Email ID's Found: " + user.Email;
                                                        db.child(Tags.FireBaseErrorsNode).push().setValue(error_msg);
                                                    }

                                                    // As in isUserExist, with several matches the last
                                                    // child wins and becomes Constants.user.
                                                    for (DataSnapshot d : dataSnapshot.getChildren()) {
                                                        Constants.user = d.getValue(User.class);
                                                    }
                                                    // Sets the loaded user's password to
                                                    // Constants.defaultPass and saves it through
                                                    // UpdatePassword with the toast switched off; that
                                                    // call also closes the dialog.
                                                    Constants.user.Password = Constants.defaultPass;
                                                    UpdatePassword(Constants.user, false);
                                                } else {
                                                    Constants.dismissDialog();
                                                    Toast.makeText(mContext, mContext.getResources().getString(R.string.email_doesnt_exist), Toast.LENGTH_LONG).show();
                                                }
                                            }

                                            @Override
                                            public void onCancelled(DatabaseError databaseError) {
                                                Constants.dismissDialog();
                                                Toast.makeText(mContext, mContext.getResources().getString(R.string.unknown_error), Toast.LENGTH_LONG).show();
                                            }
                                        });
                            } else {
                                Log.d(Constants.TAG, "failed");
                                Constants.dismissDialog();
                                Constants.showAlertSingleBtn(mContext, mContext.getString(R.string.Admin_error)).show();
                            }
                        }
                    });
        } catch (Exception ex) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uploads the file at the given Uri as the user's CV and stores its download URL in
     * Constants.user.CV.
     */
    public void UploadCV(Uri stream) {
        Constants.showDialog(mContext, mContext.getString(R.string.pleaseWait), mContext.getString(R.string.uploading_cv), false);
        FirebaseStorage storage = FirebaseStorage.getInstance();
        StorageReference storageRef = storage.getReferenceFromUrl(Tags.FireBaseStorageBaseRef);
        // The path is built by joining the CV folder prefix, the saved user details string and the
        // PDF extension, so each user value maps to one stored file that later uploads overwrite.
        StorageReference cvRef = storageRef.child(Tags.FireBaseStorageCV + Constants.getSavedUserDetails(mContext) + Tags.CVFormatFBPDF);

        // putFile streams from the Uri, unlike UploadDP which uploads an in-memory byte array.
        UploadTask uploadTask = cvRef.putFile(stream);
        uploadTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                Toast.makeText(mContext, mContext.getString(R.string.cv_upload_failed), Toast.LENGTH_SHORT).show();
                Constants.dismissDialog();
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                Uri downloadUrl = taskSnapshot.getDownloadUrl();
                Constants.user.CV = downloadUrl != null ? downloadUrl.toString() : "";
                Constants.dismissDialog();
                // Tells the profile screen through a static call that the CV field is updated; it
                // runs after the dialog closes and only on success.
                ViewEditProfileActivity.AfterCVUpload();
            }
        });
    }

    /**
     * Loads a single job by id and opens ViewJobStatusActivity with that job as an extra.
     */
    public void getJobDetails(String jobPostID) {
        try {
            db.child(Tags.FireBaseJobsNode).child(jobPostID).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    // If no job exists at that id, the snapshot converts to null and the activity
                    // still starts with a null extra.
                    Job job = dataSnapshot.getValue(Job.class);
                    Intent i = new Intent(mContext, ViewJobStatusActivity.class);
                    // Android requires this flag when an activity is started from a context that
                    // is not an Activity, which mContext may be.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // This putExtra call compiles only because Job is Parcelable or Serializable,
                    // so the job is passed whole rather than by id.
                    i.putExtra(Tags.IntentJob, job);
                    mContext.startActivity(i);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                    Log.d(Constants.TAG, "Error in fetching Job. DB error:" + databaseError.getMessage());
                }
            });
        } catch (Exception ex) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loads all jobs and keeps those matching the location filter, the category and active status,
     * posting a ResultFreelancer when jobType is "Freelancer" and a ResultJobs otherwise.
     */
    public void getJobs(final String jobType) {
        // Both branches filter the same way; only the posted event type differs, so subscribers
        // can tell freelancer lists apart from other job lists.
        if (jobType.equalsIgnoreCase("Freelancer")) {
            final ResultFreelancer resultFreelancer = new ResultFreelancer();
            try {
                db.child(Tags.FireBaseJobsNode).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        for (DataSnapshot d : dataSnapshot.getChildren()) {
                            Job job = d.getValue(Job.class);
                            // A job is kept when the filter is "ALL" or empty, or the upper-cased
                            // filter contains the job's upper-cased location; for example a filter
                            // of "Delhi, Mumbai" keeps a job at "mumbai" because "DELHI, MUMBAI"
                            // contains "MUMBAI". The category must also equal jobType ignoring
                            // case, and Active must be "A".
                            if ((Constants.Filter_loc.equalsIgnoreCase("ALL") || Constants.isNullorEmpty(Constants.Filter_loc) || Constants.Filter_loc.toUpperCase().contains(job.Location.toUpperCase())) && job.Category.equalsIgnoreCase(jobType) && job.Active.equalsIgnoreCase("A")) {
                                resultFreelancer.jobs.add(job);
                            }
                        }
                        // jobType is copied onto the result so a subscriber handling several lists
                        // knows which request it answers.
                        resultFreelancer.jobType = jobType;
                        resultFreelancer.isSuccess = true;
                        EventBus.getDefault().post(resultFreelancer);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        resultFreelancer.isSuccess = false;
                        resultFreelancer.errMsg = mContext.getString(R.string.unknown_error);
                        Log.d(Constants.TAG, "Error in fetching Job. DB error:" + databaseError.getMessage());
                        EventBus.getDefault().post(resultFreelancer);
                    }
                });
            } catch (Exception ex) {
                resultFreelancer.isSuccess = false;
                resultFreelancer.errMsg = mContext.getString(R.string.unknown_error);
                EventBus.getDefault().post(resultFreelancer);
            }
        } else {
            final ResultJobs resultJobs = new ResultJobs();
            try {
                db.child(Tags.FireBaseJobsNode).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        for (DataSnapshot d : dataSnapshot.getChildren()) {
                            Job job = d.getValue(Job.class);
                            // Same filter as the freelancer branch: location filter by substring,
                            // category equal to jobType, Active equal to "A".
                            if ((Constants.Filter_loc.equalsIgnoreCase("ALL") || Constants.isNullorEmpty(Constants.Filter_loc) || Constants.Filter_loc.toUpperCase().contains(job.Location.toUpperCase())) && job.Category.equalsIgnoreCase(jobType) && job.Active.equalsIgnoreCase("A")) {
                                resultJobs.jobs.add(job);
                            }
                        }
                        resultJobs.jobType = jobType;
                        resultJobs.isSuccess = true;
                        EventBus.getDefault().post(resultJobs);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        resultJobs.isSuccess = false;
                        resultJobs.errMsg = mContext.getString(R.string.unknown_error);
                        Log.d(Constants.TAG, "Error in fetching Job. DB error:" + databaseError.getMessage());
                        EventBus.getDefault().post(resultJobs);
                    }
                });
            } catch (Exception ex) {
                resultJobs.isSuccess = false;
                resultJobs.errMsg = mContext.getString(R.string.unknown_error);
                EventBus.getDefault().post(resultJobs);
            }
        }
    }

    /**
     * Loads every child of the posts node into a ResultPost with no filtering, in the order the
     * database returns them.
     */
    public void getPosts() {
        final ResultPost resultPost = new ResultPost();
        try {
            db.child(Tags.FireBasePostsNode).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    for (DataSnapshot d : dataSnapshot.getChildren()) {
                        UserPost post = d.getValue(UserPost.class);
                        resultPost.userPosts.add(post);
                    }
                    resultPost.isSuccess = true;
                    EventBus.getDefault().post(resultPost);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    resultPost.isSuccess = false;
                    resultPost.errorMsg = mContext.getString(R.string.unknown_error);
                    Log.d(Constants.TAG, "Error in fetching Job. DB error:" + databaseError.getMessage());
                    EventBus.getDefault().post(resultPost);
                }
            });
        } catch (Exception ex) {
            resultPost.isSuccess = false;
            resultPost.errorMsg = mContext.getString(R.string.unknown_error);
            EventBus.getDefault().post(resultPost);
        }
    }

    /**
     * Searches all jobs for a title containing the given text, ignoring case, and keeps only
     * active ones; no location or category filter applies here.
     */
    public void getSearchedJobs(final String title) {
        final ResultJobs resultJobs = new ResultJobs();
        try {
            db.child(Tags.FireBaseJobsNode).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    for (DataSnapshot d : dataSnapshot.getChildren()) {
                        Job job = d.getValue(Job.class);
                        // Matching is a substring test on upper-cased text, so "dev" finds
                        // "Android Developer"; an empty search string matches every active job
                        // because any string contains the empty string.
                        if (job.JobTitle.toUpperCase().contains(title.toUpperCase()) && job.Active.equalsIgnoreCase("A")) {
                            resultJobs.jobs.add(job);
                        }
                    }
                    // jobType is not set on this result, which lets subscribers tell a search
                    // result from a category list built by getJobs.
                    resultJobs.isSuccess = true;
                    EventBus.getDefault().post(resultJobs);

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    resultJobs.isSuccess = false;
                    resultJobs.errMsg = mContext.getString(R.string.unknown_error);
                    Log.d(Constants.TAG, "Error in fetching Job. DB error:" + databaseError.getMessage());
                    EventBus.getDefault().post(resultJobs);
                }
            });
        } catch (Exception ex) {
            resultJobs.isSuccess = false;
            resultJobs.errMsg = mContext.getString(R.string.unknown_error);
            EventBus.getDefault().post(resultJobs);
        }
    }
}
