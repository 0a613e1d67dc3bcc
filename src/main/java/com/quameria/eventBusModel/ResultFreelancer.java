/*
 * Result holder pairing a success flag with a job type label, a Job list that starts empty rather
 * than null, and error text.
 */
package com.quameria.eventBusModel;

import com.quameria.models.Job;

import java.util.ArrayList;

public class ResultFreelancer {
    public boolean isSuccess = false;

    public ResultFreelancer() {
        super();
    }
    public String jobType = "";

    public ArrayList<Job> jobs = new ArrayList<>();
    public String errMsg = "";

}
