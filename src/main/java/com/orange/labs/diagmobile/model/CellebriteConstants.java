/*
 * Holds string keys and enumerated string values shared across the model classes. The shown code
 * compares these values with String.equals, so spelling and case must match exactly. Some constant
 * names differ from their values; touchingGridCorrect, for example, holds isAllGridFilled, so
 * search by value when tracing a key.
 */
package com.orange.labs.diagmobile.model;

public class CellebriteConstants {
    // CELLEBRITE Specs
    public static final String connectivityInfo = "connectivityInfo";
    /**
     * Many values here equal field names in the model classes, such as scale, temperature,
     * internalFree and memoryTotal, and further down level, plugged and brightnessLevel.
     */
    public static final String scale = "scale";
    public static final String temperature = "temperature";
    public static final String version = "version";
    public static final String batteryHealth = "batteryHealth";
    public static final String getBatteryHealth = "getBatteryHealth";
    /**
     * Good, Fair and Bad are capitalised values, unlike the camelCase keys around them.
     */
    public static final String good = "Good";
    public static final String fair = "Fair";
    public static final String bad = "Bad";
    public static final String cacheSize = "cacheSize";
    public static final String internalTotal = "internalTotal";
    public static final String internalFree = "internalFree";
    public static final String externalTotal = "externalTotal";
    public static final String externalFree = "externalFree";
    public static final String externalState = "externalState";
    public static final String storageInfo = "storageInfo";
    public static final String memoryTotal = "memoryTotal";
    public static final String memoryFree = "memoryFree";
    public static final String memoryInfo = "memoryInfo";
    public static final String checkPixelation = "checkPixelation";
    public static final String checkTyping = "checkTyping";
    public static final String checkButtons = "checkButtons";
    public static final String timedOut = "timedOut";
    /**
     * Holds the same lowercase string as Constants.DIAGNOSIS_RESULT_SUCCESS.
     */
    public static final String success = "success";
    public static final String setValue = "setValue";
    public static final String name = "name";
    public static final String severity = "severity";
    /**
     * These storage state values spell the same names as MemoryStateVO.ExternalState constants, so
     * ExternalState.valueOf can map NOFS, SHARED, UNMOUNTABLE and UNMOUNTED.
     */
    public static final String nofs = "NOFS";
    public static final String shared = "SHARED";
    public static final String unmountable = "UNMOUNTABLE";
    public static final String unmounted = "UNMOUNTED";
    /**
     * UNKNOWN is the default for BatteryStateVO's plugged, status and state fields. A battery
     * object that was never filled therefore reads as not charging.
     */
    public static final String unknown = "UNKNOWN";
    public static final String level = "level";
    public static final String plugged = "plugged";
    public static final String status = "status";
    public static final String present = "present";
    public static final String doesSlotExists = "doesSlotExists";
    public static final String hasUserAccepted = "hasUserAccepted";
    public static final String checkTouchGrid = "checkTouchGrid";
    public static final String setScreenOffTimeout = "setScreenOffTimeout";
    public static final String screenTimeout = "screenTimeout";
    /**
     * BatteryStateVO.isCharging accepts any of these three plug values, while isPresent checks
     * only USB and AC.
     */
    public static final String usb = "USB";
    public static final String ac = "AC";
    public static final String wireless = "WIRELESS";
    /**
     * DISCHARGING, CHARGING and FULL are the status values BatteryStateVO tests. CHARGING or FULL
     * together with a plug value means charging.
     */
    public static final String discharging = "DISCHARGING";
    public static final String charging = "CHARGING";
    public static final String full = "FULL";
    public static final String getInstalledApplications = "getInstalledApplications";
    public static final String getCrashedApplications = "getCrashedApplications";
    public static final String getMaliciousApplications = "getMaliciousApplications";
    public static final String uninstallApplications = "uninstallApplications";
    /**
     * Named appPackage because package is a reserved word in Java and cannot be a field name.
     */
    public static final String appPackage = "package";
    public static final String isSystem = "isSystem";
    public static final String appSize = "appSize";
    public static final String getRemovableStorage = "getRemovableStorage";
    public static final String isRemovableStorageExist = "isRemovableStorageExist";
    public static final String removableTotal = "removableTotal";
    public static final String removableFree = "removableFree";
    public static final String isRemovable = "isRemovable";
    public static final String getRemovableBattery = "getRemovableBattery";
    public static final String batteryInfo = "batteryInfo";
    public static final String getRooted = "getRooted";
    public static final String isRooted = "isRooted";
    public static final String bluetooth = "bluetooth";
    public static final String nfc = "nfc";
    public static final String mobileData = "mobileData";
    public static final String wifi = "wifi";
    public static final String gps = "gps";
    /**
     * Keys come in pairs for each button, one for support and one for a press. Match incoming keys
     * against the string value, not the field name.
     */
    public static final String buttonsSearchSupported = "isSearchSupported";
    public static final String buttonsSearchPressed = "hasSearchSupported";
    public static final String buttonsBackSupported = "isBackSupported";
    public static final String buttonsBackPressed = "hasBackPressed";
    public static final String buttonsHomeSupported = "isHomeSupported";
    public static final String buttonsHomePressed = "hasHomePressed";
    public static final String buttonsMenuSupported = "isMenuSupported";
    public static final String buttonsMenuPressed = "hasMenuPressed";
    public static final String buttonsPowerSupported = "isPowerSupported";
    public static final String buttonsPowerPressed = "hasPowerPressed";
    public static final String buttonsVolumeDownSupported = "isVolumeDownSupported";
    public static final String buttonsVolumeDownPressed = "hasVolumeDownPressed";
    public static final String buttonsVolumeUpSupported = "isVolumeUpSupported";
    public static final String buttonsVolumeUpPressed = "hasVolumeUpPressed";
    public static final String notSupported = "notSupported";
    public static final String typingCorrect = "typingCorrect";
    public static final String touchingGridCorrect = "isAllGridFilled";
    /**
     * MOUNTED, READ_ONLY, BAD_REMOVAL and REMOVED likewise share names with ExternalState
     * constants.
     */
    public static final String mounted = "MOUNTED";
    public static final String read_only = "READ_ONLY";
    public static final String checking = "CHECKING ";
    /**
     * NOT_CHARGING and NOT_PLUGGED are not among the values isCharging accepts, so either one
     * yields false there.
     */
    public static final String not_charging = "NOT_CHARGING";
    public static final String not_plugged = "NOT_PLUGGED";
    public static final String bad_removal = "BAD_REMOVAL";
    public static final String removed = "REMOVED";

