/*
 * Coordinates the SDK's diagnostic tests (telephony, internet, messages, ROM and a one-shot SMS
 * test) by registering broadcast categories with the broadcast manager and rerunning the tests
 * when device state changes. Each register method sets its cancel flag and then, under that test's
 * lock, registers the categories once. Each unregister method clears the flag and releases the
 * categories, either at once or after a configured delay, unless a register came in between.
 * onDataChanged is the hub. It caches the latest ServiceState and signal strength, compares the
 * model's stored state with live TelephonyManager and ConnectivityManager values, refreshes the
 * model, broadcasts model changes and reruns each active test. The one-shot SMS test ends through
 * endSmsOneShot, either on a real result or on a reception timeout.
 */
package com.orange.labs.diagmobile.sdk.controller;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.orange.labs.diagmobile.sdk.DgmApi;
import com.orange.labs.diagmobile.sdk.DgmApiConfig;
import com.orange.labs.diagmobile.sdk.broadcast.DgmBroadcastManager;
import com.orange.labs.diagmobile.sdk.model.DgmConstants;
import com.orange.labs.diagmobile.sdk.model.DgmModel;
import com.orange.labs.diagmobile.sdk.model.DgmProblemVO;
import com.orange.labs.diagmobile.sdk.rom.RomOrangeApi;
import com.orange.labs.diagmobile.sdk.utils.DgmApnManager;
import com.orange.labs.diagmobile.sdk.utils.DgmBroadcastUtil;
import com.orange.labs.diagmobile.sdk.utils.DgmLog;
import com.orange.labs.diagmobile.sdk.utils.DgmSystemUtil;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

/**
 * One instance per process, built on the first getInstance call. The boolean flags below are read
 * and written both on caller threads and on the Timer threads that run delayed unregisters.
 */
public class DgmController {

	static final String TAG = "DGM_SDK_" + DgmController.class.getSimpleName();

	// Singleton
	static DgmController instance;
	/**
	 * Replaced on every getInstance call, but the sub-controllers and managers fetched in the
	 * constructor keep the context of the first call.
	 */
	Context mContext;
	private DgmModel mModel;
	private DgmTelephonyController mTelephonyController;
	private DgmInternetController mInternetController;
	private DgmMessagesController mMessagesController;
	private DgmRomOrangeController mRomController;
	private DgmBroadcastManager mBroadcastManager;
	private TelephonyManager mTelephonyManager;
	private ConnectivityManager mConnectivityManager;

	// telephony part state
	private boolean mIsTelephonyTestOn = false;
	/**
	 * Guards the check-and-set of mIsTelephonyTestOn together with the matching register and
	 * unregister of broadcast categories.
	 */
	private ReentrantLock mRegisterTelephonyTestLock = new ReentrantLock();
	/**
	 * True means no unregister is pending. It starts true, so an unregisterForTelephonyTestJustNow
	 * with no earlier unregister call only logs.
	 */
	private boolean mCancelUnregisterTelephonyTest = true;
	/**
	 * Latest ServiceState from onDataChanged; it stays null until the first one arrives. It is
	 * passed to the model updates and compared in the did*Changed methods.
	 */
	private ServiceState mNewServiceState = null;
	/**
	 * -1 until the first SignalStrength arrives. didTelephonyDataChanged only looks at whether it
	 * is above 0.
	 */
	private int mNewGsmSignalStrength = -1;

	// internet part state
	private boolean mIsInternetTestOn = false;
	private ReentrantLock mRegisterInternetTestLock = new ReentrantLock();
	private boolean mCancelUnregisterInternetTest = true;

	// messages part state
	private boolean mIsMessagesTestOn = false;
	private ReentrantLock mRegisterMessagesTestLock = new ReentrantLock();
	private boolean mCancelUnregisterMessagesTest = true;

	// sms one shot test
	TimerTask mSmsOneShotTimerTask = null;
	/**
	 * Non-null only between activateSmsOneShotCallbackTimer and destroySmsOneShotTimer.
	 */
	Timer mSmsOneShotTimer = null;
	private boolean mIsSmsOneShotTestOn = false;
	/**
	 * Held until endSmsOneShot hands it out and clears it.
	 */
	DgmApi.SmsTestCallback mSmsOneShotTestCallback;

	// Rom part
	private boolean mIsRomTestOn = false;
	private ReentrantLock mRegisterRomTestLock = new ReentrantLock();
	private boolean mCancelUnregisterRomTest = true;

	// diagService state
	private Boolean mServicePartEnabled = null;

