/*
 * Holds the identifiers shared across the diagnostic SDK: string prefixes that are joined to a
 * problem enum name to form a problem id such as "TEL_NO_SIM", plus error codes and enums for
 * network categories, model change kinds and test categories. DgmProblemVO reads an id's prefix to
 * order problems, flag warnings and pick out service-part problems, and it builds resource names
 * from the full id.
 */
package com.orange.labs.diagmobile.sdk.model;

public class DgmConstants {


    public static final int DGM_SDK_UNAVAILABLE = -1;

    /**
     * DgmProblemVO.compareTo rebuilds a prefix as the text before the first underscore plus one
     * underscore. A prefix therefore matches these constants only if it has no other underscore
     * before its end. Known prefixes sort in the order TEL, ROM, SMS, MMS, INTERNET.
     */
    public static final String TEL_PROBLEM_PREFIX = "TEL_";
    public static final String ROM_PROBLEM_PREFIX = "ROM_";
    public static final String SMS_PROBLEM_PREFIX = "SMS_";
    public static final String MMS_PROBLEM_PREFIX = "MMS_";
    public static final String INTERNET_PROBLEM_PREFIX = "INTERNET_";

    // Rom Test Errors
    public static final String ERROR_ROM_TEST_ALREADY_IN_PROGRESS = "rom_test_already_in_progress";
    public static final String ERROR_ROM_POST_ALREADY_IN_PROGRESS = "rom_post_already_in_progress";
    // SMS Test Errors
    public static final String ERROR_SMS_TEST_RADIO_OFF_AFTER_LAUNCH = "sms_test_radio_off";
    public static final String ERROR_SMS_TEST_SIM_NOT_READY = "sms_test_sim_not_ready";
    public static final String ERROR_SMS_TEST_NO_SERVICE_AFTER_LAUNCH = "sms_test_no_service";
    public static final String ERROR_SMS_TEST_ROAMING = "sms_test_roaming";
    public static final String ERROR_SMS_TEST_NON_SIM_ORANGE = "sms_test_non_orange_sim";
    public static final String ERROR_SMS_TEST_ALREADY_IN_PROGRESS = "sms_test_already_in_progress";
    public static final String ERROR_SMS_TEST_BAD_SERVICE_STATE = "sms_test_bad_service_state";
    public static final String ERROR_SMS_TEST_ALREADY_REGISTER_TO_MESSAGES_TEST = "sms_test_already_register";
    public static final String ERROR_SMS_TEST_LAUNCH_FAILED = "sms_test_launch_failed";    
    public static final String ERROR_SMS_TEST_AIRPLANE_MODE =  "sms_test_airplane_mode";

    
    
    // Data network categories values
    // ------------------------------------------------------------------------
    
    public enum DataNetworkCategory { _2G, _3G, _4G, unknown }
    /**
     * A Java identifier cannot begin with a digit, hence the leading underscore on the generation
     * names.
     */
    public enum DataNetworkSubCategory { _2G, _3G, _3GPLUS, _HPLUS, _4G, unknown }
    
    
    // Controller changes values
    // ------------------------------------------------------------------------
    
    public enum ModelChangedType { DATA_CHANGED, PROBLEMS_CHANGED, PROGRESS_CHANGED }


    // Test categories identifiers
    // ------------------------------------------------------------------------

    public enum TestCategoryId { telephony, messages, internet }

    public enum TestCategoryState { ENABLED_OK, ENABLED_FAILED, DISABLED }

    /**
     * This is a plain holder with public fields and no constructor, so both fields start null
     * until they are assigned.
     */
    public static class TestCategoryStateInfo {
        public TestCategoryState state;
        public DgmProblemVO firstProblem;
    }


    // Problems identifiers
    // ------------------------------------------------------------------------

    public enum TelephonyProblem {

        /**
         * DgmTelephonyController publishes at most one of these per test run, each joined to
         * TEL_PROBLEM_PREFIX. It publishes an empty map when the service state is in service, and
         * nothing at all when the SIM state is -1.
         */
        AIRPLANE_MODE_ON,
        NO_SIM,
        SIM_CODE_NEEDED,
        SIM_UNREADABLE,
        RADIO_OFF,
        NO_NETWORK_AUTO,
        NO_NETWORK_MANUAL,
        EMERGENCY_AUTO,
        EMERGENCY_MANUAL,
        UNKNOWN;
    }

    public enum RomProblem {

        NOT_LAST_ROM,
        NOT_LAST_ROM_MAYBE;
    }

    public enum SmsProblem {

        SENT_FAILED,
        INCORRECT_SMSC,
        RECEPTION_FAILED;
    }

    public enum MmsProblem {

        MMS_APN_KO;
    }

    public enum InternetProblem {

         WIFI_AUTH,
         WIFI_SECURE_REDIRECT,
         NETWORK_2G,
        ORANGE_REDIRECT,
        ORANGE_REDIRECT_ROAMING,

        POOR_WIFI_CONNECTION,
        POOR_DATA_CONNECTION,
        POOR_DATA_CONNECTION_ROAMING,
        DATA_CONNECTING,
        DATA_SUSPENDED,
        DATA_ROAMING_DISABLED,
        DATA_DISABLED,

        I10,
        I11,
        INTERNET_APN_KO,
        I13,
        I14,
        NO_CONNECTION_ROAMING,
        I16,
        I17,
        I18,
        WIFI_REDIRECT;
    }

    
    
}
