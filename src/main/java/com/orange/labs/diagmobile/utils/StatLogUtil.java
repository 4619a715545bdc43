/*
 * Builds semicolon-separated usage records for the diagnostic screens, sends each one through the
 * comScoreUtilsInstance helper's hidden call, and echoes it to Log with a readable timestamp. A
 * single instance comes from getInstance. startStatLog should run first so the helper is started
 * and the start and context records open the session. Every record goes through the private log
 * method, which stamps it with the device identifier, a session identifier, the time and a rising
 * counter. No log* method writes anything when the statlog_activated resource is not "true".
 * Shared fields remember the last state per component, the visible problems, the last solved
 * problem, the profile flags and the network subcategory, so unchanged values are not written
 * twice.
 */
package com.orange.labs.diagmobile.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.orange.labs.diagmobile.R;
import com.orange.labs.diagmobile.controller.Controller;
import com.orange.labs.diagmobile.model.Constants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

public class StatLogUtil {
    final static String TAG = "DGM_StatLogUtil";

    /**
     * Used only for the human-readable prefix in the Log output; the timestamp inside the record
     * itself is epoch milliseconds from Date.getTime.
     */
    final static SimpleDateFormat mLogDateFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.ENGLISH);

    private String mDeviceImei = "";
    private String mDeviceCommercialName = "";
    private String mSessionIdentifier = "";
    /**
     * Counter within this instance, starting at 1 and incremented once per record by log.
     */
    private int mLogNumber;
    private boolean mStatLogActivated = false;
    /**
     * Maps a component's enum name to its last written "state;in_progress" or "state;finished"
     * pair; used both to drop repeats and to build the leave record.
     */
    private HashMap<String, String> mLastComponentLog;
    /**
     * Problem codes seen at the last logVisibleProblems call; the next call compares against this
     * set to emit appeared and disappeared records.
     */
    private HashSet<String> mVisibleProblems;
    /**
     * Last code written as solved. Any other record clears it, so a repeat is suppressed only
     * while nothing else was logged in between.
     */
    private String mLastLogProblemSolvedDevCode;
    /**
     * Set once and never reset, so each instance writes the leave record at most once.
     */
    private boolean mIsLeaveHomeScreenStatusAlreadyLogged = false;

    /**
     * Last written profile flags, null until the first profile record, so the first call with
     * non-null flags always counts as a change.
     */
    private Boolean mIsSureOrangeUser = null;
    private Boolean mIsSureNonOrangeUser = null;
    private Boolean mIsDeviceRooted = null;
    private Boolean mIsRomOrange = null;
    private Boolean mIsServicePartEnabled = null;
    private Boolean mIsDevicePartEnabled = null;
    /**
     * Serial last seen by logUserProfileWithSimNumber; compared to detect a SIM change.
     */
    private String mSimSerialNumber = null;
    /**
     * Starts at unknown, so the first reported change is described as coming from unknown.
     */
    private Constants.DataNetworkSubCategory mOldSubCategory = Constants.DataNetworkSubCategory.unknown;

    private UtilsComScore comScoreUtilsInstance;

    /**
     * Codes whose click record in logClickProblem ends in ";leaf".
     */
    static private ArrayList<String> mSimpleResolutionProblem = new ArrayList<>(Arrays.asList(
            "_T_03", "_T_04", "_T_09", "_T_11", "_S_01", "_S_02", "_S_03", "_I_02", "_I_06", "_I_07",
            "_B_01", "_B_02", "_B_03", "_B_04", "_B_05", "_B_06", "_B_07", "_P_02"));
    /**
     * Codes whose click record in logClickProblem ends in ";path".
     */
    static private ArrayList<String> mQuestionResolutionProblem = new ArrayList<>(Arrays.asList(
            "_T_02", "_T_06", "_T_07", "_T_08", "_T_10", "_I_04", "_I_05", "_I_10", "_I_11", "_I_13",
            "_I_14", "_I_15", "_I_16", "_I_17", "_I_18", "_I_20"));
    /**
     * Codes in this list get a plain "code;click" record, the same format used for codes found in
     * no list.
     */
    static private ArrayList<String> mButtonResolutionProblem = new ArrayList<>(Arrays.asList(
            "_T_01", "_R_01", "_R_02", "_M_01", "_I_01", "_I_03", "_I_08", "_I_09", "_I_12", "_I_19",
            "_I_21", "_I_22", "_P_01", "_P_03", "_P_04", "_P_05", "_P_07", "_E_21", "_E_25"));


    /*
    Singleton
     */
    private static StatLogUtil instance = null;

    /**
     * Reads the device identifier and draws a four-character session identifier. Logging is
     * enabled only when the statlog_activated string equals "true", ignoring case. The commercial
     * name is kept only when both manufacturer and model names are non-empty, with spaces turned
     * into underscores, so "Acme" and "Phone X" give "Acme_Phone_X".
     */
    public StatLogUtil(Context context) {
        mDeviceImei = SystemUtil.getDeviceImei(context);
        mSessionIdentifier = SystemUtil.getRandomString(4);
        mLogNumber = 1;
        mLastComponentLog = new HashMap<>();
        mVisibleProblems = new HashSet<>();
        mStatLogActivated = context.getString(R.string.statlog_activated).toLowerCase(Locale.ENGLISH).equals("true");
        comScoreUtilsInstance = UtilsComScore.getInstance(context);
        String manufacturerCommercialName = Controller.getCommercialManufacturerInfo(context);
        String modelCommercialName = Controller.getCommercialModelInfo(context);
        if (!TextUtils.isEmpty(manufacturerCommercialName) && !TextUtils.isEmpty(modelCommercialName)) {
            mDeviceCommercialName = manufacturerCommercialName.replace(" ", "_") + "_" + modelCommercialName.replace(" ", "_");
        }
    }

    /**
     * The first call creates the instance from the given context. Later calls ignore their
     * argument and return the same object, so the session identifier and counter stay the same
     * across callers.
     */
    public static StatLogUtil getInstance(Context context) {
        if (instance == null) {
            instance = new StatLogUtil(context);
        }
        return instance;
    }

    /**
     * Initialize the StatLog mechanism
     */
    public void startStatLog() {
        // The helper is started before the start and context records are sent through it.
        comScoreUtilsInstance.start();
        logNewTestSession();
    }

    /**
     * Log a new message to StatLog
     */
    private void log(String message, boolean resetMessageSolved) {
        // Every record except problem_solved passes true here. That clears the remembered solved
        // code, so the next logProblemSolved for the same code is written again.
        if (resetMessageSolved) {
            mLastLogProblemSolvedDevCode= null;
        }
        // The record layout is identifier;session;epoch millis;counter;message. For example, the
        // first call with "start" gives "<identifier>;<session>;<millis>;1;start" and leaves
        // mLogNumber at 2. Messages are themselves semicolon-separated, so the whole record reads
        // as one flat field list.
        String logMsg = String.format(Locale.ENGLISH, "%s;%s;%d;%d;%s", mDeviceImei, mSessionIdentifier, new Date().getTime(), mLogNumber++,
                message);
        // The record goes to the helper first, then to Log, prefixed by the formatted local time.
        comScoreUtilsInstance.hidden(logMsg);
        String logtime = mLogDateFormat.format(new Date());
        Log.i(TAG, String.format("%s - %s", logtime, logMsg));
    }

    /**
     * Default form, used by every caller except logProblemSolved.
     */
    private void log(String message) {
        log(message, true);
    }

    /**
     * Log this to mark the beginning of test session
     */
    private void logNewTestSession() {
        // Writes "start" followed by one context record describing the device build.
        if (mStatLogActivated) {
            log("start");

            // Whitespace and semicolons in these build strings become underscores, so they cannot
            // split the record into extra fields.
            String manufacturer = Build.MANUFACTURER
                    .replaceAll("\\s|;", "_");
            String model = Build.MODEL.replaceAll("\\s|;",
                    "_");
            String board = Build.FINGERPRINT
                    .replaceAll("\\s|;", "_");
            // The context record has five fields after "context", or six when the constructor
            // resolved a commercial name.
            if (TextUtils.isEmpty(mDeviceCommercialName)) {
                log(String.format("context;%s;%s;%s;%s;%s", mDeviceImei, manufacturer,
                        model, Build.VERSION.RELEASE, board));
            } else {
                log(String.format("context;%s;%s;%s;%s;%s;%s", mDeviceImei, manufacturer,
                        model, Build.VERSION.RELEASE, board, mDeviceCommercialName));
            }
        }
    }

    /**
     * Emits one "leave" record listing every ComponentId in enum order with its last stored state
     * pair. A component never logged contributes the text "null". For example, with two components
     * where only the first was stored as "ok;finished", the message is
     * "leave;FIRST;ok;finished;SECOND;null".
     */
    public void logLeaveHomeScreenStatus() {
        if (!mStatLogActivated || mIsLeaveHomeScreenStatusAlreadyLogged) {
            return;
        }
        // The flag is set before logging, so whichever click method calls this first writes the
        // record and all later calls return at once.
        mIsLeaveHomeScreenStatusAlreadyLogged = true;
        String status = "leave";
        for (Constants.ComponentId componentId : Constants.ComponentId.values()) {
            String componentName = componentId.name();
            status += ";" + componentName + ";" + mLastComponentLog.get(componentName);
        }
        log(status);
    }

    /**
     * Log a new category state
     *
     * @param componentProgress if true, the components's state is not stable yet,
     *                          this means that we might log again this component in a few
     *                          seconds
     */
    public void logNewComponentState(Constants.ComponentId componentId, String categoryStateStr, boolean componentProgress) {
        if (mStatLogActivated) {
            String componentName = componentId.name();
            // For example, state "ok" that is not yet stable gives "ok;in_progress". The record is
            // written only when this pair differs from the one stored for the component, so
            // repeated identical updates are dropped.
            String logCurrentComp = String.format("%s;%s", categoryStateStr, componentProgress ? "in_progress" : "finished");
            String lastComponentLog = mLastComponentLog.get(componentName);
            if (!logCurrentComp.equals(lastComponentLog)) {
                log(String.format("%s;%s", componentName, logCurrentComp));
                mLastComponentLog.put(componentName, logCurrentComp);
            }
        }
    }

    /**
     * Diffs the new set against the stored one. With stored {A, B} and new {B, C}, C is written as
     * appeared and A as disappeared, each tagged with the connection type, and the stored set
     * becomes {B, C}. The order of records follows HashSet iteration.
     */
    public void logVisibleProblems(HashSet<String> visibleProblems, boolean isServiceDataConnectedViaWiFi) {
        if (mStatLogActivated) {
            String internetType;
            if (isServiceDataConnectedViaWiFi) {
                internetType = "internet_wifi";
            } else {
                internetType = "internet_mobile";
            }

            for (String visibleProblemDevCode : visibleProblems) {
                if (!mVisibleProblems.contains(visibleProblemDevCode)) {
                    log(String.format("%s;appeared;%s", visibleProblemDevCode, internetType));
                }
            }
            for (String visibleProblemDevCode : mVisibleProblems) {
                if (!visibleProblems.contains(visibleProblemDevCode)) {
                    log(String.format("%s;disappeared;%s", visibleProblemDevCode, internetType));
                }
            }
            // Contents are copied into the field's own set, so later changes to the caller's set
            // do not affect the next diff.
            mVisibleProblems.clear();
            mVisibleProblems.addAll(visibleProblems);
        }
    }

    public void logClickComponentToProblem(Constants.ComponentId componentId, String problemDevCode, String categoryStateStr) {
        if (mStatLogActivated) {
            log(String.format("%s;click;%s;%s", problemDevCode, componentId.name(), categoryStateStr));
        }
        // Every click method here also tries the one-time leave record, which does nothing if
        // logging is off or the record was already written.
        logLeaveHomeScreenStatus();
    }

    public void logClickComponent(Constants.ComponentId componentId, String categoryStateStr) {
        if (mStatLogActivated) {
            log(String.format("%s;click;%s", componentId.name(), categoryStateStr));
        }
        logLeaveHomeScreenStatus();
    }

    public void logClickProblem(String problemDevCode) {
        if (mStatLogActivated) {
            // Membership in the three static lists picks the suffix: ";leaf", ";path", or none.
            // Button-list codes and unlisted codes give the same record.
            if (mSimpleResolutionProblem.contains(problemDevCode)) {
                log(String.format("%s;click;leaf", problemDevCode));
            } else if (mQuestionResolutionProblem.contains(problemDevCode)) {
                log(String.format("%s;click;path", problemDevCode));
            } else if (mButtonResolutionProblem.contains(problemDevCode)) {
                log(String.format("%s;click", problemDevCode));
            } else {
                log(String.format("%s;click", problemDevCode));
            }
        }
        logLeaveHomeScreenStatus();
    }

    public void logClickProblemUnsolvedAssistance() {
        if (mStatLogActivated) {
            // Lists the problems stored by the last logVisibleProblems call in Arrays.toString
            // form, for example "more;click;[A, B]", with the whole bracketed list in a single
            // field.
            log(String.format("more;click;%s", Arrays.toString(mVisibleProblems.toArray())));
        }
        logLeaveHomeScreenStatus();
    }

    /**
     * Without the second argument the component is treated as enabled.
     */
    public void logClickComponentSpecificAssistance(Constants.ComponentId componentId) {
        logClickComponentSpecificAssistance(componentId, true);
    }

    /**
     * A disabled component adds a trailing ";DISABLED" field.
     */
    public void logClickComponentSpecificAssistance(Constants.ComponentId componentId, boolean enabledComponent) {
        if (mStatLogActivated) {
            if (enabledComponent) {
                log(String.format("%s;click_help", componentId.name()));
            } else {
                log(String.format("%s;click_help;DISABLED", componentId.name()));
            }
        }
    }

    public void logClickAssistanceInProblem(String problemDevCode) {
        if (mStatLogActivated) {
            log(String.format("%s;click_help", problemDevCode));
        }
    }

    public void logAutomaticResolutionSuccess(String problemDevCode) {
        if (mStatLogActivated) {
            log(String.format("%s;auto_resolution_click;success", problemDevCode));
        }
    }

    public void logAutomaticResolutionFailed(String problemDevCode) {
        if (mStatLogActivated) {
            log(String.format("%s;auto_resolution_click;failed", problemDevCode));
        }
    }

    public void logSemiAutomaticResolution(String problemDevCode) {
        if (mStatLogActivated) {
            log(String.format("%s;semi_auto_resolution_click", problemDevCode));
        }
    }

    /**
     * Passes false to log so this record does not clear its own memory. Solved A then solved A
     * writes once. Solved A, another record, then solved A writes twice, because the other record
     * cleared the remembered code.
     */
    public void logProblemSolved(String problemDevCode) {
        if (mStatLogActivated) {
            if (!problemDevCode.equals(mLastLogProblemSolvedDevCode)) {
                mLastLogProblemSolvedDevCode = problemDevCode;

                log(String.format("%s;problem_solved", problemDevCode), false);
            }
        }
    }

    /**
     * For problem A at point p2 this writes "A;path;p2;leaf" when leaf is true, otherwise
     * "A;path;p2".
     */
    public void logProblemResolutionPath(String currentPoint, String problemDevCode, boolean leaf) {
        if (mStatLogActivated) {
            log(String.format("%s;path;%s%s", problemDevCode, currentPoint, leaf ? ";leaf" : ""));
        }
    }

    public void logProblemResolutionPath(String currentPoint, String problemDevCode) {
        if (mStatLogActivated) {
            logProblemResolutionPath(currentPoint, problemDevCode, false);
        }
    }

    /**
     * The given test name is the third field; the success and failed variants add the outcome as a
     * fourth field.
     */
    public void logCellebriteResolutionSuccess(String problemDevCode, String cellebriteTestName) {
        if (mStatLogActivated) {
            log(String.format("%s;cellebrite_resolution_click;%s;success", problemDevCode, cellebriteTestName));
        }
    }

    public void logCellebriteResolutionFailed(String problemDevCode, String cellebriteTestName) {
        if (mStatLogActivated) {
            log(String.format("%s;cellebrite_resolution_click;%s;failed", problemDevCode, cellebriteTestName));
        }
    }

    /**
     * Same as the two outcome variants but with no outcome field.
     */
    public void logCellebriteResolution(String problemDevCode, String cellebriteTestName) {
        if (mStatLogActivated) {
            log(String.format("%s;cellebrite_resolution_click;%s", problemDevCode, cellebriteTestName));
        }
    }

    /**
     * The client type is appended through its toString, giving "contact_us;click;user_" followed
     * by that name.
     */
    public void logClickContactUs(Constants.ClientType clientType) {
        if (mStatLogActivated) {
            log("contact_us;click;user_" + clientType);
        }
    }

    public void logClickClientType(Constants.ClientType clientType) {
        if (mStatLogActivated) {
            log("contact_in;click;user_" + clientType);
        }
    }

    /**
     * The client type is embedded in the first field, so this record has only two fields.
     */
    public void logClickSwapClientType(Constants.ClientType clientType) {
        if (mStatLogActivated) {
            log("contact_not_" + clientType + ";click");
        }
    }

    public void logClickGuarantee() {
        if (mStatLogActivated) {
            log("guarantee;click");
        }
    }

    public void logClickGuaranteeDevice() {
        if (mStatLogActivated) {
            log("guarantee_device;click");
        }
    }

    public void logClickGuaranteeAccessories() {
        if (mStatLogActivated) {
            log("guarantee_accessories;click");
        }
    }

    /**
     * Each help-item method writes the fixed record "help_item;click;<item>".
     */
    public void logClickAssistanceItemReboot() {
        if (mStatLogActivated) {
            log("help_item;click;reboot");
        }
    }

    /**
     * The item token differs from the method name: network info is recorded as coverage_info.
     */
    public void logClickAssistanceItemNetworkInfo() {
        if (mStatLogActivated) {
            log("help_item;click;coverage_info");
        }
    }

    /**
     * Track usage is recorded as account_info.
     */
    public void logClickAssistanceItemTrackUsage() {
        if (mStatLogActivated) {
            log("help_item;click;account_info");
        }
    }

    public void logClickAssistanceItemCallTransfer() {
        if (mStatLogActivated) {
            log("help_item;click;call_transfer");
        }
    }

    public void logClickAssistanceItemMessageBlacklist() {
        if (mStatLogActivated) {
            log("help_item;click;sms_mms_blacklist");
        }
    }

    public void logClickAssistanceItemMmsReception() {
        if (mStatLogActivated) {
            log("help_item;click;mms_reception");
        }
    }

    public void logClickAssistanceItemBill() {
        if (mStatLogActivated) {
            log("help_item;click;bill_payement");
        }
    }

    /**
     * Subscription is recorded as new_sim_card.
     */
    public void logClickAssistanceItemSubcription() {
        if (mStatLogActivated) {
            log("help_item;click;new_sim_card");
        }
    }

    public void logClickAssistanceItemInternetApnVerification() {
        if (mStatLogActivated) {
            log("help_item;click;apn_internet");
        }
    }

    public void logClickAssistanceItemMmsApnVerification() {
        if (mStatLogActivated) {
            log("help_item;click;apn_mms");
        }
    }

    public void logClickAssistanceItemSmscVerification() {
        if (mStatLogActivated) {
            log("help_item;click;smsc");
        }
    }

    /**
     * Battery is recorded as energy.
     */
    public void logClickAssistanceItemBattery() {
        if (mStatLogActivated) {
            log("help_item;click;energy");
        }
    }

    public void logClickAssistanceItemPerformance() {
        if (mStatLogActivated) {
            log("help_item;click;performance");
        }
    }

    public void logClickAssistanceItemDisplay() {
        if (mStatLogActivated) {
            log("help_item;click;display");
        }
    }

    public void logClickAssistanceItemConnectivity() {
        if (mStatLogActivated) {
            log("help_item;click;connectivity");
        }
    }

    /**
     * The on and off variants differ only in the second field.
     */
    public void logClickSetupImprovementProgramOn() {
        if (mStatLogActivated) {
            log("improvement_program;comscore_turned_on");
        }
    }

    public void logClickSetupImprovementProgramOff() {
        if (mStatLogActivated) {
            log("improvement_program;comscore_turned_off");
        }
    }

    /**
     * A single-field record with no further detail.
     */
    public void logSurveyLaunch() {
        if (mStatLogActivated) {
            log("survey_launch");

        }
    }

    public void logUserProfile(Boolean isSureOrange, Boolean isSureNonOrange, Boolean isDeviceRooted, Boolean isRomOrange, Boolean isServicePartEnabled, Boolean isDevicePartEnabled, String SimSerialNumber) {
        // The SIM serial number is never logged
        logUserProfileNoSimNumber(isSureOrange, isSureNonOrange, isDeviceRooted, isRomOrange, isServicePartEnabled, isDevicePartEnabled);
    }

    /**
     * Only the six flags take part in change detection and in the record.
     */
    private void logUserProfileNoSimNumber(Boolean isSureOrange, Boolean isSureNonOrange, Boolean isDeviceRooted, Boolean isRomOrange, Boolean isServicePartEnabled, Boolean isDevicePartEnabled) {
        if (mStatLogActivated) {
            // A record is written only when at least one flag differs from the stored value. The
            // stored values are then replaced, so calling again with the same flags writes
            // nothing.
            if ((isSureOrange != mIsSureOrangeUser || isSureNonOrange != mIsSureNonOrangeUser || isDeviceRooted != mIsDeviceRooted || isRomOrange != mIsRomOrange || isServicePartEnabled != mIsServicePartEnabled
                    || isDevicePartEnabled != mIsDevicePartEnabled)) {
                mIsSureOrangeUser = isSureOrange;
                mIsSureNonOrangeUser = isSureNonOrange;
                mIsDeviceRooted = isDeviceRooted;
                mIsRomOrange = isRomOrange;
                mIsServicePartEnabled = isServicePartEnabled;
                mIsDevicePartEnabled = isDevicePartEnabled;
                // A sure positive takes precedence: if both sure flags are true the type is
                // client_orange, and if neither is true it is client_unknown.
                String clientType = "client_unknown";
                if (isSureOrange) {
                    clientType = "client_orange";
                } else if (isSureNonOrange) {
                    clientType = "client_not_orange";
                }
                // Each boolean becomes one of a pair of tokens, such as rooted or not_rooted. This
                // record always ends in no_sim_number.
                log(String.format("profile;%s;%s;%s;%s;%s;no_sim_number", clientType, isRomOrange ? "rom_orange" : "not_rom_orange", isDeviceRooted ? "rooted" : "not_rooted", isServicePartEnabled ? "service_on" : "service_off", isDevicePartEnabled ? "device_on" : "device_off"));
            }
        }
    }

    /**
     * Uses the same change detection as the variant without a serial, plus a SIM change.
     */
    private void logUserProfileWithSimNumber(Boolean isSureOrange, Boolean isSureNonOrange, Boolean isDeviceRooted, Boolean isRomOrange, Boolean isServicePartEnabled, Boolean isDevicePartEnabled, String SimSerialNumber) {
        if (mStatLogActivated) {
            //Check if user's SimCard is still the same
            boolean isSameSimSerial = ((TextUtils.isEmpty(SimSerialNumber) && TextUtils.isEmpty(mSimSerialNumber)) ||
                    (!TextUtils.isEmpty(SimSerialNumber) && SimSerialNumber.equals(mSimSerialNumber)) ||
                    (!TextUtils.isEmpty(mSimSerialNumber) && mSimSerialNumber.equals(SimSerialNumber)));

            if ((isSureOrange != mIsSureOrangeUser || isSureNonOrange != mIsSureNonOrangeUser ||
                    isDeviceRooted != mIsDeviceRooted || isRomOrange != mIsRomOrange || isServicePartEnabled != mIsServicePartEnabled
                    || isDevicePartEnabled != mIsDevicePartEnabled || !isSameSimSerial)) {
                mIsSureOrangeUser = isSureOrange;
                mIsSureNonOrangeUser = isSureNonOrange;
                mIsDeviceRooted = isDeviceRooted;
                mIsRomOrange = isRomOrange;
                mIsServicePartEnabled = isServicePartEnabled;
                mIsDevicePartEnabled = isDevicePartEnabled;
                mSimSerialNumber = SimSerialNumber;
                String clientType = "client_unknown";
                if (isSureOrange) {
                    clientType = "client_orange";
                } else if (isSureNonOrange) {
                    clientType = "client_not_orange";
                }
                // The serial becomes the last field unless it is empty, in which case the record
                // ends in no_sim_number.
                if (TextUtils.isEmpty(mSimSerialNumber)) {
                    log(String.format("profile;%s;%s;%s;%s;%s;no_sim_number", clientType, isRomOrange ? "rom_orange" : "not_rom_orange", isDeviceRooted ? "rooted" : "not_rooted", isServicePartEnabled ? "service_on" : "service_off", isDevicePartEnabled ? "device_on" : "device_off"));
                } else {
                    log(String.format("profile;%s;%s;%s;%s;%s;%s", clientType, isRomOrange ? "rom_orange" : "not_rom_orange", isDeviceRooted ? "rooted" : "not_rooted", isServicePartEnabled ? "service_on" : "service_off", isDevicePartEnabled ? "device_on" : "device_off", mSimSerialNumber));
                }
            }
        }
    }

    /**
     * Writes the old and new subcategory only when they differ, then stores the new one. The first
     * change reads like "data_network;unknown;X", and the next change starts from X.
     */
    public void logDataNetworkSubCategoryChanged(Constants.DataNetworkSubCategory newSubCategory) {
        if (mStatLogActivated && mOldSubCategory != newSubCategory) {
            log(String.format("data_network;%s;%s", mOldSubCategory.toString(), newSubCategory.toString()));
            mOldSubCategory = newSubCategory;
        }
    }
}
