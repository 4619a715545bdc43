package com.orange.labs.diagmobile.sdk.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.orange.labs.diagmobile.sdk.DgmApiConfig;
import com.orange.labs.diagmobile.sdk.controller.DgmController;
import com.orange.labs.diagmobile.sdk.model.DgmConstants.InternetProblem;
import com.orange.labs.diagmobile.sdk.model.DgmConstants.MmsProblem;
import com.orange.labs.diagmobile.sdk.model.DgmConstants.SmsProblem;
import com.orange.labs.diagmobile.sdk.model.DgmConstants.TelephonyProblem;
import com.orange.labs.diagmobile.sdk.model.DgmConstants.TestCategoryId;
import com.orange.labs.diagmobile.sdk.model.DgmConstants.TestCategoryState;
import com.orange.labs.diagmobile.sdk.model.DgmConstants.TestCategoryStateInfo;
import com.orange.labs.diagmobile.sdk.rom.RomOrangeApi;
import com.orange.labs.diagmobile.sdk.utils.DgmApnManager;
import com.orange.labs.diagmobile.sdk.utils.DgmHistoryUtil;
import com.orange.labs.diagmobile.sdk.utils.DgmLog;
import com.orange.labs.diagmobile.sdk.utils.DgmSystemUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Model
 * - internal state (informations about user connectivity)
 * - data controller
 */
public class DgmModel {
    /**
     * Tag for logs
     */
    static final String TAG = "DGM_SDK_" + DgmModel.class.getSimpleName();

    /**
     * Android context
     */
    private Context mContext;

    /**
     * Singleton instance
     */
    private static DgmModel instance = null;

    /**
     * Problems (telephony + sms + mms + internet)
     */
    private HashMap<String, DgmProblemVO> mProblems;


    /**
     * Lock problems access
     */
    private Lock mProblemsLock = new ReentrantLock();

    /**
     * Internal datas
     */
    public DgmMobileStateVO mobileStateVO;

    /**
     * Flag to force probe internet failure
     */
    private boolean mForceCategoryInternetKO = false;

    /**
     * Flag to indicate that an internet test is in progress
     */
    private boolean mInternetTestInProgress = false;

    /**
     * Flag to indicate if a connectivity test has been positive
     */
    private Boolean mIsInternetOk = null;

    /**
     *  Flag to indicate if Orange SIM card has already been detected
     */
    private boolean mIsSureOrangeSimCard = false;

    /**
     * Flag to indicate that a non Orange SIM card has already been detected
     */
    private boolean mIsSureNonOrangeSimCard = false;

    /**
     * Last SSID of network
     */
    private String mLastSsid = null;

    /**
     * Constructor
     */
    DgmModel(Context context) {
        mContext = context;
        mProblems = new HashMap<>();
        mobileStateVO = new DgmMobileStateVO();
        // Runs once per process because the instance is kept as a singleton, so history entries
        // left from a previous run are marked resolved before any new problem is stored.
        DgmHistoryUtil.getInstance(context).markAllResolved();
    }

    /**
     * Singleton pattern
     */
    public static DgmModel getInstance(Context context) {
        // The first call creates the model. Later calls keep the existing problems and state, and
        // only swap in the newest context for system and config lookups.
        if (instance == null) {
            instance = new DgmModel(context);
        } else {
            instance.mContext = context;
        }
        return instance;
    }

    /**
     * Accessor to know if the Service part (Service clips, tutorial part) is enabled which means no non Orange SIM card has been detected.
     *
     * @return True if Service part can be shown
     */
    public boolean isServicePartEnabled() {
        return !isNonOrangeSimCard();
    }

    /**
     * Setter to indicate if an internet test is in progress
     * @param testInProgress    Flag indicate if an internet test is in progress
     */
    public void setInternetTestInProgress(boolean testInProgress) {
        setInternetTestInProgress(testInProgress, true);
    }

