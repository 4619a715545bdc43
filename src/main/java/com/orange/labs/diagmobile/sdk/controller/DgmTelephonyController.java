package com.orange.labs.diagmobile.sdk.controller;

import android.content.Context;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.orange.labs.diagmobile.sdk.DgmApiConfig;
import com.orange.labs.diagmobile.sdk.model.DgmConstants;
import com.orange.labs.diagmobile.sdk.model.DgmModel;
import com.orange.labs.diagmobile.sdk.utils.DgmLog;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Singleton that turns the mobile state held by DgmModel into telephony problems and limits how
 * often that evaluation runs.
 */
public class DgmTelephonyController {

    // Private fields
    // ------------------------------------------------------------------------

    static final String TAG = "DGM_SDK_" + DgmTelephonyController.class.getSimpleName();

    private static DgmTelephonyController ourInstance = null;
    Context mContext;
    private DgmModel mModel;
    private Timer mTelephonyTestTimer = null;
    protected boolean mTelephonyTestAfterTimer = false;

    
    // Constructor and SINGLETON
    // ------------------------------------------------------------------------

    private DgmTelephonyController(Context context) {
        mContext = context;
        mModel = DgmModel.getInstance(context);
    }

    /**
     * The first call creates the instance. Later calls keep the same instance and model and only
     * replace the stored context with the one passed in.
     */
    public static DgmTelephonyController getInstance (Context context) {
        if (ourInstance == null) {
            ourInstance = new DgmTelephonyController(context);
        } else {
            ourInstance.mContext = context;
        }
        return ourInstance;
    }

    
    // API Methods
    // ------------------------------------------------------------------------

    protected void doTelephonyTest(boolean isTelephonyStateChanged) {
        // Only a reported state change triggers an evaluation; false does nothing.
        if (isTelephonyStateChanged) {
            doTelephonyTest();
        }
    }
    
    /**
     * With a positive interval, the first request runs the test at once and starts the interval.
     * Any number of requests during the interval collapse into one test when it ends. With an
     * interval of zero or less, every request runs the test immediately. Synchronized with the
     * timer task, so a request and an expiring interval neither lose a test nor run two at once.
     */
    protected synchronized void doTelephonyTest() {
        // The interval is in milliseconds, as the logs show: 30000 is printed as "30.0s".
        long telephonyTestIntervalMinTime = DgmApiConfig.getDgmApiConfig(mContext).getTelephonyTestIntervalMinTime();
        if (telephonyTestIntervalMinTime > 0) {
            // Tests requested while the timer runs are postponed to the timer expiration.
            // If a telephony test is already expected, it is done only once after timer expiration.
            if (mTelephonyTestTimer == null) {
                DgmLog.d(TAG, "* Telephony test timer creation : " + (telephonyTestIntervalMinTime / 1000.0) + "s");
                mTelephonyTestTimer = new Timer();
                // The timer is armed before the test runs, so the interval counts from this test.
                mTelephonyTestTimer.schedule(getNewTelephonyTestTimerTask(), telephonyTestIntervalMinTime);
                telephonyTest();
            } else {
                DgmLog.d(TAG, "* Telephony test timer already exists (previous flag : " + mTelephonyTestAfterTimer + ")");
                // Setting the flag again has no extra effect: five requests inside one interval
                // still give a single test at expiry.
                mTelephonyTestAfterTimer = true;
            }
        } else {
            // timer for telephony test disabled, just run the test now
            DgmLog.d(TAG, "* No timer for telephony test : " + telephonyTestIntervalMinTime + "ms");
            telephonyTest();
        }
    }


    // Test methods
    // ------------------------------------------------------------------------

