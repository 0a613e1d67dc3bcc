/*
 * Serializable job posting model with public fields and non-null defaults: empty strings, empty
 * hash maps, Active set to P, and Time stamped with the creation clock. compareTo orders jobs by
 * Time, newest first.
 */
package com.quameria.models;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Job implements Serializable, Comparable<Job> {
    public Job() {
    }

    public String JobID = "";
    public String JobTitle = "";
    public String JobDesc = "";
    public String JdPath = "";
    public String Tags = "";
    public String CompanyName = "";
    public String CompanyImageIcon = "";
    public String Experience = "";
    public String ExperienceMin = "";
    public String ExperienceMax = "";
    public String Location = "";
    public Long Time = System.currentTimeMillis();
    public String Category = "";
    public String Active = "P";
    public Map<String, String> ViewedBy = new HashMap<>();
    public Map<String, String> AppliedBy = new HashMap<>();
    public Map<String, String> Profile_Viewed = new HashMap<>();
    public Map<String, String> Profile_shortlisted = new HashMap<>();
    public Map<String, String> Profile_rejected = new HashMap<>();
    public Map<String, String> Profile_hold = new HashMap<>();
    public String jobCreator = "";
    public String jobCreatorEmail = "";
    public String Salary = "";
    public String SalaryMin = "";
    public String SalaryMax = "";
    public boolean SalaryVisible = false;
    public long approvedOn = 0;
    public String approvedby = "";

    public String FCM_TOKEN = "";

    // Newest first
    @Override
    public int compareTo(Job another) {
        Long compareQuantity = another.Time;
        int a = 0;
        try {
            // Compares the other job's Time to this one to reverse the natural order: if this.Time
            // is 100 and another.Time is 200, the result is positive, so this job sorts later. If
            // either Time is null, the exception is swallowed and 0 (equal) is returned.
            a =compareQuantity.compareTo(this.Time);
        } catch (Exception e) {
        }
        return a;
    }
}
