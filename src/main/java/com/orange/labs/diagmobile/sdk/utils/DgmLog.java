/*
 * Checks a static per-level flag on every call, so configureLogs takes effect for all later calls
 * from any code in the process.
 */
package com.orange.labs.diagmobile.sdk.utils;

import android.util.Log;

/**
 * Logs of the SDK, onto android.util.Log, each level behind its own switch (see DgmApiConfig.configureLogs)
 */
public class DgmLog {

    /**
     * volatile makes a change made on one thread visible to logging on the others; verbose starts
     * off and the other levels start on.
     */
    private static volatile boolean sVerbose = false;
    private static volatile boolean sDebug = true;
    private static volatile boolean sInfo = true;
    private static volatile boolean sWarning = true;
    private static volatile boolean sError = true;

    public static void configureLogs(boolean verbose, boolean debug, boolean info, boolean warning, boolean error) {
        sVerbose = verbose;
        sDebug = debug;
        sInfo = info;
        sWarning = warning;
        sError = error;
    }

    public static void i(String tag, String msg) {
        if (sInfo) Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (sDebug) Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (sError) Log.e(tag, msg);
    }
}