    private void telephonyTest() {

        // Telephony test problem list
        HashMap<String, Long> problems = new HashMap<>();

        // Checks run in a fixed order and the first match wins, so each run publishes one map with
        // at most one entry. An empty map means in service. Nothing is published while simState is
        // -1.
        int simState = mModel.mobileStateVO.getSimState();

        // -1 is the initial simState in DgmMobileStateVO, meaning no SIM state has been read yet.
        switch (simState) {

            case TelephonyManager.SIM_STATE_ABSENT:
                problems.put(DgmConstants.TEL_PROBLEM_PREFIX + DgmConstants.TelephonyProblem.NO_SIM, 0L);
                publishTelephonyProblems(problems);
                break;

            // Java takes the default branch only when no other label matches. Its place above the
            // later cases does not change which states reach it.
            default:
                // Any other SIM state (PIN, PUK, network locked...)
                problems.put(DgmConstants.TEL_PROBLEM_PREFIX + DgmConstants.TelephonyProblem.SIM_CODE_NEEDED, 5000L);
                publishTelephonyProblems(problems);
                break;

            // An unknown SIM shares this path with a ready one, so airplane mode and a missing
            // service state are reported before any SIM problem.
            case TelephonyManager.SIM_STATE_UNKNOWN:
            case TelephonyManager.SIM_STATE_READY:

                // Airplane mode hides every other finding.
                if (mModel.mobileStateVO.isAirplaneModeOn()) {

                    // --------------------------------------------------------
                    // Test #A : AIRPLANE MODE ON
                    // --------------------------------------------------------

                    problems.put(DgmConstants.TEL_PROBLEM_PREFIX + DgmConstants.TelephonyProblem.AIRPLANE_MODE_ON, 0L);
                    publishTelephonyProblems(problems);

                } else {

                    ServiceState serviceState = mModel.mobileStateVO.getServiceState();

                    if (serviceState == null) {
                        // A missing service state is reported as UNKNOWN only for a ready SIM.
                        // With an unknown SIM it is reported as SIM_UNREADABLE.
                        if (simState == TelephonyManager.SIM_STATE_READY) {
                            // --------------------------------------------------------
                            // Test #B : Unknown Service state
                            // --------------------------------------------------------
                            problems.put(DgmConstants.TEL_PROBLEM_PREFIX + DgmConstants.TelephonyProblem.UNKNOWN, 8000L);
                        }
                        else {
                            problems.put(DgmConstants.TEL_PROBLEM_PREFIX + DgmConstants.TelephonyProblem.SIM_UNREADABLE, 8000L);
                        }
                        publishTelephonyProblems(problems);
                        // No service state : don't do any other test
                        break;
                    }

                    // --------------------------------------------------------
                    // Test #C : Bad Service state
                    // --------------------------------------------------------
                    if (simState == TelephonyManager.SIM_STATE_UNKNOWN) {

                        // With the SIM state unknown, only power off is told apart (RADIO_OFF);
                        // every other service state counts as an unreadable SIM.
                        switch (serviceState.getState()) {
                            case ServiceState.STATE_POWER_OFF:
                                problems.put(DgmConstants.TEL_PROBLEM_PREFIX + DgmConstants.TelephonyProblem.RADIO_OFF, 3000L);
                                publishTelephonyProblems(problems);
                                break;
                            default:
                                problems.put(DgmConstants.TEL_PROBLEM_PREFIX + DgmConstants.TelephonyProblem.SIM_UNREADABLE, 3000L);
                                publishTelephonyProblems(problems);
                                break;
                        }
                        // Unknown SIM state : don't do any other test
                        break;
                    }

                    // TextUtils.isEmpty is true for both null and "". A ready SIM without an
                    // operator code is treated as unreadable before the service state is looked
                    // at.
                    if (TextUtils.isEmpty(mModel.mobileStateVO.getSimOperator())) {
                        // --------------------------------------------------------
                        // Test #B : Sim Unreadable
                        // --------------------------------------------------------
                        problems.put(DgmConstants.TEL_PROBLEM_PREFIX + DgmConstants.TelephonyProblem.SIM_UNREADABLE, 3000L);
                        publishTelephonyProblems(problems);
                        break;
                    }

                    // STATE_IN_SERVICE publishes the empty map, so the model receives a result
                    // with no telephony problem.
                    switch (serviceState.getState()) {
                        case ServiceState.STATE_IN_SERVICE:
                            // --------------------------------------------------------
                            // Test #D : No problem (In service)
                            // --------------------------------------------------------
                            publishTelephonyProblems(problems);
                            break;
                        case ServiceState.STATE_POWER_OFF:
                            // --------------------------------------------------------
                            // Test #E : Radio off
                            // --------------------------------------------------------
                            problems.put(DgmConstants.TEL_PROBLEM_PREFIX + DgmConstants.TelephonyProblem.RADIO_OFF, 3000L);
                            publishTelephonyProblems(problems);
                            break;
                        // Signal strength decides between emergency only (above 0) and no network
                        // (0, or the initial -1). The manual selection flag then picks the AUTO or
                        // MANUAL variant.
                        default:
                            // Test #F : Emergency calls only or No network ... or none of above
                            // If the GSM signal strength is > 0 then consider network is EMERGENCY ONLY else NO NETWORK

                            if (mModel.mobileStateVO.getGsmSignalStrength() > 0) {
                                // network selection mode
                                if (!serviceState.getIsManualSelection()) {
                                    // --------------------------------------------------------
                                    // Test #F : Emergency calls only / automatic mode
                                    // --------------------------------------------------------
                                    problems.put(DgmConstants.TEL_PROBLEM_PREFIX + DgmConstants.TelephonyProblem.EMERGENCY_AUTO, 5000L);
                                } else {
                                    // --------------------------------------------------------
                                    // Test #F : Emergency calls only / manual mode
                                    // --------------------------------------------------------
                                    problems.put(DgmConstants.TEL_PROBLEM_PREFIX + DgmConstants.TelephonyProblem.EMERGENCY_MANUAL, 5000L);
                                }
                                publishTelephonyProblems(problems);
                            } else {
                                // network selection mode
                                if (!serviceState.getIsManualSelection()) {
                                    // --------------------------------------------------------
                                    // Test #F : No Network / automatic mode
                                    // --------------------------------------------------------
                                    problems.put(DgmConstants.TEL_PROBLEM_PREFIX + DgmConstants.TelephonyProblem.NO_NETWORK_AUTO, 5000L);
                                } else {
                                    // --------------------------------------------------------
                                    // Test #F : No Network / manual mode
                                    // --------------------------------------------------------
                                    problems.put(DgmConstants.TEL_PROBLEM_PREFIX + DgmConstants.TelephonyProblem.NO_NETWORK_MANUAL, 5000L);
                                }
                                publishTelephonyProblems(problems);
                            }
                            break;
                    }

                }
                break;

            // No SIM state yet: the model is neither updated nor notified.
            case -1:
                break;

        }

    }