	/**
	 * Fetches the singletons and system services once. Later getInstance calls only swap mContext.
	 */
	private DgmController(Context context) {
		mContext = context;
		mModel = DgmModel.getInstance(context);
		mTelephonyController = DgmTelephonyController.getInstance(context);
		mInternetController = DgmInternetController.getInstance(context);
		mMessagesController = DgmMessagesController.getInstance(context);
		mRomController = DgmRomOrangeController.getInstance(context);
		mBroadcastManager = DgmBroadcastManager.getInstance(context);
		mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	// Singleton : getInstance
	public static synchronized DgmController getInstance(Context context) {

		// Synchronized so that two first calls cannot build two controllers.
		if (instance == null) {
			instance = new DgmController(context);
		} else {
			instance.mContext = context;
		}

		return instance;
	}

	// *********************************************************************
	// onServicePartDisabled
	//
	// *********************************************************************
	public void onServicePartDisabled() {

		// Clears the model's service problems, the internet in-progress state and the after-timer
		// flags kept by the three sub-controllers, so that nothing from the enabled period is left
		// behind.
		mModel.removeAllServiceProblems();

		mModel.setInternetTestInProgress(false, false);
		mTelephonyController.mTelephonyTestAfterTimer = false;
		mMessagesController.mSmsTestAfterTimer = false;
		mMessagesController.mMmsTestAfterTimer = false;
		mInternetController.mInternetTestAfterTimer = false;

		// Broadcasts only on a transition. For example, null then false: the first call broadcasts
		// with true and the second call does not. setChanged below still runs on every call, and
		// onDataChanged calls this method on each data event while the part is disabled.
		if (mServicePartEnabled == null || mServicePartEnabled == true) {
			mServicePartEnabled = false;
			DgmBroadcastUtil.onServicePartChanged(mContext, true);
		}

		// Model Changed!
		this.setChanged("onServicePartDisabled");
	}

	// *********************************************************************
	// onServicePartEnabled
	//
	// *********************************************************************
	public void onServicePartEnabled() {
		// Mirror of onServicePartDisabled, except that it passes false and sends no model-changed
		// broadcast. It is called from onDataChanged on every event while the part is enabled, and
		// it broadcasts only on the transition.
		if (mServicePartEnabled == null || mServicePartEnabled == false) {
			mServicePartEnabled = true;
			DgmBroadcastUtil.onServicePartChanged(mContext, false);
		}
	}

	// *****************************************************************************************
	// registerForTelephonyTest
	//
	// *****************************************************************************************
	public void registerForTelephonyTest() {
		DgmLog.i(TAG, "registerForTelephonyTest() : isTelephonyTestOn = " + mIsTelephonyTestOn);

		// Set before taking the lock, so an unregisterForTelephonyTestJustNow that has already
		// passed its first check still sees the flag once it holds the lock, and backs off.
		mCancelUnregisterTelephonyTest = true;

		mRegisterTelephonyTestLock.lock();
		try {
			if (!mIsTelephonyTestOn) {
				DgmLog.d(TAG, "* Telephony Test : register necessary");

				// Each test registers the service-state category for itself and releases it in its
				// own unregister step.
				mBroadcastManager.registerTelephonyBroadcastCategory();
				mBroadcastManager.registerServiceStateBroadcastCategory();
				mIsTelephonyTestOn = true;

				// Runs after the flag is set, because refreshTelephonyTest does nothing unless
				// mIsTelephonyTestOn is true. It also does nothing while the model reports the
				// service part disabled.
				this.refreshTelephonyTest();

			} else {
				DgmLog.d(TAG, "* Telephony Test : register unnecessary (already registered)");
			}
		} finally {
			mRegisterTelephonyTestLock.unlock();
		}
	}

	// *****************************************************************************************
	// unregisterForTelephonyTest
	//
	// *****************************************************************************************
	public void unregisterForTelephonyTest() {
		// The default is the delayed unregister.
		this.unregisterForTelephonyTest(false);
	}

	public void unregisterForTelephonyTest(boolean unregisterNow) {
		DgmLog.i(TAG, "unregisterForTelephonyTest() : isTelephonyTestOn = " + mIsTelephonyTestOn);

		// Clearing the cancel flag arms the unregister. A later registerForTelephonyTest sets it
		// again and the pending timer task then does nothing. Each delayed call creates its own
		// Timer, which is not kept and is cancelled once its task has run, so the flag is the only
		// way to stop it.
		mCancelUnregisterTelephonyTest = false;

		if (unregisterNow) {
			DgmLog.d(TAG, "* Telephony Test : unregister now");
			this.unregisterForTelephonyTestJustNow();
		} else {

			final Timer timer = new Timer();
			TimerTask t = new TimerTask() {
				@Override
				public void run() {
					unregisterForTelephonyTestJustNow();
					timer.cancel();
				}
			};

			// The delay in milliseconds comes from config on each call, so a config change applies
			// to the next unregister.
			int timerMilliSec = DgmApiConfig.getDgmApiConfig(mContext).getTelephonyUnregisterTimer();
			timer.schedule(t, timerMilliSec);
		}
	}

	// *****************************************************************************************
	// unregisterForTelephonyTestJustNow
	//
	// *****************************************************************************************
	private void unregisterForTelephonyTestJustNow() {
		// Runs either on the caller's thread or on a Timer thread after the configured delay. It
		// re-checks the cancel flag because a register may have arrived during the delay, and
		// again under the lock for a register that arrived just after the first check.
		if (!mCancelUnregisterTelephonyTest) {
			DgmLog.d(TAG, "* Telephony Test : unregister confirmed");

			mRegisterTelephonyTestLock.lock();
			try {
				// Ids starting with TEL_ keep the telephony broadcasts registered while that
				// problem's resolution is watched. The flag is read under the lock, before the
				// decision is made.
				String watchedProblemId = DgmExternalResolutionController.getWatchedProblemFlag(mContext);
				if (mCancelUnregisterTelephonyTest) {
					// A register came after the check above, before this lock: it keeps the broadcasts.
					DgmLog.d(TAG, "* Telephony Test : unregister canceled (recent register order)");
				} else if (watchedProblemId != null && watchedProblemId.startsWith("TEL_")) {
					DgmLog.d(
							TAG,
							"* Telephony Test : unregister canceled because of watching problem resolution : "
									+ watchedProblemId);
				} else {

					// Guards against releasing the categories twice when two unregisters both
					// reach this point.
					if (mIsTelephonyTestOn) {
						DgmLog.d(TAG, "* Telephony Test : unregister necessary");

						mIsTelephonyTestOn = false;

						mBroadcastManager.unregisterTelephonyBroadcastCategory();
						mBroadcastManager.unregisterServiceStateBroadcastCategory();
					} else {
						DgmLog.d(TAG, "* Telephony Test : unregister unnecessary (not registered)");
					}
				}
			} finally {
				mRegisterTelephonyTestLock.unlock();
			}

		} else {
			DgmLog.d(TAG, "* Telephony Test : unregister canceled (recent register order)");
		}
	}

	/***
	 * Rom Orange Part
	 *****************/

	// *****************************************************************************************
	// isRomTestRegistered
	//
	// *****************************************************************************************
	protected boolean isRomTestRegistered() {
		return mIsRomTestOn;
	}

	// *****************************************************************************************
	// registerForRomTest
	//
	// *****************************************************************************************
	public void registerForRomTest() {
		DgmLog.i(TAG, "registerForRomTest() : isRomTestOn = " + mIsRomTestOn);

		// When the ROM API is not in sync, nothing happens here, and the cancel flag is left as it
		// was. An unregister that is already pending therefore still goes ahead.
		if (RomOrangeApi.getRomOrangeApi(mContext).isRomOrangeSync()) {

			mCancelUnregisterRomTest = true;

			mRegisterRomTestLock.lock();
			try {
				if (!mIsRomTestOn) {
					DgmLog.d(TAG, "* Rom Test : register necessary");

					// Registers the same two categories as the internet test. Unlike the other
					// tests, no refresh runs here; refreshRomTest is separate.
					mBroadcastManager.registerConnectionBroadcastCategory();
					mBroadcastManager.registerServiceStateBroadcastCategory();
					mIsRomTestOn = true;

				} else {
					DgmLog.d(TAG, "* Rom Test : register unnecessary (already registered)");
				}
			} finally {
				mRegisterRomTestLock.unlock();
			}
		}
	}

	// *****************************************************************************************
	// unregisterForRomTest
	//
	// *****************************************************************************************
	public void unregisterForRomTest() {
		this.unregisterForRomTest(false);
	}

	public void unregisterForRomTest(boolean unregisterNow) {
		DgmLog.i(TAG, "unregisterForRomTest() : mIsRomTestOn = " + mIsRomTestOn);

		// Same pending-unregister scheme as the telephony test. A register that comes during the
		// delay sets the flag back to true.
		mCancelUnregisterRomTest = false;

		if (unregisterNow) {
			DgmLog.d(TAG, "* Rom Test : unregister now");
			this.unregisterForRomTestJustNow();
		} else {
			final Timer timer = new Timer();
			TimerTask t = new TimerTask() {
				@Override
				public void run() {
					unregisterForRomTestJustNow();
					timer.cancel();
				}
			};

			// Uses its own configured delay, independent of the other tests.
			int timerMilliSec = DgmApiConfig.getDgmApiConfig(mContext).getRomUnregisterTimer();
			timer.schedule(t, timerMilliSec);
		}
	}

	// *****************************************************************************************
	// unregisterForRomTestJustNow
	//
	// *****************************************************************************************
	private void unregisterForRomTestJustNow() {
		if (!mCancelUnregisterRomTest) {
			DgmLog.d(TAG, "* Rom Test : unregister confirmed");

			mRegisterRomTestLock.lock();
			try {
				// Unlike the other tests, ROM has no watched-problem exception, so only a recent
				// register stops the release.
				if (mCancelUnregisterRomTest) {
					// A register came after the check above, before this lock: it keeps the broadcasts.
					DgmLog.d(TAG, "* Rom Test : unregister canceled (recent register order)");
				} else if (mIsRomTestOn) {
					DgmLog.d(TAG, "* Rom Test : unregister necessary");

					mIsRomTestOn = false;

					mBroadcastManager.unregisterConnectionBroadcastCategory();
					mBroadcastManager.unregisterServiceStateBroadcastCategory();
				} else {
					DgmLog.d(TAG, "* Rom Test : unregister unnecessary (not registered)");
				}
			} finally {
				mRegisterRomTestLock.unlock();
			}
		} else {
			DgmLog.d(TAG, "* Rom Test : unregister canceled (recent register order)");
		}
	}

	// *****************************************************************************************
	// registerForInternetTest
	//
	// *****************************************************************************************
	public void registerForInternetTest() {
		DgmLog.i(TAG, "registerForInternetTest() : isInternetTestOn = " + mIsInternetTestOn);

		// Set before locking, for the same reason as in registerForTelephonyTest.
		mCancelUnregisterInternetTest = true;

		mRegisterInternetTestLock.lock();
		try {
			if (!mIsInternetTestOn) {
				DgmLog.d(TAG, "* Internet Test : register necessary");

				mBroadcastManager.registerConnectionBroadcastCategory();
				mBroadcastManager.registerServiceStateBroadcastCategory();
				mIsInternetTestOn = true;

				// Updates internet data and runs the internet test, provided the service part is
				// enabled.
				this.refreshInternetTest();

			} else {
				DgmLog.d(TAG, "* Internet Test : register unnecessary (already registered)");
			}
		} finally {
			mRegisterInternetTestLock.unlock();
		}
	}

	// *****************************************************************************************
	// unregisterForInternetTest
	//
	// *****************************************************************************************
	public void unregisterForInternetTest() {
		this.unregisterForInternetTest(false);
	}

	public void unregisterForInternetTest(boolean unregisterNow) {
		DgmLog.i(TAG, "unregisterForInternetTest() : mIsInternetTestOn = " + mIsInternetTestOn);

		mCancelUnregisterInternetTest = false;

		if (unregisterNow) {
			DgmLog.d(TAG, "* Internet Test : unregister now");
			this.unregisterForInternetTestJustNow();
		} else {
			final Timer timer = new Timer();
			TimerTask t = new TimerTask() {
				@Override
				public void run() {
					unregisterForInternetTestJustNow();
					timer.cancel();
				}
			};

			// The delay comes from the internet-specific config value.
			int timerMilliSec = DgmApiConfig.getDgmApiConfig(mContext).getInternetUnregisterTimer();
			timer.schedule(t, timerMilliSec);
		}
	}

	// *****************************************************************************************
	// unregisterForInternetTestJustNow
	//
	// *****************************************************************************************
	private void unregisterForInternetTestJustNow() {
		if (!mCancelUnregisterInternetTest) {
			DgmLog.d(TAG, "* Internet Test : unregister confirmed");

			mRegisterInternetTestLock.lock();
			try {
				String watchedProblemId = DgmExternalResolutionController.getWatchedProblemFlag(mContext);
				// Ids starting with INTERNET_ keep the connection and service-state broadcasts
				// while that problem's resolution is watched.
				if (mCancelUnregisterInternetTest) {
					// A register came after the check above, before this lock: it keeps the broadcasts.
					DgmLog.d(TAG, "* Internet Test : unregister canceled (recent register order)");
				} else if (watchedProblemId != null && watchedProblemId.startsWith("INTERNET_")) {
					DgmLog.d(
							TAG,
							"* Internet Test : unregister canceled because of watching problem resolution : "
									+ watchedProblemId);
				} else {

					if (mIsInternetTestOn) {
						DgmLog.d(TAG, "* Internet Test : unregister necessary");
						mIsInternetTestOn = false;

						mBroadcastManager.unregisterConnectionBroadcastCategory();
						mBroadcastManager.unregisterServiceStateBroadcastCategory();
					} else {
						DgmLog.d(TAG, "* Internet Test : unregister unnecessary (not registered)");
					}
				}
			} finally {
				mRegisterInternetTestLock.unlock();
			}

		} else {
			DgmLog.d(TAG, "* Internet Test : unregister canceled (recent register order)");
		}
	}

	/**
	 * SMS one shot
	 ***************/
	protected boolean isSmsOneShotInProgress() {
		return mIsSmsOneShotTestOn;
	}

	protected boolean isMessagesTestRegistered() {
		return mIsMessagesTestOn;
	}

	/**
	 * Clears the in-progress flag and then tears down the timeout, which also releases the
	 * service-state category registered in smsOneShotTest.
	 */
	private void cleanSmsOneShotOnCallback() {
		mIsSmsOneShotTestOn = false;
		this.destroySmsOneShotTimer();
	}

	/**
	 * Arms the reception timeout. When it fires while the one-shot is still running, it ends the
	 * test with an SMS reception-failed problem through the same path as a real result, so
	 * endSmsOneShot decides which of the two wins.
	 */
	protected void activateSmsOneShotCallbackTimer() {
		mSmsOneShotTimerTask = new TimerTask() {

			@Override
			public void run() {
				// if one shot sms still in progress
				if (isSmsOneShotInProgress()) {
					// reception KO
					sendSmsTestOneShotResultCallback(new DgmProblemVO(mContext,
							"SMS_" + DgmConstants.SmsProblem.RECEPTION_FAILED));
				}
			}
		};

		mSmsOneShotTimer = new Timer();
		mSmsOneShotTimer
				.schedule(mSmsOneShotTimerTask, DgmApiConfig.getDgmApiConfig(mContext).getSmsReceptionTimeout());
	}

	private void destroySmsOneShotTimer() {

		// Both fields are set together in activateSmsOneShotCallbackTimer. If no timeout was
		// armed, only the category release below runs.
		if (mSmsOneShotTimer != null && mSmsOneShotTimerTask != null) {
			mSmsOneShotTimerTask.cancel();
			mSmsOneShotTimer.cancel();
			// purge drops the cancelled task from the timer's queue; cancel on the Timer also ends
			// its thread.
			mSmsOneShotTimer.purge();

			mSmsOneShotTimerTask = null;
			mSmsOneShotTimer = null;
		}

		// Runs even when no timer was armed, pairing with the registration done in smsOneShotTest.
		mBroadcastManager.unregisterServiceStateBroadcastCategory();
	}

	protected void sendSmsTestOneShotResultCallback(DgmProblemVO resultProblemVO) {
		// A null callback means the one-shot had already ended, so a late timeout or a duplicate
		// result is dropped silently.
		DgmApi.SmsTestCallback callback = endSmsOneShot();
		if (callback != null)
			callback.onTestFinished(resultProblemVO);
	}

	protected void sendSmsTestOneShotErrorCallback(String reason) {
		// Same single-end rule as the result path; the reason string goes straight to the caller's
		// callback.
		DgmApi.SmsTestCallback callback = endSmsOneShot();
		if (callback != null)
			callback.onTestError(reason);
	}

	/**
	 * Ends the SMS one-shot and returns its callback, or null when it is already over. State,
	 * mSmsOneShotTestCallback included, is cleared before the callback runs, so the callback may
	 * start a new one-shot. Each one-shot ends with exactly one result or error callback: the end
	 * is taken under the lock, and a second end (the reception timeout on the timer thread and a
	 * real result at the same time) finds the one-shot over.
	 */
	private synchronized DgmApi.SmsTestCallback endSmsOneShot() {
		// Also covers the case where the one-shot was never started.
		if (!mIsSmsOneShotTestOn)
			return null;
		cleanSmsOneShotOnCallback();

		DgmApi.SmsTestCallback callback = mSmsOneShotTestCallback;
		mSmsOneShotTestCallback = null;
		return callback;
	}

	public void smsOneShotTest(DgmApi.SmsTestCallback smsTestCallback) {
		DgmLog.i(TAG, "smsOneShotTest()");

		// Uses the messages lock, so starting a one-shot and registering the messages test cannot
		// interleave. Rejections are delivered to the callback synchronously, while the lock is
		// held.
		mRegisterMessagesTestLock.lock();
		try {

			if (mIsMessagesTestOn) {
				smsTestCallback.onTestError("sms_test_already_register");
			} else if (mIsSmsOneShotTestOn) {
				smsTestCallback.onTestError("sms_test_already_in_progress");
			} else {
				// The flag is set before the broadcast registration and the controller call, so
				// isSmsOneShotInProgress already returns true while they run. The model's SMS data
				// is refreshed from the cached ServiceState before the test starts.
				mIsSmsOneShotTestOn = true;
				mSmsOneShotTestCallback = smsTestCallback;

				// for telephony data changes
				mBroadcastManager.registerServiceStateBroadcastCategory();
				// refresh part 1
				mModel.updateAllSmsData(mTelephonyManager, mNewServiceState);

				// sms one shot test
				mMessagesController.smsTestOneShot();
			}
		} finally {
			mRegisterMessagesTestLock.unlock();
		}
	}

	// end of one shot

	// *****************************************************************************************
	// registerForMessagesTest
	//
	// *****************************************************************************************
	public void registerForMessagesTest() {
		DgmLog.i(TAG, "registerForMessagesTest() : mIsMessagesTestOn = " + mIsMessagesTestOn);

		// Setting this also cancels the effect of a delayed unregister that is still pending.
		mCancelUnregisterMessagesTest = true;

		mRegisterMessagesTestLock.lock();
		try {
			if (!mIsMessagesTestOn) {
				DgmLog.d(TAG, "* Messages Test : register necessary");

				// Only the service-state category is registered for messages; SMS and MMS tests
				// use no separate category here.
				mBroadcastManager.registerServiceStateBroadcastCategory();
				mIsMessagesTestOn = true;

				// Updates SMS and MMS data and runs both tests, provided the service part is
				// enabled.
				this.refreshMessagesTest();

			} else {
				DgmLog.d(TAG, "* Messages Test : register unnecessary (already registered)");
			}
		} finally {
			mRegisterMessagesTestLock.unlock();
		}
	}

	// *****************************************************************************************
	// unregisterForMessagesTest
	//
	// *****************************************************************************************
	public void unregisterForMessagesTest() {
		this.unregisterForMessagesTest(false);
	}

	public void unregisterForMessagesTest(boolean unregisterNow) {
		DgmLog.i(TAG, "unregisterForMessagesTest() : mIsMessagesTestOn = " + mIsMessagesTestOn);

		// Same pending scheme as the other tests, with the messages-specific delay.
		mCancelUnregisterMessagesTest = false;

		if (unregisterNow) {
			DgmLog.d(TAG, "* Messages Test : unregister now");
			this.unregisterForMessagesTestJustNow();
		} else {
			final Timer timer = new Timer();
			TimerTask t = new TimerTask() {
				@Override
				public void run() {
					unregisterForMessagesTestJustNow();
					timer.cancel();
				}
			};

			int timerMilliSec = DgmApiConfig.getDgmApiConfig(mContext).getMessagesUnregisterTimer();
			timer.schedule(t, timerMilliSec);
		}
	}

	// *****************************************************************************************
	// unregisterForMessagesTestJustNow
	//
	// *****************************************************************************************
	private void unregisterForMessagesTestJustNow() {
		if (!mCancelUnregisterMessagesTest) {
			DgmLog.d(TAG, "* Messages Test : unregister confirmed");

			mRegisterMessagesTestLock.lock();
			try {
				// Only ids starting with MMS_ hold the messages broadcasts; an SMS_ problem being
				// watched does not stop the release.
				String watchedProblemId = DgmExternalResolutionController.getWatchedProblemFlag(mContext);
				if (mCancelUnregisterMessagesTest) {
					// A register came after the check above, before this lock: it keeps the broadcasts.
					DgmLog.d(TAG, "* Messages Test : unregister canceled (recent register order)");
				} else if (watchedProblemId != null && watchedProblemId.startsWith("MMS_")) {
					DgmLog.d(
							TAG,
							"* Messages Test : unregister canceled because of watching problem resolution : "
									+ watchedProblemId);
				} else {

					if (mIsMessagesTestOn) {
						DgmLog.d(TAG, "* Messages Test : unregister necessary");
						mIsMessagesTestOn = false;

						mBroadcastManager.unregisterServiceStateBroadcastCategory();
					} else {
						DgmLog.d(TAG, "* Messages Test : unregister unnecessary (not registered)");
					}
				}
			} finally {
				mRegisterMessagesTestLock.unlock();
			}

		} else {
			DgmLog.d(TAG, "* Messages Test : unregister canceled (recent register order)");
		}
	}

	// *****************************************************************************************
	// refreshAllServiceTests
	//
	// *****************************************************************************************
	public void refreshAllServiceTests() {
		// Each refresh is a no-op unless the service part is enabled and that test is registered.
		// ROM is not included here.
		this.refreshTelephonyTest();
		this.refreshMessagesTest();
		this.refreshInternetTest();
	}

	// *****************************************************************************************
	// refreshTelephonyTest
	//
	// *****************************************************************************************
	public void refreshTelephonyTest() {
		if (mModel.isServicePartEnabled() && mIsTelephonyTestOn) {
			mModel.updateAllTelephonyData(mTelephonyManager, mNewServiceState, mNewGsmSignalStrength);
			mTelephonyController.doTelephonyTest();
		}
	}

	// *****************************************************************************************
	// refreshInternetTest
	//
	// *****************************************************************************************
	public void refreshInternetTest() {
		// Reads the live telephony and connectivity managers on each call.
		if (mModel.isServicePartEnabled() && mIsInternetTestOn) {
			mModel.updateAllInternetData(mTelephonyManager, mConnectivityManager);
			mInternetController.doInternetTest();
		}
	}

	// *****************************************************************************************
	// refreshMessagesTest
	//
	// *****************************************************************************************
	public void refreshMessagesTest() {
		// SMS data is refreshed with the cached ServiceState, and MMS data without it.
		if (mModel.isServicePartEnabled() && mIsMessagesTestOn) {
			mModel.updateAllSmsData(mTelephonyManager, mNewServiceState);
			mModel.updateAllMmsData();
			mMessagesController.doSmsTest();
			mMessagesController.doMmsTest();
		}
	}

	// *****************************************************************************************
	// refreshRomTest
	//
	// *****************************************************************************************
	public void refreshRomTest() {
		// Not gated by the service part or by mIsRomTestOn. The test runs asynchronously with the
		// argument true.
		mRomController.doRomOrangeTestAsync(true);
	}

	// *****************************************************************************************
	// onDataChanged
	//
	// *****************************************************************************************
	public void onDataChanged(ServiceState newServiceState) {
		DgmLog.i(TAG, "onDataChanged(ServiceState ...)");
		// Cached before the shared handler runs, so the comparisons and model updates use the new
		// value.
		mNewServiceState = newServiceState;
		onDataChanged();
	}

	public void onDataChanged(SignalStrength newSignalStrength) {
		DgmLog.i(TAG, "onDataChanged(SignalStrength ...)");
		// Stored as the converted GSM value, not the raw SignalStrength object.
		mNewGsmSignalStrength = DgmSystemUtil.getGsmSignalStrength(mContext, newSignalStrength);
		onDataChanged();
	}

	// *****************************************************************************************
	// onDataChanged
	//
	// *****************************************************************************************
	public void onDataChanged() {

		// The enabled branch re-announces the service part state. A transition broadcast goes out
		// only when the state actually flips.
		if (mModel.isServicePartEnabled()) {
			this.onServicePartEnabled();

			// All the change checks run before any model update. The did*Changed methods compare
			// against mModel.mobileStateVO, which the updateAll* calls overwrite, so every
			// comparison sees the state from before this call's updates.
			boolean didTelephonyDataChange = false;
			if (mIsTelephonyTestOn) {
				didTelephonyDataChange = didTelephonyDataChanged();
			}

			boolean didInternetDataChange = false;
			boolean didNetworkCategoryChange = false;
			if (mIsInternetTestOn) {
				didInternetDataChange = didInternetDataChanged();
				didNetworkCategoryChange = didNetworkDataSubCategoryChanged();
			}

			boolean didSmsDataChange = false;
			boolean didMmsDataChange = false;
			if (mIsMessagesTestOn) {
				didSmsDataChange = didSmsDataChanged();
				didMmsDataChange = didMmsDataChanged();
			}

			if (mIsTelephonyTestOn) {
				// Passes the cached ServiceState and signal strength, so a SignalStrength event
				// still reuses the last ServiceState.
				mModel.updateAllTelephonyData(mTelephonyManager, mNewServiceState, mNewGsmSignalStrength);

				if (didTelephonyDataChange) {
					// Model changed !
					DgmController.getInstance(mContext).setChanged("onTelephonyDataChanged",
							DgmConstants.ModelChangedType.DATA_CHANGED);
				}

				// Runs the test on every event; only the argument tells it whether the data
				// actually changed.
				mTelephonyController.doTelephonyTest(didTelephonyDataChange);
			}

			if (mIsInternetTestOn) {
				// refresh DATA
				mModel.updateAllInternetData(mTelephonyManager, mConnectivityManager);

				// A sub-category change alone broadcasts a model change, but doInternetTest
				// receives only the broader internet-change flag.
				if (didInternetDataChange || didNetworkCategoryChange) {
					// Model changed !
					DgmController.getInstance(mContext).setChanged("onInternetDataChanged",
							DgmConstants.ModelChangedType.DATA_CHANGED);
				}

				// launch / relaunch Internet test
				mInternetController.doInternetTest(didInternetDataChange);
			}

			if (mIsMessagesTestOn) {
				// refresh part 1
				mModel.updateAllSmsData(mTelephonyManager, mNewServiceState);
				mModel.updateAllMmsData();

				if (didMmsDataChange || didSmsDataChange) {
					// Model changed !
					DgmController.getInstance(mContext).setChanged("onMessagesDataChanged",
							DgmConstants.ModelChangedType.DATA_CHANGED);
				}

				// launch / relaunch messages tests
				mMessagesController.doMmsTest(didMmsDataChange);
				mMessagesController.doSmsTest(didSmsDataChange);
			}

		} else {
			// While disabled, every data event clears the service problems and broadcasts a model
			// change again.
			this.onServicePartDisabled();
		}

		// Runs whether or not the service part is enabled, so the one-shot keeps seeing fresh SMS
		// data.
		if (mIsSmsOneShotTestOn) {
			mModel.updateAllSmsData(mTelephonyManager, mNewServiceState);
		}

		// launch / relaunch ROM post and test
		if (RomOrangeApi.getRomOrangeApi(mContext).isRomOrangeSync()) {
			// Runs on every event while the ROM API is in sync, even when the ROM test is not
			// registered; the registration state is passed in.
			mRomController.doRomPostAndTest(mIsRomTestOn);
		}

		// Runs last on every event, after all model updates.
		DgmExternalResolutionController.getInstance(mContext).checkExternalProblemResolution();
	}

	/**
	 * Returns true unless every check below finds no difference. A change in signal availability
	 * counts, but a change in strength alone does not. For example, stored 12 and new -1 returns
	 * true, while stored 12 and new 20 goes on to the next checks.
	 */
	private boolean didTelephonyDataChanged() {
		boolean result = true;

		// signal strength availability must not have changed
		if (!((mModel.mobileStateVO.getGsmSignalStrength() > 0) && (mNewGsmSignalStrength <= 0))
				&& !((mNewGsmSignalStrength > 0) && (mModel.mobileStateVO.getGsmSignalStrength() <= 0))) {
			boolean isAirplaneModeOn = DgmSystemUtil.isAirplaneModeOn(mContext);
			// An airplane mode toggle counts as a change on its own.
			if (isAirplaneModeOn == mModel.mobileStateVO.isAirplaneModeOn()) {

				boolean simStateIsTheSame = false;
				boolean simOperatorIsTheSame = false;
				boolean networkOperatorIsTheSame = false;
				boolean serviceStateIsTheSame = false;

				String simOperator = mModel.mobileStateVO.getSimOperator();
				String networkOperator = mModel.mobileStateVO.getNetworkOperator();
				ServiceState serviceState = mModel.mobileStateVO.getServiceState();

				int simStateCurrent = mModel.mobileStateVO.getSimState();
				int simStateNew = mTelephonyManager.getSimState();
				if (simStateCurrent == simStateNew) {
					simStateIsTheSame = true;
				}

				// A null-safe string comparison. The live operator is read from TelephonyManager
				// again for each comparison.
				if ((simOperator == null && mTelephonyManager.getSimOperator() == null)
						|| (simOperator != null && simOperator.equals(mTelephonyManager.getSimOperator()))) {
					simOperatorIsTheSame = true;
				}

				if ((networkOperator == null && mTelephonyManager.getNetworkOperator() == null)
						|| (networkOperator != null && networkOperator.equals(mTelephonyManager.getNetworkOperator()))) {
					networkOperatorIsTheSame = true;
				}

				// Only the registration state and the manual-selection flag of the ServiceState
				// are compared; other fields are ignored.
				if ((serviceState == null && mNewServiceState == null)
						|| (serviceState != null && mNewServiceState != null
								&& serviceState.getState() == mNewServiceState.getState()
								&& serviceState.getIsManualSelection() == mNewServiceState.getIsManualSelection())) {
					serviceStateIsTheSame = true;
				}

				if (simStateIsTheSame && simOperatorIsTheSame && networkOperatorIsTheSame && serviceStateIsTheSame) {
					result = false;
				}
			}
		}

		return result;
	}

	/**
	 * A chain of checks in which the first difference found is logged and returns true; only when
	 * every check matches does the result become false. A stored ServiceState with a null new one
	 * does not count as a change here, and the later checks decide.
	 */
	private boolean didInternetDataChanged() {
		boolean result = true;

		ServiceState serviceStateOld = mModel.mobileStateVO.getServiceState();
		if ((serviceStateOld == null && mNewServiceState != null)
				|| (serviceStateOld != null && mNewServiceState != null && serviceStateOld.getState() != mNewServiceState
						.getState())) {
			DgmLog.d(TAG, "* serviceState.getState changed");
		} else {
			NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
			// With no active network the type is -1, which is then compared with the stored type.
			int serviceDataNetworkType = -1;
			if (networkInfo != null) {
				serviceDataNetworkType = networkInfo.getType();
			}
			if (serviceDataNetworkType != mModel.mobileStateVO.getServiceDataNetworkType()) {
				DgmLog.d(TAG, "* mServiceDataNetworkType changed");
			} else {
				boolean isNetworkRoamingNew = mTelephonyManager.isNetworkRoaming();
				if (isNetworkRoamingNew != mModel.mobileStateVO.isNetworkRoaming()) {
					DgmLog.d(TAG, "* mIsNetworkRoaming changed");
				} else {

					// cellularNetworkType
					if (mTelephonyManager.getNetworkType() != mModel.mobileStateVO.getCellularNetworkType()) {
						DgmLog.d(TAG, "* mCellularNetworkType changed, check if category changed");
						DgmConstants.DataNetworkCategory oldCat = DgmSystemUtil
								.getMobileDataNetworkCategory(mModel.mobileStateVO.getCellularNetworkType());
						DgmConstants.DataNetworkCategory newCat = DgmSystemUtil
								.getMobileDataNetworkCategory(mTelephonyManager.getNetworkType());

						if (oldCat != newCat) {
							DgmLog.d(TAG, "* data network category changed ( " + oldCat + " => " + newCat + " )");
							return result;
						}
					}

					// cellularDataState
					if (mTelephonyManager.getDataState() != mModel.mobileStateVO.getCellularDataState()) {
						DgmLog.d(TAG, "* mCellularDataState changed");
					} else {

						Boolean isMobileDataEnabledNew = DgmSystemUtil.isMobileDataEnabled(mContext);
						// areBooleanEquals compares Boolean objects, which the shown code may
						// receive as null.
						if (!DgmSystemUtil.areBooleanEquals(isMobileDataEnabledNew,
								mModel.mobileStateVO.getIsMobileDataEnabled())) {
							DgmLog.d(TAG, "* mIsMobileDataEnabled changed");
						} else {

							Boolean isDataRoamingEnabledNew = DgmSystemUtil.isDataRoamingEnabled(mContext);
							if (!DgmSystemUtil.areBooleanEquals(isDataRoamingEnabledNew,
									mModel.mobileStateVO.getIsDataRoamingEnabled())) {
								DgmLog.d(TAG, "* mIsDataRoamingEnabled changed");
							} else {

								// APN validity is checked again on every call where all earlier
								// fields matched.
								Boolean isInternetApnValidNew = DgmApnManager.checkPreferredAPN(mContext);

								if (!DgmSystemUtil.areBooleanEquals(isInternetApnValidNew,
										mModel.mobileStateVO.getIsInternetApnValid())) {
									DgmLog.d(TAG, "* mIsInternetApnValid changed");
								} else {

									boolean isWifiConnectedNew = DgmSystemUtil.isWifiConnected(mContext);
									if (isWifiConnectedNew != mModel.mobileStateVO.isWifiConnected()) {
										DgmLog.d(TAG, "* mIsWifiConnected changed");
									} else {
										DgmLog.d(TAG, "* no change for Internet data");
										result = false;
									}
								}
							}
						}
					}
				}
			}

		}

		return result;
	}

	/**
	 * The same comparison as telephony, but limited to SIM state, SIM operator and the
	 * registration state of the ServiceState.
	 */
	private boolean didSmsDataChanged() {
		boolean result = true;

		boolean simStateIsTheSame = false;
		boolean simOperatorIsTheSame = false;
		boolean serviceStateIsTheSame = false;

		String simOperator = mModel.mobileStateVO.getSimOperator();
		ServiceState serviceState = mModel.mobileStateVO.getServiceState();

		int simStateCurrent = mModel.mobileStateVO.getSimState();
		int simStateNew = mTelephonyManager.getSimState();
		if (simStateCurrent == simStateNew) {
			simStateIsTheSame = true;
		}

		if ((simOperator == null && mTelephonyManager.getSimOperator() == null)
				|| (simOperator != null && simOperator.equals(mTelephonyManager.getSimOperator()))) {
			simOperatorIsTheSame = true;
		}

		if ((serviceState == null && mNewServiceState == null)
				|| (serviceState != null && mNewServiceState != null && serviceState.getState() == mNewServiceState
						.getState())) {
			serviceStateIsTheSame = true;
		}

		if (simStateIsTheSame && simOperatorIsTheSame && serviceStateIsTheSame) {
			result = false;
		}

		return result;
	}

	/**
	 * The SMS checks first, then MMS APN validity. In onDataChanged this means the SMS comparison
	 * runs twice per event.
	 */
	private boolean didMmsDataChanged() {
		boolean result = true;
		boolean dataChanged = false;

		if ((dataChanged = didSmsDataChanged()) == false) {

			Boolean isMmsApnValidNew = DgmApnManager.checkMmsAPN(mContext);

			if (!DgmSystemUtil.areBooleanEquals(isMmsApnValidNew, mModel.mobileStateVO.getIsMmsApnValid())) {
				dataChanged = true;
			}
		}

		if (!dataChanged) {
			result = false;
		}

		return result;
	}

	/**
	 * Compares the finer sub-category of the old and new network types; true when they differ.
	 */
	private boolean didNetworkDataSubCategoryChanged() {
		boolean result = true;
		boolean dataChanged = false;

		DgmConstants.DataNetworkSubCategory oldCat = DgmSystemUtil
				.getMobileDataNetworkSubCategory(mModel.mobileStateVO.getCellularNetworkType());
		DgmConstants.DataNetworkSubCategory newCat = DgmSystemUtil.getMobileDataNetworkSubCategory(mTelephonyManager
				.getNetworkType());

		if (oldCat != newCat) {
			dataChanged = true;
		}

		if (!dataChanged) {
			result = false;
		}

		return result;
	}

	// *****************************************************************************************
	// Model changed!
	// *****************************************************************************************
	public void setChanged(String caller) {
		// The caller string is used only for the log line.
		DgmLog.i(TAG, "setChanged : caller = " + caller);
		this.notifyModelChanged();
	}

	private void notifyModelChanged() {
		DgmBroadcastUtil.onModelChanged(mContext);
	}

	/**
	 * The typed variant lets receivers tell data changes apart from other model changes.
	 */
	public void setChanged(String caller, DgmConstants.ModelChangedType modelChangedType) {
		DgmLog.i(TAG, "setChanged : caller = " + caller);
		this.notifyModelChanged(modelChangedType);
	}

	private void notifyModelChanged(DgmConstants.ModelChangedType modelChangedType) {
		DgmBroadcastUtil.onModelChanged(mContext, modelChangedType);
	}

}