    /**
     * Setter to indicate if an internet test is in progress
     * @param testInProgress    Flag to indicate if an internet test is in progress
     * @param notify            Flag to indicate that the controller must be notified about the change
     */
    public void setInternetTestInProgress(boolean testInProgress, boolean notify) {
        DgmLog.i(TAG, "setInternetTestInProgress(...) : " + testInProgress);
        boolean oldValue = mInternetTestInProgress;
        mInternetTestInProgress = testInProgress;
        // The flag is forced false before it is compared with the old value. So setting it true
        // while the service part is disabled never notifies if it was already false.
        if (!isServicePartEnabled()) {
            // Disable flag if service is not allowed
            mInternetTestInProgress = false;
        }

        // Listeners are only notified on a real change, and never when notify is false.
        if (notify && (mInternetTestInProgress != oldValue)) {
           DgmController.getInstance(mContext).setChanged("InternetTestInProgress", DgmConstants.ModelChangedType.PROGRESS_CHANGED);
        }
    }

    /**
     * Accessor to know if an internet test is in progress
     */
    public boolean isInternetTestInProgress() {
        return mInternetTestInProgress;
    }

    /**
     * Accessor to know if tests are in progress
     *
     * @return boolean
     */
    public boolean areTestsInProgress() {
        return mInternetTestInProgress;
    }

    /**
     * Setter for flag which indicate if the last global connectivity test has been positive
     *
     * @param internetOk    Flag to indicate if connectivity test has been positive
     */
    public void setInternetOk(boolean internetOk) {
        mIsInternetOk = internetOk;
    }

    /**
     * Accessor to know if the last global connectivity test has been positive
     *
     * @return True only if a test has been run and was positive
     */
    public boolean isInternetOk() {
        // Null means no connectivity test has run yet, and that is reported as not OK.
        return mIsInternetOk != null && mIsInternetOk;
    }

    /**
     * Accessor to know if an Orange SIM card has been detected
     *
     * @return True if SIM card is an Orange one
     */
    public boolean isOrangeSimCard() {
        // A positive match is kept until updateAllTelephonyData resets it, while a negative result
        // is computed again on every call. An empty SIM operator never matches.
        if (!mIsSureOrangeSimCard) {
            String operator = mobileStateVO.simOperator;
            String orangeOperator = DgmApiConfig.getDgmApiConfig(mContext).getAppOperatorMccMnc();

            mIsSureOrangeSimCard = ((!TextUtils.isEmpty(operator) && (operator.equals(orangeOperator))));
        }
        return mIsSureOrangeSimCard;
    }

    /**
     * Accessor to know if a non Orange SIM card has been detected
     *
     * @return True if SIM card is a non Orange one
     */
    public boolean isNonOrangeSimCard() {
        // A confirmed operator SIM always wins and gives false. A confirmed foreign SIM stays true
        // until the reset. While the SIM operator is still empty, both checks return false, so the
        // service part stays enabled.
        if (!mIsSureOrangeSimCard) {
            if (!mIsSureNonOrangeSimCard) {
                String operator = mobileStateVO.simOperator;
                String orangeOperator = DgmApiConfig.getDgmApiConfig(mContext).getAppOperatorMccMnc();
                mIsSureNonOrangeSimCard = (!TextUtils.isEmpty(operator)) && (!operator.equals(orangeOperator));
            }
            return mIsSureNonOrangeSimCard;
        } else {
            return false;
        }
    }

    /**
     * Sync accessor to know if Rom is Orange one
     *
     * @return True if Rom is Orange one, false otherwise.
     */
    public boolean isRomOrange() {
        return RomOrangeApi.getRomOrangeApi(mContext).isRomOrangeSync();
    }

    /**
     * Update telephony data
     *
     * @param tm                        System telephony manager
     * @param serviceState              System service state
     * @param gsmSignalStrengthAsuValue Gsm signal strength in ASU
     */
    public void updateAllTelephonyData(TelephonyManager tm, ServiceState serviceState, int gsmSignalStrengthAsuValue) {
        DgmLog.i(TAG, "updateAllTelephonyData(...)");

        // This must run before simOperator is overwritten below. It resets both cached verdicts
        // only when the SIM operator changes from unknown to known, for example when the SIM is
        // read after startup.
        if (TextUtils.isEmpty(mobileStateVO.simOperator) && !TextUtils.isEmpty(tm.getSimOperator())) {
            mIsSureOrangeSimCard = false;
            mIsSureNonOrangeSimCard = false;
        }
        mobileStateVO.simState = tm.getSimState();
        mobileStateVO.simOperator = tm.getSimOperator();

        mobileStateVO.isAirplaneModeOn = DgmSystemUtil.isAirplaneModeOn(mContext);
        mobileStateVO.serviceState = serviceState;
        mobileStateVO.networkOperator = tm.getNetworkOperator();

        mobileStateVO.gsmSignalStrength = gsmSignalStrengthAsuValue;

        String lastNetworkOperatorName = tm.getNetworkOperatorName();
        mobileStateVO.currentNetworkOperatorName = lastNetworkOperatorName;
        // The current name may be empty. The last name only keeps the most recent non-empty value.
        if (!TextUtils.isEmpty(lastNetworkOperatorName)) {
            mobileStateVO.lastNetworkOperatorName = lastNetworkOperatorName;
        }
    }

