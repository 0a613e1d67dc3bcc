/*
 * Pairs a message string with an integer index, which default to empty and zero.
 */
package com.quameria.eventBusModel;

public class ResultSetTitle {
    public String msg = "";
    public int _index = 0;
    public ResultSetTitle() {
        super();
    }
}
