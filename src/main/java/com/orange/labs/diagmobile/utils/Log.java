/*
 * Writes straight to android.util.Log with no level switch, unlike the SDK's DgmLog.
 */
package com.orange.labs.diagmobile.utils;

/**
 * Logs of the application, onto android.util.Log
 */
public class Log {

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
