package com.orange.labs.diagmobile.sdk.rom.utils;

/**
 * Error constants of the ROM API
 */
public class RomConstants {

    /** ROM Test already registered **/
    public static final String ERROR_ALREADY_REGISTER_TO_ROM_TEST = "rom_test_already_register";

    /** Rom has already posted **/
    public static final String ERROR_ROM_ALREADY_POSTED = "rom_already_posted";

    /** Not an Orange customer Rom **/
    public static final String ERROR_NON_ROM_ORANGE = "non_orange_rom";

    /** Request error **/
    public static final String ERROR_REQUEST_ERROR = "request_error";

    /** Exception occurred during the request **/
    public static final String ERROR_REQUEST_EXCEPTION = "request_exception";

    /** Null Json object **/
    public static final String ERROR_JSON_ERROR_NULL_OBJECT = "json_error_null_object";

    /** Json exception **/
    public static final String ERROR_JSON_ERROR_EXCEPTION = "json_error_exception";

    /** Problem building the Rom Build Info **/
    public static final String ERROR_ROM_BUILD_INFO_PROBLEM = "rom_build_info_problem";
}
