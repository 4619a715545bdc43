/*
 * Shared app-wide constants: result strings, enumerations, storage, RAM, battery and display
 * thresholds, and fixed package names.
 */
package com.orange.labs.diagmobile.model;

public class Constants {
    // Application UseAppFlow Constants
    public static final String DIAGNOSIS_TYPE = "DIAGNOSIS_TYPE";
    public static final String DIAGNOSIS_RESULT = "DIAGNOSIS_RESULT";
    public static final String DIAGNOSIS_RESULT_TIMEOUT = "timeout";
    public static final String DIAGNOSIS_RESULT_SUCCESS = "success";
    public static final String DIAGNOSIS_RESULT_FAILED = "failed";
    public static final String DIAGNOSIS_RESULT_ERROR = "error";

    // Public access
    public static final String SERVER_URL = "http://server.example";

    // Public enumeration
    public enum ClientType {orange, sosh, unknown}
    public enum TlmItem {INSERT_SIM_CARD, SET_UP_SMSC}
    /**
     * The values carry a leading underscore because Java identifiers cannot start with a digit, as
     * _2G shows.
     */
    public enum DataNetworkSubCategory {_2G, _3G, _3GPLUS, _HPLUS, _4G, unknown}
    public enum ComponentId { voice, messages, internet, device }
    public enum ComponentState {NO_PB, BROKEN, DISABLED}

    /**
     * Pairs a component's state with its first problem. Both fields are public and start null.
     */
    public static class ComponentStateInfo {
        public ComponentState state;
        public ProblemVO firstProblem;
    }

    /**
     * These are fractions of total capacity. MemoryStateVO treats a store as full when free is
     * below total times 0.1, so free 99 of a total of 1000 counts as full.
     */
    public static final double PERFORMANCE_TEST_INTERNAL_STORAGE_THRESHOLD = 0.1;
    public static final double PERFORMANCE_TEST_PHONE_STORAGE_THRESHOLD = 0.1;
    public static final double PERFORMANCE_TEST_MIXED_STORAGE_THRESHOLD = 0.1;
    public static final double PERFORMANCE_TEST_RAM_THRESHOLD = 0.1;

    public static final long DISPLAY_TEST_SCREEN_TIMEOUT_THRESHOLD = 30000;
    /**
     * Compared against BatteryStateVO.getPercent, so a battery under 30 percent counts as low.
     */
    public static final long BATTERY_TEST_LEVEL_THRESHOLD = 30;
    /**
     * BatteryStateVO.forceBatteryTempErrorValue sets 96.0, one step above this.
     */
    public static final long BATTERY_TEST_TEMPERATURE_THRESHOLD = 95;
    public static final long BATTERY_TEST_TEMPERATURE_MAX = 140;
    public static final int MAX_HISTORY_DATE = 3;

    public static final float DISABLED_VIEW_ALPHA = 0.6f;

    public static final String CLOUD_APP_PACKAGE_NAME = "com.orange.fr.cloudorange";
    public static final String USAGE_APP_PACKAGE_NAME = "com.orange.orangeetmoi";
    public static final String NETWORK_APP_PACKAGE_NAME = "com.orange.wifiorange";
    public static final String NETWORK_APP_MINIMUM_VERSION = "4.0.0";
}