    public static final String brightnessMode = "brightnessMode";
    public static final String brightnessLevel = "brightnessLevel";
    public static final String maxBrightnessLevel = "maxBrightnessLevel";
    public static final String setBrightnessMode = "setBrightnessMode";
    /**
     * AUTO and MANUAL equal the names of DisplayStateVO.BrightnessMode constants, so
     * BrightnessMode.valueOf can convert them.
     */
    public static final String auto = "AUTO";
    public static final String manual = "MANUAL";
    public static final String clearCache = "clearCache";

    // CELLEBRITE Severity values
    public static final String Trustworthy = "Trustworthy";
    /**
     * ApplicationsStateVO ranks these six through its severityLevel list, from Trustworthy lowest
     * to Malicious highest. Its malware view keeps only Suspicious, Unwanted and Malicious.
     */
    public static final String Benign = "Benign";
    public static final String Moderate = "Moderate";
    public static final String Suspicious = "Suspicious";
    public static final String Unwanted = "Unwanted";
    public static final String Malicious = "Malicious";

    public static final String displayInfo = "displayInfo";
    /**
     * These colour values are lowercase, unlike the uppercase state values above.
     */
    public static final String red = "red";
    public static final String green = "green";
    public static final String blue = "blue";
    public static final String white = "white";
}