    /**
     * When the service part is disabled, the result is dropped: neither the model update nor the
     * change notification happens.
     */
    private void publishTelephonyProblems(HashMap<String, Long> telProblems) {

        // Update model and controller only when the service part is enabled
        if (mModel.isServicePartEnabled()) {
            mModel.setTelephonyProblems(telProblems);
            // The model is updated before the change is signalled, so the notification comes after
            // the new problems are stored.
            DgmController.getInstance(mContext).setChanged("publishTelephonyProblems", DgmConstants.ModelChangedType.PROBLEMS_CHANGED);
        }
    }


    // Timer handling methods
    // ------------------------------------------------------------------------

    private TimerTask getNewTelephonyTestTimerTask() {
        // java.util.Timer runs this task on its own background thread, not on the thread that
        // requested the test.
        return new TimerTask() {
            @Override
            public void run() {
                synchronized (DgmTelephonyController.this) {
                    DgmLog.d(TAG, "* Telephony timer task run, work to do : " + mTelephonyTestAfterTimer);

                    // This must be cleared before doTelephonyTest is called. Otherwise that call would
                    // only set the flag again and no test would run. Clearing it also lets the
                    // postponed test start a fresh interval. The timer, its task done, is cancelled
                    // so that its thread ends.
                    mTelephonyTestTimer.cancel();
                    mTelephonyTestTimer = null;
                    if (mTelephonyTestAfterTimer) {
                        mTelephonyTestAfterTimer = false;
                        doTelephonyTest();
                    }
                }
            }
        };
    }
    
}