    /**
     * Specific data method for internet tests
     *
     * @param tm System telephony manager
     * @param cm System connectivity manager
     */
    public void updateAllInternetData(TelephonyManager tm, ConnectivityManager cm) {
        DgmLog.i(TAG, "updateAllInternetData(...)");
        NetworkInfo dataNetInfo = cm.getActiveNetworkInfo();
        if (dataNetInfo != null) {
            // Without an active network the type is -1. This never equals TYPE_WIFI, so Wi-Fi
            // checks read false.
            mobileStateVO.serviceDataNetworkType = dataNetInfo.getType();
        } else {
            // no active network
            mobileStateVO.serviceDataNetworkType = -1;
        }
        mobileStateVO.cellularDataState = tm.getDataState();
        mobileStateVO.cellularNetworkType = tm.getNetworkType();
        mobileStateVO.isNetworkRoaming = tm.isNetworkRoaming();
        mobileStateVO.isMobileDataEnabled = DgmSystemUtil.isMobileDataEnabled(mContext);
        mobileStateVO.isDataRoamingEnabled = DgmSystemUtil.isDataRoamingEnabled(mContext);
        mobileStateVO.isInternetApnValid = DgmApnManager.checkPreferredAPN(mContext);
        mobileStateVO.isWifiConnected = DgmSystemUtil.isWifiConnected(mContext);
    }

    /**
     * Specific data method for Sms tests
     *
     * @param tm              System telephony manager
     * @param currentServices System service state
     */
    public void updateAllSmsData(TelephonyManager tm, ServiceState currentServices) {
        DgmLog.i(TAG, "updateAllSmsData(...)");

        mobileStateVO.isAirplaneModeOn = DgmSystemUtil.isAirplaneModeOn(mContext);
        mobileStateVO.simState = tm.getSimState();
        mobileStateVO.simOperator = tm.getSimOperator();

        mobileStateVO.serviceState = currentServices;
    }

    /**
     * Specific data method for Mms tests
     */
    public void updateAllMmsData() {
        DgmLog.i(TAG, "updateAllMmsData(...)");
        mobileStateVO.isMmsApnValid = DgmApnManager.checkMmsAPN(mContext);
    }

    /**
     * Accessor to a specific problem (according to its ID)
     *
     * @param problemId Id of problem
     * @return DgmProblemVO
     */
    public DgmProblemVO getProblem(String problemId) {
        DgmProblemVO result = null;
        if (problemId != null) {
            result = mProblems.get(problemId);
        }
        return result;
    }

    /**
     * Accessor to the list of problems from the model
     *
     * @return ArrayList of DgmProblemVO sorted according to problem priority
     */
    public ArrayList<DgmProblemVO> getProblems() {
        ArrayList<DgmProblemVO> problemList;
        // Copied under the lock, so an update under way on another thread is read once it is done.
        mProblemsLock.lock();
        try {
            problemList = new ArrayList<>(mProblems.values());
        } finally {
            mProblemsLock.unlock();
        }
        // The order comes from DgmProblemVO's own comparison, which the list doc describes as
        // problem priority.
        Collections.sort(problemList);
        return problemList;
    }

