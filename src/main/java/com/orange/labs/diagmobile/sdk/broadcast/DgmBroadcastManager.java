/*
 * Counts subscriptions to three categories of phone events (service state, telephony, connection)
 * and sets up the SMS receivers. A category's first register call attaches its system receivers
 * and phone listener, and only the matching last unregister detaches them. Every network or phone
 * event is forwarded to DgmController.getInstance(mContext).onDataChanged, with the listener's
 * payload when it has one. One ReentrantLock guards all three counters. Each category remembers
 * the context its receiver was registered with, so a later context swap in getInstance cannot
 * break its unregister.
 */
package com.orange.labs.diagmobile.sdk.broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.orange.labs.diagmobile.sdk.controller.DgmController;
import com.orange.labs.diagmobile.sdk.utils.DgmLog;

import java.util.concurrent.locks.ReentrantLock;

public class DgmBroadcastManager {

	/**
	 * Log tag passed to DgmLog, built from the class's simple name.
	 */
	final static String TAG = "DGM_SDK_" + DgmBroadcastManager.class.getSimpleName();

	/**
	 * Singleton & constructor
	 */
	static DgmBroadcastManager instance;

	/**
	 * Returns the one shared instance. A later call swaps in the context passed, so every later
	 * registration and listener callback uses the most recent context. An unregister uses the
	 * context its category's receiver was registered with.
	 */
	public static DgmBroadcastManager getInstance(Context context) {
		// The instance is created lazily on the first call, with no locking around the null check.
		if (instance == null)
			instance = new DgmBroadcastManager(context);
		else
			instance.mContext = context;
		return instance;
	}

	/**
	 * The TelephonyManager comes from the first context only; later context swaps in getInstance
	 * leave it unchanged.
	 */
	private DgmBroadcastManager(Context context) {
		mContext = context;
		// get telephony manager
		mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// create broadcast receivers
		mTelephonyBroadcastReceiver = new DgmNetworkBroadcastReceiver();
		// Telephony and connection get separate receiver instances, because unregisterReceiver
		// removes every filter of a receiver and each category must detach without touching the
		// other.
		mConnectionBroadcastReceiver = new DgmNetworkBroadcastReceiver();
		mSmsReceivedBroadcastReceiver = new DgmSmsReceivedBroadcastReceiver();
		mSmsSentBroadcastReceiver = new DgmSmsSentBroadcastReceiver();
	}

	/**
	 * Members
	 */
	private Context mContext;
	private TelephonyManager mTelephonyManager; // Telephony Manager

	private DgmNetworkBroadcastReceiver mTelephonyBroadcastReceiver; // Telephony broadcast
	private DgmNetworkBroadcastReceiver mConnectionBroadcastReceiver; // Connection broadcast
	/**
	 * Set on each category's first registration and read by its unregister, which may run after
	 * mContext has been replaced.
	 */
	private Context mTelephonyReceiverContext; // Context the telephony receiver is registered with
	private Context mConnectionReceiverContext; // Context the connection receiver is registered with

	/**
	 * Public, so code outside this class can reach the SMS receivers directly.
	 */
	public DgmSmsReceivedBroadcastReceiver mSmsReceivedBroadcastReceiver; // SMS received broadcast
	public DgmSmsSentBroadcastReceiver mSmsSentBroadcastReceiver; // SMS sent broadcast

	private PhoneStateListener mServiceStateListener; // Service state listener
	private PhoneStateListener mSignalStrengthsListener; // Signal strength listener
	private PhoneStateListener mDataConnectionStateListener; // Data connection listener

	/**
	 * Subscription counts; zero means nothing of that category is attached to the system.
	 */
	private int mTelephonyBroadcastCategorySubscription = 0;
	private int mServiceStateBroadcastCategorySubscription = 0;
	private int mConnectionBroadcastCategorySubscription = 0;
	/**
	 * Becomes true only after both SMS receivers are registered; no code shown sets it back to
	 * false.
	 */
	private boolean mSmsRegistrationActive = false;
	/**
	 * One lock shared by all three categories, so register and unregister calls on any category
	 * run one at a time.
	 */
	private ReentrantLock mRegisterBroadcastLock = new ReentrantLock();

	/**
	 * Public API
	 */
	public void registerServiceStateBroadcastCategory() {
		// The listener is built once, on first use, and the same object is reused for every later
		// listen call.
		if (mServiceStateListener == null)
			initServiceStateListener();
		mRegisterBroadcastLock.lock();
		try {
			// Post-increment means only the step from 0 to 1 starts listening; three register
			// calls leave the count at 3 with a single listen.
			if (mServiceStateBroadcastCategorySubscription++ == 0)
				mTelephonyManager.listen(mServiceStateListener, PhoneStateListener.LISTEN_SERVICE_STATE);
		} finally {
			mRegisterBroadcastLock.unlock();
		}
	}

	public void unregisterServiceStateBroadcastCategory() {
		mRegisterBroadcastLock.lock();
		try {
			// Stops an extra unregister from pushing the count below zero.
			if (mServiceStateBroadcastCategorySubscription == 0)
				return;
			// Pre-decrement means only the step from 1 to 0 stops listening; with a count of 3,
			// the third unregister detaches.
			if (--mServiceStateBroadcastCategorySubscription == 0)
				mTelephonyManager.listen(mServiceStateListener, PhoneStateListener.LISTEN_NONE);
		} finally {
			mRegisterBroadcastLock.unlock();
		}
	}

