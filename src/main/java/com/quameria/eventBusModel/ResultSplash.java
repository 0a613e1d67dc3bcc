/*
 * Result holder with an error message and a success flag that stays false until set.
 */
package com.quameria.eventBusModel;

public class ResultSplash {
    public String errorMsg = "";

    public ResultSplash() {
        super();
    }

    public boolean isSuccess = false;
}