    /**
     * Accessor to the list of visible problems from the model
     *
     * @return ArrayList of DgmProblemVO sorted according to problem priority
     */
    public ArrayList<DgmProblemVO> getVisibleProblems() {
        ArrayList<DgmProblemVO> result = new ArrayList<>();

        // Only the scan runs under the lock. Sorting works on the private copy after release.
        mProblemsLock.lock();
        try {
            DgmProblemVO dataPb;
            for (Map.Entry<String, DgmProblemVO> item : mProblems.entrySet()) {
                dataPb = item.getValue();
                if (dataPb.isVisible()) {
                    result.add(dataPb);
                }
            }
        } catch (Exception ex) {
            // On failure, the problems collected so far are still returned, sorted.
            DgmLog.e(TAG, "getVisibleProblems() : exception = " + ex);
        } finally {
            mProblemsLock.unlock();
        }

        Collections.sort(result);

        return result;
    }

    /**
     * Remove problems which depends on telephony (sms problems and specific internet problems)
     */
    private void removeTelephonyProblemDependantProblems() {
        DgmProblemVO removedPb;

        mProblemsLock.lock();
        try {
            // all SMS problems
            for (SmsProblem spb : SmsProblem.values()) {
                // Map keys are the category prefix followed by the enum name, for example "SMS_" +
                // RECEPTION_FAILED gives "SMS_RECEPTION_FAILED". Removed problems are cleaned so
                // their pending timers stop.
                removedPb = mProblems.remove("SMS_" + spb);
                if (removedPb != null) {
                    removedPb.clean();
                }
            }
            // Internet problems except Wifi problems and INTERNET_APN_KO
            for (InternetProblem ipb : InternetProblem.values()) {
                // These Wi-Fi and internet APN problems are kept when telephony fails. Every other
                // internet problem is dropped with the SMS ones.
                switch (ipb) {
                    case INTERNET_APN_KO:
                    case WIFI_AUTH:
                    case WIFI_SECURE_REDIRECT:
                    case WIFI_REDIRECT:
                    case POOR_WIFI_CONNECTION:
                        break;
                    default:
                        removedPb = mProblems.remove("INTERNET_" + ipb);
                        if (removedPb != null) {
                            removedPb.clean();
                        }
                        break;
                }
            }
        } finally {
            mProblemsLock.unlock();
        }
    }

    /**
     * Remove all problems belonging to the Service part
     */
    public void removeAllServiceProblems() {
        ArrayList<String> toRemove = new ArrayList<>();

        mProblemsLock.lock();
        try {
            for (Map.Entry<String, DgmProblemVO> entry : mProblems.entrySet()) {
                String key = entry.getKey();
                DgmProblemVO pb = entry.getValue();

                if (pb.isInServicePart()) {
                    pb.clean(); // cancel on going visibilities
                    toRemove.add(key);
                }
            }
            // remove outside loop to avoid ConcurrentModificationException
            for (String pbId : toRemove) {
                mProblems.remove(pbId);
            }
        } finally {
            mProblemsLock.unlock();
        }
    }

    /**
     * Determines if one problem from the list of prefixes is hidden
     *
     * @param prefixes Prefixes of the problem ids to check
     * @return True if hidden
     */
    private boolean someHiddenProblem(ArrayList<String> prefixes) {
        // Callers pass prefixes built here or below, so the lock is always taken in this single
        // place.
        mProblemsLock.lock();
        try {
            for (String problemId : prefixes) {
                for (DgmProblemVO problem : mProblems.values()) {
                    if (problem.isVisible()) {
                        continue;
                    }
                    // An empty prefix matches every id, so any hidden problem returns true.
                    if (problem.getProblemId().startsWith(problemId)) {
                        return true;
                    }
                }
            }
        } finally {
            mProblemsLock.unlock();
        }
        return false;
    }

    /**
     * Determines if a category has at least one hidden problem
     *
     * @param categoryId Id of category
     * @return True if hidden
     */
    public boolean someHiddenProblem(TestCategoryId categoryId) {
        ArrayList<String> prefixes = new ArrayList<>();

        // Telephony and any other category all map to the "TEL_" prefix.
        switch (categoryId) {
            case messages:
                prefixes.add("SMS_");
                prefixes.add("MMS_");
                break;

            case internet:
                prefixes.add("INTERNET_");
                break;

            default:
                prefixes.add("TEL_");
                break;
        }

        return someHiddenProblem(prefixes);
    }

    /**
     * Determines if at least one problem is hidden
     *
     * @return True if some problem is hidden
     */
    public boolean someHiddenProblem() {
        // One empty prefix covers all categories.
        ArrayList<String> prefixes = new ArrayList<>(Collections.singletonList(""));
        return someHiddenProblem(prefixes);
    }

