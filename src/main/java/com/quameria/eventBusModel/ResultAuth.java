/*
 * Holds an authentication outcome: a success flag, false by default, and error text.
 */
package com.quameria.eventBusModel;

public class ResultAuth {
    public String errorMsg = "";

    public ResultAuth() {
    }

    public boolean isSuccess = false;

}
