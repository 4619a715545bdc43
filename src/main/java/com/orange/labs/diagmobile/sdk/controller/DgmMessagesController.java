/*
 * Runs the SMS and MMS checks of the diagnostic model and turns their outcomes into problem maps
 * keyed by "SMS_" or "MMS_" plus a problem constant. SMS tests go through doSmsTest, which gates
 * them with a one-shot Timer whose delay comes from smsTest. Requests made while that timer is
 * pending set mSmsTestAfterTimer and are replayed once when its task fires. After a send, the
 * broadcast handlers manageSmsSentOnReceive and manageSmsReceivedOnReceive read the result, add or
 * clear problems and answer a one-shot test through DgmController. MMS tests follow the same
 * timer-and-replay pattern with a fixed configured interval.
 */
package com.orange.labs.diagmobile.sdk.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.ServiceState;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.orange.labs.diagmobile.sdk.DgmApiConfig;
import com.orange.labs.diagmobile.sdk.broadcast.DgmBroadcastManager;
import com.orange.labs.diagmobile.sdk.model.DgmConstants;
import com.orange.labs.diagmobile.sdk.model.DgmModel;
import com.orange.labs.diagmobile.sdk.model.DgmProblemVO;
import com.orange.labs.diagmobile.sdk.utils.DgmSmsTestUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class DgmMessagesController {

	static final String TAG = "DGM_SDK_" + DgmMessagesController.class.getSimpleName();

	/**
	 * Shared by every getInstance caller; created on the first call and kept for the life of the
	 * process.
	 */
	private static DgmMessagesController ourInstance;

	Context mContext;

	/**
	 * Taken once from DgmModel in the constructor and kept even when later getInstance calls swap
	 * mContext.
	 */
	private DgmModel mModel;

    /**
     * Latest SMS reception time (used by SMS test)
     */
    private long mLastSmsReceived = 0;

    /**
     * Timer to prevent making consecutive SMS tests
     */
    private Timer mSmsTestTimer = null;

    /**
     * Asks to do a new sms test after _mSmsTestTimer_ expiration
     */
    protected boolean mSmsTestAfterTimer = false;

    /**
     * Timer to prevent making consecutive MMS tests
     */
    private Timer mMmsTestTimer = null;

    /**
     * Asks for a new MMS test after _mMmsTestTimer_ expiration
     */
    protected boolean mMmsTestAfterTimer = false;


	//------------------ Initialization methods ------------------

	/**
	 * Get the singleton instance of DgmMessagesController
	 */
	public static DgmMessagesController getInstance(Context context){
		// The first call builds the instance. Each later call replaces the stored context with the
		// caller's, so the context passed last is the one used by background threads and timer
		// tasks.
		if (ourInstance == null) {
			ourInstance = new DgmMessagesController(context);
		} else {
			ourInstance.mContext = context;
		}
		return ourInstance;
	}

	/*
	 * Singleton constructor
	 */
	private DgmMessagesController(Context context) {
		mContext = context;
		mModel = DgmModel.getInstance(context);
	}


	//------------------ SMS methods ------------------

	protected void doSmsTest(boolean smsChanged) {
        // A false smsChanged makes the call a no-op, so callers can pass their change flag
        // straight through.
        if (smsChanged) {
            doSmsTest();
        }
    }

	protected void doSmsTest() {

		// A non-null timer means a test ran within the current window. Further requests are not
		// queued one by one but folded into the single flag below. For example, with a 60000 ms
		// delay and three requests inside it, only one replay runs when the task fires.
		if (mSmsTestTimer == null) {

			// Create a timer to prevent making consecutive SMS tests
			mSmsTestTimer = new Timer();

			// The test runs before its delay is known. A zero delay means no gating, so the
			// unscheduled timer is cancelled and dropped and the next request tests at once.
			long timerDelayMs = smsTest();

			if (timerDelayMs > 0) {

				mSmsTestTimer.schedule(getNewSmsTestTimerTask(), timerDelayMs);
			}
			else {

				mSmsTestTimer.cancel();
				mSmsTestTimer = null;
			}
		}
		else {

			mSmsTestAfterTimer = true;
		}
	}

    /**
     * Runs on its own thread, so the 2 s sleep below never blocks the caller. The checks run in
     * order and only the first failing one is reported, each as its own error key.
     */
    protected void smsTestOneShot() {

        new Thread(new Runnable() {
            public void run() {

                DgmController controller = DgmController.getInstance(mContext);

                if (! mModel.isOrangeSimCard()) {
                    controller.sendSmsTestOneShotErrorCallback("sms_test_non_orange_sim");
                }
                else if (mModel.mobileStateVO.isAirplaneModeOn()) {
                    controller.sendSmsTestOneShotErrorCallback("sms_test_airplane_mode");
                }
                else if (mModel.mobileStateVO.getSimState() != TelephonyManager.SIM_STATE_READY) {
                    controller.sendSmsTestOneShotErrorCallback("sms_test_sim_not_ready");
                }
                else if (mModel.mobileStateVO.isNetworkRoaming()) {
                    controller.sendSmsTestOneShotErrorCallback("sms_test_roaming");
                }
                else {

                    // sleep 2 sec to get service state if not already done
                    if (mModel.mobileStateVO.getServiceState() == null) {
                        try {
                            // Waits once for the service state to be filled in. If it is still
                            // null after that, the bad-service-state error is sent.
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    ServiceState serviceState = mModel.mobileStateVO.getServiceState();

                    if ((serviceState == null) || (serviceState.getState() != ServiceState.STATE_IN_SERVICE)) {

                        controller.sendSmsTestOneShotErrorCallback("sms_test_bad_service_state");
                    }
                    else {

                        DgmBroadcastManager broadcastManager = DgmBroadcastManager.getInstance(mContext);
                        // Registration is activated before the send so that the sent and received
                        // broadcasts for this SMS can reach the handlers below.
                        broadcastManager.activateSmsRegistration();

                        if (! DgmSmsTestUtil.tryToSendAnSms(mContext)) {

                            controller.sendSmsTestOneShotErrorCallback("sms_test_launch_failed");
                        }
                        else {

                            // Started only after a successful launch; the result itself comes
                            // later from manageSmsSentOnReceive or manageSmsReceivedOnReceive.
                            controller.activateSmsOneShotCallbackTimer();
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * @return  Time before next SMS test in milli-seconds.
     *          Zero value indicates that no other SMS test can be made.
     */
	private long smsTest() {

        DgmBroadcastManager broadcastManager = DgmBroadcastManager.getInstance(mContext);
        broadcastManager.activateSmsRegistration();

        long timerDelayMs = 0;

        HashMap<String, Long> problems = new HashMap<>();

        ServiceState serviceState = mModel.mobileStateVO.getServiceState();

		// Requires a SIM accepted by isOrangeSimCard, a known service state, airplane mode off, a
		// ready SIM, in-service state and no roaming. The serviceState null check must stay before
		// getState, or the && chain would throw.
		if (! ((DgmModel.getInstance(mContext).isOrangeSimCard())
				&& (serviceState != null)
				&& (! mModel.mobileStateVO.isAirplaneModeOn())
				&& (mModel.mobileStateVO.getSimState() == TelephonyManager.SIM_STATE_READY)
				&& (serviceState.getState() == ServiceState.STATE_IN_SERVICE)
				&& (! mModel.mobileStateVO.isNetworkRoaming())))
		{

			// An empty map is published here, so problems from an earlier run are replaced by none
			// when the device cannot be tested.
			publishSmsProblems(problems);

			// Test unnecessary, can be made another time
			timerDelayMs = DgmApiConfig.getDgmApiConfig(mContext).getSmsTestIntervalMinTime();
		}
		else {

            // If the launch fails, nothing is published and timerDelayMs stays 0, so doSmsTest
            // drops its timer and the next request tests at once.
            if (DgmSmsTestUtil.tryToSendAnSms(mContext)) {

                // if no response within the SMS send timeout, then SMS SENT_FAILED

                // Test necessary and launched, must not be done again before min time
                timerDelayMs = DgmApiConfig.getDgmApiConfig(mContext).getSmsTestIntervalMinTimeAfterRealSend();

                // SENT_FAILED is recorded up front with the configured send timeout as its value.
                // The sent-report handler then publishes a new map for the outcome.
                problems.put(new StringBuilder()
                    .append("SMS_")
                    .append(DgmConstants.SmsProblem.SENT_FAILED)
                    .toString(),
                new Long(DgmApiConfig.getDgmApiConfig(mContext).getSmsSendTimeout()));

                publishSmsProblems(problems);
            }
		}

		return timerDelayMs;
	}

	/**
	 * Handles the sent report of a test SMS. The periodic test path (isMessagesTestRegistered) and
	 * the one-shot path (isSmsOneShotInProgress) are evaluated separately, so one report can serve
	 * both.
	 */
	public void manageSmsSentOnReceive(Intent intent, int resultCode) {

	    HashMap<String, Long> problems = new HashMap<>();

		boolean isSmscOrange = intent.getBooleanExtra("com.orange.labs.diagmobile.sdk.SMS_SMSCORANGE", false);
		// Defaults to true when the extra is absent, so such a report is treated as a retry and is
		// not retried again.
		boolean isRetry = intent.getBooleanExtra("com.orange.labs.diagmobile.sdk.SMS_RETRY", true);

        DgmController controller = DgmController.getInstance(mContext);

        boolean isSmsOneShotInProgress = controller.isSmsOneShotInProgress();
        boolean isMessagesTestRegistered = controller.isMessagesTestRegistered();

		if (resultCode == Activity.RESULT_OK) {

			if (isMessagesTestRegistered) {

                long lTime = new Date().getTime();

    			// Since mLastSmsReceived starts at 0, the first successful send after start adds
    			// this entry for any maximum delay smaller than the current epoch time in ms.
    			if (lTime - mLastSmsReceived > DgmApiConfig.getDgmApiConfig(mContext).getSmsReceptionOkDelayMax()) {

					// From now on, if no reception within the SMS reception timeout, then SMS RECEPTION_FAILED
    			    problems.put(new StringBuilder()
                            .append("SMS_")
                            .append(DgmConstants.SmsProblem.RECEPTION_FAILED)
                            .toString(),
                    new Long(DgmApiConfig.getDgmApiConfig(mContext).getSmsReceptionTimeout()));
    			}

                // Both branches publish; the only difference is that INCORRECT_SMSC is added with
                // a zero value when the extra is true.
                if (isSmscOrange) {

                    problems.put(new StringBuilder()
                        .append("SMS_")
                        .append(DgmConstants.SmsProblem.INCORRECT_SMSC)
                        .toString(),
                    0L);

                    publishSmsProblems(problems);
                }
                else {

					publishSmsProblems(problems);
				}
			}

            // On a successful send the one-shot test is answered here only in this case. Otherwise
            // its answer comes from manageSmsReceivedOnReceive or from the callback timer.
            if (isSmsOneShotInProgress && isSmscOrange) {

                controller.sendSmsTestOneShotResultCallback(new DgmProblemVO(mContext,
                        new StringBuilder()
                                .append("SMS_")
                                .append(DgmConstants.SmsProblem.INCORRECT_SMSC)
                                .toString()));
            }
		}
		else {

			if (isMessagesTestRegistered) {

				if (isSmscOrange) {

					switch (resultCode) {

						// RADIO_OFF falls through to NO_SERVICE, so both publish the map as built
						// so far (empty here). The return skips the one-shot block further down.
						case SmsManager.RESULT_ERROR_RADIO_OFF: // 2 : SMS_RADIO_OFF

						case SmsManager.RESULT_ERROR_NO_SERVICE: // 4 : SMS_NO_SERVICE

							publishSmsProblems(problems);
							return;

						default:
							// A first failure is retried once. Only when the retry cannot be
							// launched is SENT_FAILED published with a zero value.
							if (! isRetry) {

								// Retry the SMS
								if (DgmSmsTestUtil.retryToSendAnSms(mContext)) {

									break;
								}
							}

	                        problems.put(new StringBuilder()
	                            .append("SMS_")
	                            .append(DgmConstants.SmsProblem.SENT_FAILED)
	                            .toString(),
	                        0L);

							publishSmsProblems(problems);

							break;
					}
				}
				else {

					// SMSC not Orange: send another SMS
					DgmSmsTestUtil.tryToSendAnSms(mContext, true);
				}
	    	}

	        // Maps the two radio-related codes to dedicated error keys. Any other code becomes a
	        // SENT_FAILED result unless a first retry is launched.
	        if (isSmsOneShotInProgress && isSmscOrange) {

	            switch (resultCode) {

	                case SmsManager.RESULT_ERROR_RADIO_OFF: // 2 : SMS_RADIO_OFF

	                    controller.sendSmsTestOneShotErrorCallback("sms_test_radio_off");
	                    break;

	                case SmsManager.RESULT_ERROR_NO_SERVICE: // 4 : SMS_NO_SERVICE

	                    controller.sendSmsTestOneShotErrorCallback("sms_test_no_service");
	                    break;

	                default:
	                    if (! isRetry) {

							// Retry the SMS
							if (DgmSmsTestUtil.retryToSendAnSms(mContext)) {

								return;
							}
						}

	                    controller.sendSmsTestOneShotResultCallback(new DgmProblemVO(mContext,
	                            new StringBuilder()
	                                    .append("SMS_")
	                                    .append(DgmConstants.SmsProblem.SENT_FAILED)
	                                    .toString()));
	                    break;
	            }
	        }
		}
	}

	/**
	 * Returns whether the received SMS is recognised by DgmSmsTestUtil as a test SMS. Nothing is
	 * done when isNonOrangeSimCard is true.
	 */
	public boolean manageSmsReceivedOnReceive(Intent intent) {

		boolean isResponse = false;

        if (! DgmModel.getInstance(mContext).isNonOrangeSimCard()) {

    		// Stamped for every received SMS, not only test ones. This is the time
    		// manageSmsSentOnReceive compares against to decide on RECEPTION_FAILED.
    		mLastSmsReceived = new Date().getTime();

            Bundle bundle = intent.getExtras();
            if (bundle != null) {

                isResponse = DgmSmsTestUtil.isATestSms(mContext, bundle);
            }

            DgmController controller = DgmController.getInstance(mContext);

            if (controller.isMessagesTestRegistered()) {

                // Any SMS received while the messages test is registered clears the reception
                // problem and notifies a model change.
                mModel.removeSmsReceptionProblem();
                controller.setChanged("manageSmsReceivedOnReceive", DgmConstants.ModelChangedType.PROBLEMS_CHANGED);
            }

            if (controller.isSmsOneShotInProgress()) {

                // A null problem is passed as the one-shot result, as opposed to the DgmProblemVO
                // built for send failures.
                controller.sendSmsTestOneShotResultCallback(null);
            }
        }

		return isResponse;
	}

    private void publishSmsProblems(HashMap<String, Long> smsProblems) {

        // When the service part is disabled, the map is dropped and no change is signalled.
        if (mModel.isServicePartEnabled()) {

            mModel.setSmsProblems(smsProblems);
            DgmController.getInstance(mContext).setChanged("publishSmsProblems", DgmConstants.ModelChangedType.PROBLEMS_CHANGED);
        }
    }

	protected void doMmsTest(boolean mmsChanged) {
        if (mmsChanged) {
            doMmsTest();
        }
    }

	protected void doMmsTest() {

		// Unlike SMS, the window length is fixed by configuration and the timer is scheduled
		// before the test runs. A value of 0 or less disables gating, so every request tests at
		// once.
		long mmsTestInterval = DgmApiConfig.getDgmApiConfig(mContext).getMmsTestIntervalMinTime();

		if (mmsTestInterval > 0) {

			if (mMmsTestTimer == null) {

				// Create a timer to prevent making consecutive MMS tests
                mMmsTestTimer = new Timer();

				mMmsTestTimer.schedule(getNewMmsTestTimerTask(), mmsTestInterval);

				mmsTest();
			}
			else {

				mMmsTestAfterTimer = true;
			}
		}
		else {

			mmsTest();
		}
	}

	private void mmsTest() {

        HashMap<String, Long> problems = new HashMap<>();

        ServiceState serviceState = mModel.mobileStateVO.getServiceState();

		// Same preconditions as the SMS test except roaming, which is not checked here. When they
		// fail, the empty map is still published below.
		if (! ((DgmModel.getInstance(mContext).isOrangeSimCard())
            && (serviceState != null)
            && (! mModel.mobileStateVO.isAirplaneModeOn())
            && (mModel.mobileStateVO.getSimState() == TelephonyManager.SIM_STATE_READY)
            && (serviceState.getState() == ServiceState.STATE_IN_SERVICE))) {

			// Test unnecessary, can be made another time
		}
		else {

			Boolean isApnValid = mModel.mobileStateVO.getIsMmsApnValid();

			// Only an explicit FALSE raises the problem. A null value (validity not known) is
			// treated like a valid APN.
			if (Boolean.FALSE.equals(isApnValid)) {

				// The problem is stored with a value of 1000 (1 * 1000L), unlike the zero values
				// used for SMS result problems.
				problems.put(new StringBuilder()
						.append("MMS_")
						.append(DgmConstants.MmsProblem.MMS_APN_KO)
						.toString(),
				1 * 1000L);
			}
		}

		publishMmsProblems(problems);
	}

    private void publishMmsProblems(HashMap<String, Long> mmsProblems) {

        if (mModel.isServicePartEnabled()) {

            mModel.setMmsProblems(mmsProblems);
            DgmController.getInstance(mContext).setChanged("publishMmsProblems", DgmConstants.ModelChangedType.PROBLEMS_CHANGED);
        }
    }


	//------------------ TimerTasks ------------------

	private TimerTask getNewSmsTestTimerTask() {

		return new TimerTask() {
			@Override
			public void run() {

				// Cleared before the replay so that doSmsTest sees no timer and runs the test
				// instead of deferring it again. Its task done, the timer is cancelled so that its
				// thread ends.
				mSmsTestTimer.cancel();
				mSmsTestTimer = null;

				// Runs on the timer's own thread. The flag is reset before the replay so that a
				// request arriving during the replay starts a fresh window instead of a second
				// replay.
				if (mSmsTestAfterTimer) {

					mSmsTestAfterTimer = false;
					doSmsTest();
				}
			}
		};
	}

    private TimerTask getNewMmsTestTimerTask() {

        return new TimerTask() {
            @Override
            public void run() {

                // Cleared before the replay so that doMmsTest runs the test instead of deferring
                // it again. Its task done, the timer is cancelled so that its thread ends.
                mMmsTestTimer.cancel();
                mMmsTestTimer = null;

                // As for SMS, at most one deferred MMS test is replayed per window, however many
                // requests set the flag.
                if (mMmsTestAfterTimer) {

                    mMmsTestAfterTimer = false;
                    doMmsTest();
                }
            }
        };
    }

}