    /**
     * Computes the state of a category and its first blocking problem
     *
     * @param categoryId Category id
     * @return TestCategoryStateInfo
     */
    public TestCategoryStateInfo getTestCategoryState(TestCategoryId categoryId) {
        TestCategoryStateInfo result = new TestCategoryStateInfo();
        result.state = TestCategoryState.DISABLED;
        result.firstProblem = null;

        // With a foreign SIM detected, every category is DISABLED with no first problem.
        if (isServicePartEnabled()) {
            result.state = TestCategoryState.ENABLED_OK;

            ArrayList<String> problemsKeys = null;
            mProblemsLock.lock();
            try {
                // Keys are copied under the lock. Each problem is then looked up again and may
                // have been removed in between, so null entries are skipped.
                problemsKeys = new ArrayList<>(mProblems.keySet());
            } catch (Exception ex) {
                DgmLog.e(TAG, "getTestCategoryState(...) : exception = " + ex);
            } finally {
                mProblemsLock.unlock();
            }
            if (problemsKeys != null) {
                boolean isTelephony = (categoryId == TestCategoryId.telephony);
                boolean isMessages = (categoryId == TestCategoryId.messages);
                boolean isInternet = (categoryId == TestCategoryId.internet);

                DgmProblemVO problem;
                // The first problem is the first one met in the map's key order, not the highest
                // priority.
                for (String problemId : problemsKeys) {
                    problem = mProblems.get(problemId);
                    if (problem == null) {
                        continue;
                    }
                    // Hidden problems and warnings never make a category fail.
                    if (!problem.isVisible()) {
                        continue;
                    }
                    if (problem.isWarning()) {
                        continue;
                    }

                    // A telephony problem fails the telephony tab at once. It fails the internet
                    // tab only while the forced-KO flag is set. For messages it marks the tab
                    // failed but keeps scanning, so a later SMS or MMS problem replaces it as the
                    // first problem.
                    if (problemId.startsWith("TEL_")) {
                        if (isTelephony || (isInternet && mForceCategoryInternetKO)) {
                            result.state = TestCategoryState.ENABLED_FAILED;
                            result.firstProblem = problem;
                            break;
                        } else if (isMessages) {
                            result.state = TestCategoryState.ENABLED_FAILED;
                            if (result.firstProblem == null) {
                                result.firstProblem = problem;
                            }
                            continue;
                        }
                    } else if (isMessages && (problemId.startsWith("SMS_") || problemId.startsWith("MMS_"))) {
                        result.state = TestCategoryState.ENABLED_FAILED;
                        result.firstProblem = problem;
                        break;
                    } else if (isInternet && problemId.startsWith("INTERNET_")) {
                        result.state = TestCategoryState.ENABLED_FAILED;
                        result.firstProblem = problem;
                        break;
                    }
                }
            }
        }
        return result;
    }


    /**
     * Accessor to know if a tab is OK (no problem)
     *
     * @param categoryId Category id
     * @return True if OK
     */
    public boolean isTestCategoryOk(TestCategoryId categoryId) {
        // DISABLED counts as not OK, like ENABLED_FAILED.
        return (getTestCategoryState(categoryId).state == TestCategoryState.ENABLED_OK);
    }