	public void registerTelephonyBroadcastCategory() {
		if (mSignalStrengthsListener == null)
			initSignalStrengthsListener();
		mRegisterBroadcastLock.lock();
		try {
			if (mTelephonyBroadcastCategorySubscription++ == 0) {
				// The same receiver gets two filters here; the single unregisterReceiver in the
				// unregister method removes both.
				mContext.registerReceiver(mTelephonyBroadcastReceiver, new IntentFilter(
						"android.intent.action.SIM_STATE_CHANGED"));
				mContext.registerReceiver(mTelephonyBroadcastReceiver, new IntentFilter(
						Intent.ACTION_AIRPLANE_MODE_CHANGED));
				mTelephonyReceiverContext = mContext;
				mTelephonyManager.listen(mSignalStrengthsListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
			}
		} finally {
			mRegisterBroadcastLock.unlock();
		}
	}

	public void unregisterTelephonyBroadcastCategory() {
		mRegisterBroadcastLock.lock();
		try {
			if (mTelephonyBroadcastCategorySubscription == 0)
				return;
			if (--mTelephonyBroadcastCategorySubscription == 0) {
				// Uses the stored context rather than mContext, so the receiver is removed from
				// the context that registered it.
				mTelephonyReceiverContext.unregisterReceiver(mTelephonyBroadcastReceiver);
				mTelephonyManager.listen(mSignalStrengthsListener, PhoneStateListener.LISTEN_NONE);
			}
		} finally {
			mRegisterBroadcastLock.unlock();
		}
	}

	public void registerConnectionBroadcastCategory() {
		if (mDataConnectionStateListener == null)
			initDataConnectionStateListener();
		mRegisterBroadcastLock.lock();
		try {
			if (mConnectionBroadcastCategorySubscription++ == 0) {
				// Five filters on one receiver: connectivity, background data setting, and three
				// Wi-Fi actions. The unregister method removes them all in one call.
				mContext.registerReceiver(mConnectionBroadcastReceiver, new IntentFilter(
						ConnectivityManager.CONNECTIVITY_ACTION));
				mContext.registerReceiver(mConnectionBroadcastReceiver, new IntentFilter(
						ConnectivityManager.ACTION_BACKGROUND_DATA_SETTING_CHANGED));
				mContext.registerReceiver(mConnectionBroadcastReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
				mContext.registerReceiver(mConnectionBroadcastReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
				mContext.registerReceiver(mConnectionBroadcastReceiver, new IntentFilter(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION));
				mConnectionReceiverContext = mContext;
				mTelephonyManager.listen(mDataConnectionStateListener, PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
			}
		} finally {
			mRegisterBroadcastLock.unlock();
		}
	}

	public void unregisterConnectionBroadcastCategory() {
		mRegisterBroadcastLock.lock();
		try {
			if (mConnectionBroadcastCategorySubscription == 0)
				return;
			if (--mConnectionBroadcastCategorySubscription == 0) {
				mConnectionReceiverContext.unregisterReceiver(mConnectionBroadcastReceiver);
				mTelephonyManager.listen(mDataConnectionStateListener, PhoneStateListener.LISTEN_NONE);
			}
		} finally {
			mRegisterBroadcastLock.unlock();
		}
	}

	/**
	 * Listeners declaration
	 */
	private void initServiceStateListener() {
		// Reads mContext at callback time, so events go to the controller with the most recent
		// context.
		mServiceStateListener = new PhoneStateListener() {
			@Override
			public void onServiceStateChanged(ServiceState state) {
				super.onServiceStateChanged(state);
				DgmController.getInstance(mContext).onDataChanged(state);
			}
		};
	}

	private void initSignalStrengthsListener() {
		mSignalStrengthsListener = new PhoneStateListener() {
			@Override
			public void onSignalStrengthsChanged(SignalStrength signalStrength) {
				super.onSignalStrengthsChanged(signalStrength);
				DgmController.getInstance(mContext).onDataChanged(signalStrength);
			}
		};
	}

	private void initDataConnectionStateListener() {
		mDataConnectionStateListener = new PhoneStateListener() {
			@Override
			public void onDataConnectionStateChanged(int state, int network) {
				super.onDataConnectionStateChanged(state, network);
				// State and network are logged as raw integer codes; the controller is then told
				// only that data changed.
				DgmLog.i(TAG, "onDataConnectionStateChanged(...) : state = " + state
						+ ", network = " + network);

				// Propagate internal event
				DgmController.getInstance(mContext).onDataChanged();
			}
		};
	};

	// We use a broadcast receiver in order to get a maximum of priority in the
	// system to intercept SMS received in the application
	public void activateSmsRegistration() {
		// The receivers stay registered, so they are registered once; registered again they would
		// get each SMS result and SMS once more per SMS test.
		if (mSmsRegistrationActive)
			return;
		// An exception is logged and the flag stays false, so a later call tries again.
		try {
			// Register sms received broadcastReceiver
			IntentFilter smsIntentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");// Intents.SMS_RECEIVED_ACTION
			// A high priority makes this receiver run early among the ordered receivers for
			// incoming SMS. That lets the received-SMS receiver abort the broadcast before
			// lower-priority receivers see it.
			smsIntentFilter.setPriority(999);
			mContext.registerReceiver(mSmsReceivedBroadcastReceiver, smsIntentFilter);

			// Register sms Sent broadcastReceiver
			IntentFilter sentSmsIntentFilter = new IntentFilter("com.orange.labs.diagmobile.sdk.SMS_SENT");
			sentSmsIntentFilter.setPriority(999);
			// With a data scheme added, only sent-SMS intents whose data URI uses the content
			// scheme match this filter.
			sentSmsIntentFilter.addDataScheme("content");
			mContext.registerReceiver(mSmsSentBroadcastReceiver, sentSmsIntentFilter);
			mSmsRegistrationActive = true;
		} catch (Exception e) {
			DgmLog.e(TAG, "activateSmsRegistration exception : " + e);
		}
	}
}
