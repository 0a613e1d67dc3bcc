/*
 * Result holder with an existence flag, false by default, and an error message.
 */
package com.quameria.eventBusModel;

public class ResultIsUserExist {
    public boolean isExist = false;
    public String errorMsg = "";

    public ResultIsUserExist() {
    }
}
