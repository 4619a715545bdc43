/*
 * Forwards each call unchanged to DgmLog, so the ROM code and the rest of the SDK share one set of
 * level switches and one configureLogs.
 */
package com.orange.labs.diagmobile.sdk.rom.utils;

import com.orange.labs.diagmobile.sdk.utils.DgmLog;

/**
 * Logs of the ROM part of the SDK: the same switches as DgmLog
 */
public class RomLog {

    public static void configureLogs(boolean verbose, boolean debug, boolean info, boolean warning, boolean error) {
        DgmLog.configureLogs(verbose, debug, info, warning, error);
    }

    public static void i(String tag, String msg) {
        DgmLog.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        DgmLog.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        DgmLog.e(tag, msg);
    }
}