    /**
     * Determines if a problem has already been solved to close popup in popup screen
     *
     * @param problemId Id of problem
     * @return true if resolved
     */
    public boolean isProblemSolved(String problemId) {
        // Ids not listed below are never reported as solved.
        boolean result = false;
        if (problemId.equals("TEL_" + TelephonyProblem.AIRPLANE_MODE_ON)) {
            result = !mobileStateVO.isAirplaneModeOn;
        } else if (problemId.equals("TEL_" + TelephonyProblem.NO_NETWORK_AUTO) || problemId.equals("TEL_" + TelephonyProblem.EMERGENCY_AUTO)) {
            // An automatic-selection problem also counts as solved once the user switches to
            // manual network selection. The manual variants below count as solved once the user
            // switches back.
            result = (isTestCategoryOk(TestCategoryId.telephony) || getIsManualSelection());
        } else if (problemId.equals("TEL_" + TelephonyProblem.NO_NETWORK_MANUAL) || problemId.equals("TEL_" + TelephonyProblem.EMERGENCY_MANUAL)) {
            result = (isTestCategoryOk(TestCategoryId.telephony) || !getIsManualSelection());
        } else if (problemId.equals("MMS_" + MmsProblem.MMS_APN_KO)) {
            // Boolean.TRUE.equals treats an unknown value as not solved.
            result = (Boolean.TRUE.equals(mobileStateVO.isMmsApnValid)); // avoid null as false
        } else if (problemId.equals("INTERNET_" + InternetProblem.DATA_DISABLED)) {
            result = (Boolean.TRUE.equals(mobileStateVO.isMobileDataEnabled)); // avoid null as false
        } else if (problemId.equals("INTERNET_" + InternetProblem.DATA_ROAMING_DISABLED)) {
            result = (Boolean.TRUE.equals(mobileStateVO.isDataRoamingEnabled)); // avoid null as false
        } else if (problemId.equals("INTERNET_" + InternetProblem.WIFI_AUTH) || problemId.equals("INTERNET_" + InternetProblem.WIFI_SECURE_REDIRECT) || problemId.equals("INTERNET_" + InternetProblem.WIFI_REDIRECT)) {
            // A Wi-Fi problem is also solved once the active network is no longer Wi-Fi, including
            // when there is no active network (-1).
            result = (isTestCategoryOk(TestCategoryId.internet) || (mobileStateVO.serviceDataNetworkType != ConnectivityManager.TYPE_WIFI));
        } else if (problemId.equals("INTERNET_" + InternetProblem.POOR_WIFI_CONNECTION)) {
            result = (isTestCategoryOk(TestCategoryId.internet) || (mobileStateVO.serviceDataNetworkType != ConnectivityManager.TYPE_WIFI));
        } else if (problemId.equals("INTERNET_" + InternetProblem.INTERNET_APN_KO)) {
            result = (Boolean.TRUE.equals(mobileStateVO.isInternetApnValid)); // avoid null as false
        } else if (problemId.equals("INTERNET_" + InternetProblem.NO_CONNECTION_ROAMING) || problemId.equals("INTERNET_" + InternetProblem.I16) || problemId.equals("INTERNET_" + InternetProblem.I17) || problemId.equals("INTERNET_" + InternetProblem.I18) || problemId.equals("INTERNET_" + InternetProblem.POOR_DATA_CONNECTION_ROAMING)) {
            result = isTestCategoryOk(TestCategoryId.internet);
        } else if (problemId.equals("INTERNET_" + InternetProblem.POOR_DATA_CONNECTION) || problemId.equals("INTERNET_" + InternetProblem.I10) || problemId.equals("INTERNET_" + InternetProblem.I11) || problemId.equals("INTERNET_" + InternetProblem.I13) || problemId.equals("INTERNET_" + InternetProblem.I14)) {
            result = isTestCategoryOk(TestCategoryId.internet);
        }
        return result;
    }

    /**
     * Manage telephony problems
     *
     * @param problems telephony problem ids with the timing before posting them
     */
    public void setTelephonyProblems(HashMap<String, Long> problems) {
        DgmLog.i(TAG, "setTelephonyProblems(...)");

        // Telephony problems are stored first so the category state below sees them.
        setGenericProblems("TEL_", problems);

        // A failing telephony tab removes SMS problems and the internet problems that depend on
        // the cellular network.
        if (getTestCategoryState(TestCategoryId.telephony).state == TestCategoryState.ENABLED_FAILED) {
            removeTelephonyProblemDependantProblems();
        }
    }

    /**
     * Manage internet problems
     *
     * @param problems          internet problem ids with the timing before posting them
     * @param forceInternetKo   Should last failed connectivity test be forced
     */
    public void setInternetProblems(HashMap<String, Long> problems, boolean forceInternetKo) {
        DgmLog.i(TAG, "setInternetProblems(...) : forceInternetKO = " + forceInternetKo);

        // Set before storing problems, because getTestCategoryState reads this flag to decide
        // whether telephony problems also fail the internet tab.
        mForceCategoryInternetKO = forceInternetKo;

        setGenericProblems("INTERNET_", problems);
    }

