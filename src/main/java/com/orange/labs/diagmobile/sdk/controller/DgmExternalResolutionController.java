/*
 * Keeps at most one watched problem id under a single key in the default SharedPreferences, so it
 * survives process restarts. watchProblem first clears the current watch and unregisters its
 * tests. It then stores the new id and registers the test chosen by the id's prefix.
 * checkExternalProblemResolution reads the stored id and sends a resolution broadcast when
 * DgmModel reports that problem as solved.
 */
package com.orange.labs.diagmobile.sdk.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.orange.labs.diagmobile.sdk.model.DgmModel;
import com.orange.labs.diagmobile.sdk.utils.DgmBroadcastUtil;
import com.orange.labs.diagmobile.sdk.utils.DgmLog;

public class DgmExternalResolutionController {
	final static String TAG = "DGM_SDK_" + DgmExternalResolutionController.class.getSimpleName();

	/**
	 * Singleton & Constructor
	 */
	private static DgmExternalResolutionController ourInstance;
	Context mContext;
	private DgmModel mModel;

	/**
	 * One shared instance; each later call replaces its context with the one passed.
	 */
	public static DgmExternalResolutionController getInstance(Context context) {
		if (ourInstance == null)
			ourInstance = new DgmExternalResolutionController(context);
		else
			ourInstance.mContext = context;
		return ourInstance;
	}

	private DgmExternalResolutionController(Context context) {
		mContext = context;
		// The model is fetched once, with the first context.
		mModel = DgmModel.getInstance(context);
	}

	/**
	 * Watch problem
	 */
	private static final String EXTERNAL_RESOLUTION_FLAG_KEY = "DgmExternalResolutionFlag";

	/**
	 * Prefixes are checked in order and the first match wins; an id with none of the three
	 * prefixes registers no test.
	 */
	private void manageProblemTestRegistration(String problemId) {
		if (problemId.startsWith("TEL_"))
			DgmController.getInstance(mContext).registerForTelephonyTest();

		else if (problemId.startsWith("INTERNET_"))
			DgmController.getInstance(mContext).registerForInternetTest();

		else if (problemId.startsWith("MMS_"))
			DgmController.getInstance(mContext).registerForMessagesTest();
	}

	private void manageProblemTestUnregistration(String problemId) {
		if (problemId.startsWith("TEL_"))
			DgmController.getInstance(mContext).unregisterForTelephonyTest();

		else if (problemId.startsWith("INTERNET_"))
			DgmController.getInstance(mContext).unregisterForInternetTest();

		else if (problemId.startsWith("MMS_"))
			DgmController.getInstance(mContext).unregisterForMessagesTest();
	}

	/**
	 * problemId must not be null. Passing the id already being watched leaves nothing watched: for
	 * example, watching "TEL_X" and then calling watchProblem("TEL_X") unregisters the telephony
	 * test and stores null.
	 */
	public void watchProblem(String problemId) {
		String currentWatchedProblemId = stopWatchProblem();
		if (!problemId.equals(currentWatchedProblemId)) {
			setWatchedProblemFlag(mContext, problemId);
			manageProblemTestRegistration(problemId);
		}
	}

	public String stopWatchProblem() {
		String currentWatchedProblemId = getWatchedProblemFlag(mContext);
		if (currentWatchedProblemId != null) {
			manageProblemTestUnregistration(currentWatchedProblemId);
		}
		// Clears the flag even when nothing was stored; returns the previous id, or null.
		setWatchedProblemFlag(mContext, null);
		return currentWatchedProblemId;
	}

	public void checkExternalProblemResolution() {
		String displayedProblemId = getWatchedProblemFlag(mContext);
		// TextUtils.isEmpty treats both null and the empty string as no watched problem.
		if (!TextUtils.isEmpty(displayedProblemId)
				&& mModel.isProblemSolved(displayedProblemId)) {
			DgmLog.d(TAG, "* " + displayedProblemId + " is watched and resolved, fire broadcast");
			DgmBroadcastUtil.onProblemResolved(mContext, displayedProblemId);
		}
	}

	public static String getWatchedProblemFlag(Context context) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getString(EXTERNAL_RESOLUTION_FLAG_KEY, null);
	}

	public static void setWatchedProblemFlag(Context context, String problemId) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putString(EXTERNAL_RESOLUTION_FLAG_KEY, problemId);
		// commit writes synchronously, so the new value is stored before this method returns.
		editor.commit();
	}
}
