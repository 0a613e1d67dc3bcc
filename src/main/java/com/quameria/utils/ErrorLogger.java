package com.quameria.utils;

import android.util.Log;

import java.util.Arrays;

public class ErrorLogger {

    private static String ErrorTag = "quameria_ERROR";
    public static String seperator = "#@#";

    public static void ErrorLog(Exception ex, String fun, String ClassFile, String userMsg) {
        try {
            String msg = seperator + "UserMsg: " + ex.getMessage() + seperator +
                    "StackTrace: " + Arrays.toString(ex.getStackTrace()) + seperator +
                    "LocalizedMessage: " + ex.getLocalizedMessage() + seperator +
                    " Method Name:" + fun + seperator +
                    " Class Name:" + ClassFile + seperator +
                    " User UserPost:" + userMsg + seperator;

            Log.d(ErrorTag, msg);
        } catch (Exception exc) {
        }
    }
}
