/*
 * Turns an exception into one string of its message, stack frames, localized message, method name,
 * class name and caller note, all joined by a separator. It writes that string to the debug log
 * under a fixed tag and swallows any failure.
 */
package com.quameria.utils;

import android.util.Log;

import java.util.Arrays;

public class ErrorLogger {

    private static String ErrorTag = "quameria_ERROR";
    /**
     * Public so that readers of the log can split entries on the same marker.
     */
    public static String separator = "#@#";

    public static void ErrorLog(Exception ex, String methodName, String className, String userMsg) {
        try {
            String msg = separator + "UserMsg: " + ex.getMessage() + separator +
                    "StackTrace: " + Arrays.toString(ex.getStackTrace()) + separator +
                    "LocalizedMessage: " + ex.getLocalizedMessage() + separator +
                    " Method Name:" + methodName + separator +
                    " Class Name:" + className + separator +
                    " User Message:" + userMsg + separator;

            Log.d(ErrorTag, msg);
        } catch (Exception exc) {
        }
    }
}