    /**
     * Remove the problem for sms reception
     */
    public void removeSmsReceptionProblem() {
        DgmLog.i(TAG, "removeSmsReceptionProblem(...)");

        mProblemsLock.lock();
        try {
            String problemIdentifier = "SMS_" + SmsProblem.RECEPTION_FAILED;
            DgmProblemVO removedPb = mProblems.remove(problemIdentifier);
            if (removedPb != null) {
                removedPb.clean();
            }
        } catch (Exception ex) {
            DgmLog.e(TAG, "removeSmsReceptionProblem exception : " + ex);
        } finally {
            mProblemsLock.unlock();
        }
    }

    /**
     * Manage sms problems
     *
     * @param problems sms problem ids with the timing before posting them
     */
    public void setSmsProblems(HashMap<String, Long> problems) {
        DgmLog.i(TAG, "setSmsProblems(...) : " + Arrays.toString(problems.keySet().toArray()) + Arrays.toString(problems.values().toArray()));

        String key;

        mProblemsLock.lock();
        try {
            // remove earlier non updated SMS problems, except the reception one
            ArrayList<String> toRemove = new ArrayList<>();
            for (Map.Entry<String, DgmProblemVO> entry : mProblems.entrySet()) {
                key = entry.getKey();
                // The reception problem is never removed here. It goes only through
                // removeSmsReceptionProblem or the broader removals.
                if (key.startsWith("SMS_") && (!key.equals("SMS_" + SmsProblem.RECEPTION_FAILED)) && (!problems.containsKey(key))) {
                    toRemove.add(key);
                }
            }
            // remove outside loop to avoid ConcurrentModificationException
            DgmProblemVO removedPb;
            for (String pbId : toRemove) {
                removedPb = mProblems.remove(pbId);
                if (removedPb != null) {
                    removedPb.clean();
                }
            }

            // add SMS problems
            addOrUpdateProblems(problems);
        } catch (Exception ex) {
            DgmLog.e(TAG, "setSmsProblems(...) exception : " + ex);
        } finally {
            mProblemsLock.unlock();
        }
    }

    /**
     * Manage Mms problems
     *
     * @param problems mms problem ids with the timing before posting them
     */
    public void setMmsProblems(HashMap<String, Long> problems) {
        DgmLog.i(TAG, "setMmsProblems(...)");

        setGenericProblems("MMS_", problems);
    }

    /**
     * Manage Rom problems
     *
     * @param problems Rom problem ids with the timing before posting them
     */
    public void setRomProblems(HashMap<String, Long> problems) {
        DgmLog.i(TAG, "setRomProblems(...)");

        setGenericProblems("ROM_", problems);
    }

    /**
     * Manage data problems
     *
     * @param prefix      Common prefix of problem
     * @param newProblems A set of problem ids with the timing before posting them
     */
    private void setGenericProblems(String prefix, HashMap<String, Long> newProblems) {
        mProblemsLock.lock();
        // Only ids with this prefix are touched. An empty map removes every problem of the prefix.
        try {
            // remove earlier not updated problems from the set of problems
            ArrayList<String> toRemove = new ArrayList<>();
            String pbId;
            for (Map.Entry<String, DgmProblemVO> entry : mProblems.entrySet()) {
                pbId = entry.getKey();
                if (pbId.startsWith(prefix)) {
                    if (!newProblems.containsKey(pbId)) {
                        toRemove.add(pbId);
                    }
                }
            }
            // remove outside loop to avoid ConcurrentModificationException
            DgmProblemVO removedPb;
            for (String entry : toRemove) {
                removedPb = mProblems.remove(entry);
                if (removedPb != null) {
                    removedPb.clean();
                }
            }

            // add/replace problems from the list of new problems (with or without post timer)
            addOrUpdateProblems(newProblems);
        } catch (Exception ex) {
            DgmLog.e(TAG, "setGenericProblems(...) exception : " + ex);
        } finally {
            mProblemsLock.unlock();
        }
    }

    /**
     * Add / update problems in the model
     *
     * @param newProblems list of problems to add or update
     */
    private void addOrUpdateProblems(HashMap<String, Long> newProblems) {
        // Callers must hold mProblemsLock, since this reads and writes mProblems.
        String pbId;
        long delay;

        for (Map.Entry<String, Long> entry : newProblems.entrySet()) {
            pbId = entry.getKey();
            // The delay is the time to wait before the problem is posted, as passed to
            // DgmProblemVO.
            delay = entry.getValue();
            DgmProblemVO oldPb = mProblems.get(pbId);
            if (oldPb == null) {
                mProblems.put(pbId, new DgmProblemVO(mContext, pbId, delay));
            } else {
                // Update existing problem
                oldPb.updatePostTimer(delay);
            }
        }
    }

