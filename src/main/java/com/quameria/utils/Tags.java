/*
 * Central string keys for intent extras, list modes, login types, file-picker MIME filters, and
 * database and storage node names. Most node names take a "test" variant when Constants.isDebug is
 * true. That choice is made once, when this class is first loaded.
 */
package com.quameria.utils;

public class Tags {
    public static final String INTENT_LIST_FRAGMENT_TYPE = "INTENT_LIST_FRAGMENT_TYPE";
    public static final String LIST_FRAGMENT_TYPE_NORMAL = "Job";
    public static final String LIST_FRAGMENT_TYPE_Freelancer = "Freelancer";
    public static final String LIST_FRAGMENT_TYPE_HOME = "Home";
    /**
     * Wildcard MIME filter that matches any application type.
     */
    public static String CV_formats = "application/*";
    public static String DP_formats = "image/*";
    public static String LoginTypeGOOGLE = "GOOGLE";
    public static String LoginTypeCustom = "CUSTOM";
    public static String LoginTypeFB = "FACEBOOK";
    public static String FireBaseStorageBaseRef = "gs://app-storage.example";
    public static String FireBaseStorageDP = Constants.isDebug ? "test_images_dp" : "images_dp";
    /**
     * Unlike the picture folder name, this name ends in "/", so callers join the two with
     * different handling.
     */
    public static String FireBaseStorageCV = Constants.isDebug ? "test_UserCV/" : "UserCV/";
    public static String ImageFormatFB = ".jpg";
    public static String CVFormatFBPDF = ".pdf";
    public static String FireBaseErrorsNode = Constants.isDebug ? "test_Errors" : "Errors";
    public static String FireBaseUserNode = Constants.isDebug ? "test_User" : "User";
    public static String FireBaseCitiesNode = Constants.isDebug ? "testCities" : "Cities";
    public static String FireBaseNotificationsNode = Constants.isDebug ? "test_NOTIFICATIONS" : "NOTIFICATIONS";
    public static String FireBaseJobsNode = Constants.isDebug ? "test_JOBS" : "JOBS";
    public static String FireBasePostsNode = Constants.isDebug ? "test_POSTS" : "POSTS";
    public static String FireBaseNotiTypePOST = "POST";
    public static String FireBaseNotiTypeLikeComment = "LC";
    public static String FireBaseEmail = "Email";
    public static String FireBaseViewedBy = "ViewedBy";
    public static String FireBaseAppliedBy = "AppliedBy";
    public static String FireBaseSeenBy = "seenBy";
    public static String FireBasePassword = "Password";
    public static String FireBaseComments = "comments";
    public static String FireBaseLikedBy = "likedBy";
    public static String FireBaseCategory = "Category";
    public static String IntentUserPost = "IntentUserPost";
    public static String IntentJob = "IntentJob";
    public static String IntentFORGOT_PASS = "IntentFORGOT_PASS";
    public static String IntentSearchQuery = "IntentSearchQuery";
    /**
     * Same text as the preference key that Constants.saveFCMToken writes.
     */
    public static String FireBaseFCM_TOKEN = "FCM_TOKEN";
}
