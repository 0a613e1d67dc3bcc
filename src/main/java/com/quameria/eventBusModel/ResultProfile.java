/*
 * Result holder with an error message, empty by default, and a success flag, false by default.
 */
package com.quameria.eventBusModel;

public class ResultProfile {
    public String errorMsg = "";
    public boolean isSuccess = false;

    public ResultProfile() {
        super();
    }
}
