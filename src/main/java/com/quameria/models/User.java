/*
 * Serializable user profile model that holds account, contact, LinkedIn and career details as
 * public strings. All strings start empty and isEmailVerified starts false, with no validation on
 * any field.
 */
package com.quameria.models;

import java.io.Serializable;

public class User implements Serializable {
    public User() {
        super();
    }

    public String userId = "";
    public String Email = "";
    public String Password = "";
    public String DOB = "";
    public String Name = "";
    public String MobileNumber = "";
    public String LinkedIn = "";
    public String LinkedInFirstName = "";
    public String LinkedInLastName = "";
    public String LinkedInID = "";
    public String CurrentCTC = "";
    public String ExpCTC = "";
    public String NoticePeriodinDays = "";
    public String DP_URL = "";
    public String Gender = "";
    public String Experience = "";
    public String Industry = "";
    public String Function = "";
    public String IMEI = "";
    public String CV = "";
    public String LinkedInHeadLine = "";
    public String LoginMode = "";
    public boolean isEmailVerified = false;
    public String FCM_TOKEN = "";
}
