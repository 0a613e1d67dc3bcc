/*
 * Plain result holder with a success flag, false until set, and an error message.
 */
package com.quameria.eventBusModel;

public class ResultCreateUser {
    public String errorMsg = "";

    public boolean isSuccess = false;

    public ResultCreateUser() {}
}
