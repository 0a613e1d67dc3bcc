/*
 * Holds a success flag, a job type, a Job list that starts empty rather than null, and error text.
 */
package com.quameria.eventBusModel;

import com.quameria.models.Job;

import java.util.ArrayList;

public class ResultJobs {
    public boolean isSuccess = false;

    public ResultJobs() {
    }

    public String jobType = "";

    public ArrayList<Job> jobs = new ArrayList<>();

    public String errMsg = "";
}