    /**
     * Delete the history and historize the current problems again
     */
    public void resetHistorization() {
        // History is cleared first, so that each current problem is written again from a fresh
        // state.
        DgmHistoryUtil.getInstance(mContext).deleteHistory();

        mProblemsLock.lock();
        try {
            for (DgmProblemVO pb : getProblems()) {
                pb.resetHistorization();
                pb.historize();
            }
        } finally {
            mProblemsLock.unlock();
        }
    }

    /**
     * Get last SSID of network
     *
     * @return SSID
     */
    public String getLastSsid() {
        String ssid = null;
        ConnectivityManager connManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo wifiNetworkInfo = null;
        // From Lollipop on, the info kept is the last Wi-Fi one in getAllNetworks. Before that,
        // the Wi-Fi info is read directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Network[] networks = connManager.getAllNetworks();
            if (networks != null) {
                // keeps the info of the last Wi-Fi network
                for (Network network:connManager.getAllNetworks()) {
                    NetworkInfo info = connManager.getNetworkInfo(network);
                    if ((info != null) && (info.getType() == ConnectivityManager.TYPE_WIFI))
                        wifiNetworkInfo = info;
                }
            }
        } else {
            wifiNetworkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        }

        // The SSID is only read while the selected network info reports a connection.
        if ((wifiNetworkInfo != null) && wifiNetworkInfo.isConnected()) {
            WifiManager wm = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm.getConnectionInfo();
            if ((info != null) && (!TextUtils.isEmpty(info.getSSID()))) {
                ssid = info.getSSID();
                // WifiManager returns a UTF-8 SSID wrapped in double quotes, for example
                // "\"Home\"" becomes "Home".
                if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
                    ssid = ssid.substring(1, ssid.length() - 1);
                }
            }
        }

        // A null read keeps the previous SSID. This returns the last known SSID after disconnect,
        // and null until one is first found.
        if (ssid != null) {
            mLastSsid = ssid;
        }

        return mLastSsid;
    }

    public boolean isNetworkRoaming() {
        return mobileStateVO.isNetworkRoaming();
    }

    public boolean isServiceDataConnectedViaWifi() {
        return mobileStateVO.getServiceDataNetworkType() == ConnectivityManager.TYPE_WIFI;
    }

    public boolean getIsManualSelection() {
        // serviceState is only set by updateAllTelephonyData or updateAllSmsData, so one of them
        // must have run first.
        return mobileStateVO.serviceState.getIsManualSelection();
    }

    public String getServiceOperatorName() {
        // Falls back to the numeric MCC+MNC network operator when the name is empty.
        if (!TextUtils.isEmpty(mobileStateVO.currentNetworkOperatorName)) {
            return mobileStateVO.currentNetworkOperatorName;
        } else {
            return mobileStateVO.networkOperator;
        }
    }

    /**
     * Add / update specific problem in the model
     */
    private void addOrUpdateProblem(String pbId, Long timing) {
        // A single entry is wrapped in a map so that the shared update logic runs under the lock.
        HashMap<String, Long> problems = new HashMap<>();
        problems.put(pbId, timing);

        mProblemsLock.lock();
        try {
            addOrUpdateProblems(problems);
        } catch (Exception ex) {
            DgmLog.e(TAG, "addOrUpdateProblem (public) exception : " + ex);
        } finally {
            mProblemsLock.unlock();
        }
    }

    /**
     * Remove a specific problem from the model
     *
     * @param problemId Id of problem
     */
    private void removeSpecificProblem(String problemId) {
        mProblemsLock.lock();
        try {
            DgmProblemVO removedPb = mProblems.remove(problemId);
            if (removedPb != null) {
                removedPb.clean();
            }
        } catch (Exception ex) {
            DgmLog.e(TAG, "removeSpecificProblem exception : " + ex);
        } finally {
            mProblemsLock.unlock();
        }
    }
}
