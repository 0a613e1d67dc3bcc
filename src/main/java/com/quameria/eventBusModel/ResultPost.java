/*
 * Result holder for a success flag, an error message and a UserPost list that starts empty rather
 * than null.
 */
package com.quameria.eventBusModel;

import com.quameria.models.UserPost;

import java.util.ArrayList;

public class ResultPost {
    public boolean isSuccess = false;
    public String errorMsg = "";
    public ArrayList<UserPost> userPosts = new ArrayList<>();

    public ResultPost() {
        super();
    }
}
