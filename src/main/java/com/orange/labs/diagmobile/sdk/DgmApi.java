package com.orange.labs.diagmobile.sdk;

import android.content.Context;
import android.database.Cursor;

import com.orange.labs.diagmobile.sdk.controller.DgmController;
import com.orange.labs.diagmobile.sdk.controller.DgmExternalResolutionController;
import com.orange.labs.diagmobile.sdk.controller.DgmRomOrangeController;
import com.orange.labs.diagmobile.sdk.model.DgmModel;
import com.orange.labs.diagmobile.sdk.model.DgmProblemVO;
import com.orange.labs.diagmobile.sdk.model.DgmRomTestResultVO;
import com.orange.labs.diagmobile.sdk.rom.RomOrangeApi;
import com.orange.labs.diagmobile.sdk.rom.RomOrangeResultVO;
import com.orange.labs.diagmobile.sdk.rom.RomOrangeVO;
import com.orange.labs.diagmobile.sdk.utils.DgmHistoryUtil;
import com.orange.labs.diagmobile.sdk.utils.DgmLog;

/**
 * This class contains the main APIs of Orange Diag Mobile.<br/>
 * Use this class to integrate Diag Mobile in another Android application.<br/><br/>
 * This class is organized as follow :
 * <ol>
 *     <li>Common APIs</li>
 *     <li>ROM orange only related APIs</li>
 *     <li>Telephony related APIs</li>
 *     <li>Internet related APIs</li>
 *     <li>Messages related APIs</li>
 *     <li>ROM outdated related APIs</li>
 *     <li>History related APIs</li>
 *     <li>External resolution related APIs</li>
 * </ol>
 */
public class DgmApi {
	/**
	 * Every public method logs under this tag and then forwards to an SDK singleton built from
	 * mContext.
	 */
	static final String TAG = "DGM_SDK_" + DgmApi.class.getSimpleName();

	Context mContext = null;
	/**
	 * Single shared instance whose context is replaced by whichever caller used getDgmApi last.
	 */
	static DgmApi instance = null;

    //// Common APIs ////

    /**
     * Returns the DGM instance and prepare it with the current context.<br />
     * This instance is Singleton and shall be retrieved with this method.
     *
     * @param context Your application Android context
     * @return Returns the DGM
     */
	public static DgmApi getDgmApi(final Context context) {
		// The first caller's context builds the instance, and every later call overwrites
		// mContext. All methods then use the newest context, including for callers holding an
		// earlier reference.
		if (instance == null) {
			instance = new DgmApi(context);
		}else{
			// update the context
			instance.mContext = context;
		}
		return instance;
	}

	private DgmApi(final Context context) {
		mContext = context;
	}

    /**
     * Returns the complete SDK version (SDK and ROM SDK versions) with colon separator
     *
     * @return full version ("X.X.X:Y.Y.Y")
     */
	public String getSdkFullVersionName() {
        DgmLog.i(TAG, "getSdkFullVersionName()");
        String sdkVersion = mContext.getString(R.string.dgm_sdk_versionName);
        String romSdkVersion = RomOrangeApi.getRomOrangeApi(mContext).getSdkRomVersionName();
        // SDK version first, ROM SDK version second, joined by a single ':'.
        return sdkVersion + ":" + romSdkVersion;
    }

	/**
	 * Returns whether the ROM orange information is synchronized.
	 *
	 * @return true if the ROM orange information is synchronized
	 */
	public boolean isRomOrangeSync() {
		DgmLog.i(TAG, "isRomOrangeSync()");
		// Reads state through RomOrangeApi rather than the ROM controller used by the sync and
		// test methods.
		return RomOrangeApi.getRomOrangeApi(mContext).isRomOrangeSync();
	}

	/**
	 * Refresh all service tests.
	 *
	 */
	public void refreshAllTests() {
		DgmLog.i(TAG, "refreshAllTests()");
		DgmController.getInstance(mContext).refreshAllServiceTests();
	}

	//// ROM orange only related APIs ////

	/**
	 * Allows to post the ROM information so that SDK can use it to perform ROM troubleshooting.
	 * This is an asynchronous method.
	 *
	 */
	public void postRomOrangeInfoAsync() {
		DgmLog.i(TAG, "postRomOrangeInfoAsync()");
		// Returns before the post completes; use a callback overload to learn the result.
		RomOrangeApi.getRomOrangeApi(mContext).postRomOrangeInfoAsync();
	}
	/**
	 * Same as postRomOrangeInfoAsync() but allows to force ROM info post.
	 *
	 * @param forcePost Specifies whether the post is forced
	 */
	public void postRomOrangeInfoAsync(boolean forcePost) {
		DgmLog.i(TAG, "postRomOrangeInfoAsync(...)");
		RomOrangeApi.getRomOrangeApi(mContext).postRomOrangeInfoAsync(forcePost);
	}
	/**
	 * Same as postRomOrangeInfoAsync() but takes a callback to be notified of the result.
	 *
	 * @param romCallback Callback notified of the result
	 */
	public void postRomOrangeInfoAsync(RomOrangeApi.RomCallback romCallback) {
		DgmLog.i(TAG, "postRomOrangeInfoAsync(...)");
		RomOrangeApi.getRomOrangeApi(mContext).postRomOrangeInfoAsync(romCallback);
	}
	/**
	 * Same as postRomOrangeInfoAsync(RomCallback) but allows to force ROM info post.
	 *
	 * @param romCallback Callback notified of the result
	 * @param forcePost Specifies whether the post is forced
	 */
	public void postRomOrangeInfoAsync(boolean forcePost, RomOrangeApi.RomCallback romCallback) {
		DgmLog.i(TAG, "postRomOrangeInfoAsync(...)");
		RomOrangeApi.getRomOrangeApi(mContext).postRomOrangeInfoAsync(forcePost, romCallback);
	}

    /**
     * Allows to post the ROM information so that SDK can use it to perform ROM troubleshooting.
     * This is a synchronous method.
     *
     * @return Returns the diagnosed ROM information if any
     */
    public RomOrangeResultVO postRomOrangeInfoSync() {
        DgmLog.i(TAG, "postRomOrangeInfoSync()");
        // Synchronous by contract, so it blocks the calling thread until the result is available;
        // keep it off the Android UI thread.
        return DgmRomOrangeController.getInstance(mContext).postRomOrangeInfoSync();
    }

    /**
     * Same as postRomOrangeInfoSync() but allows to force ROM info post.
     *
     * @param forcePost Specifies whether the post is forced
     * @return Returns the diagnosed ROM information if any
     */
    public RomOrangeResultVO postRomOrangeInfoSync(boolean forcePost) {
        DgmLog.i(TAG, "postRomOrangeInfoSync(...)");
        return DgmRomOrangeController.getInstance(mContext).postRomOrangeInfoSync(forcePost);
    }

	/**
	 * Allows to execute a one-shot rom test.
	 *
	 */
	public void doRomOrangeTestAsync() {
		DgmLog.i(TAG, "doRomOrangeTestAsync()");
		// Unlike the async ROM posts, this goes through DgmRomOrangeController rather than
		// RomOrangeApi.
		DgmRomOrangeController.getInstance(mContext).romOneShotTestAsync();
	}

	/**
	 * Interface definition for a callback to be invoked when problems have been found running Rom orange test.
	 *
	 */
	public interface DgmRomTestCallback {
		/**
		 * Called when problem has been found by rom orange test.
		 *
		 * @param problem Problem found
         * @param romOrangeVO App information if available or null
		 */
		void onTestFinished(final DgmProblemVO problem, final RomOrangeVO romOrangeVO);

        /**
         * Called if an error occurred while executing test
         */
        void onTestError(final String error);
	}
	
	/**
	 * Allows to execute a one-shot rom test.
	 *
	 */
	public void doRomOrangeTestAsync(DgmRomTestCallback romTestCallback) {
		DgmLog.i(TAG, "doRomOrangeTestAsync(...)");
		// The callback receives either onTestFinished or onTestError as declared by
		// DgmRomTestCallback.
		DgmRomOrangeController.getInstance(mContext).romOneShotTestAsync(romTestCallback);
	}
	
	/**
	 * Allows to execute a one-shot rom test in a blocking manner.
	 *
	 */
	public DgmRomTestResultVO doRomOrangeTestSync() {
		DgmLog.i(TAG, "doRomOrangeTestSync()");
		// Blocking counterpart of doRomOrangeTestAsync; the same UI-thread caution applies.
		return DgmRomOrangeController.getInstance(mContext).romOneShotTestSync();
	}

	//// Telephony related APIs ////

	/**
	 * Allows to register to a telephony continuous test.
	 *
	 */
	public void registerForTelephonyTest() {
		DgmLog.i(TAG, "registerForTelephonyTest()");
		DgmController.getInstance(mContext).registerForTelephonyTest();
	}

    /**
     * Allows to unregister from a telephony continuous test.
     *
     */
	public void unregisterForTelephonyTest() {
		DgmLog.i(TAG, "unregisterForTelephonyTest()");
		DgmController.getInstance(mContext).unregisterForTelephonyTest();
	}

    /**
     * Allows to unregister from a telephony continuous test.
     *
     * @param unregisterNow Specifies whether the unregistration is done now
     */
	public void unregisterForTelephonyTest(boolean unregisterNow) {
		DgmLog.i(TAG, "unregisterForTelephonyTest(...)");
		DgmController.getInstance(mContext).unregisterForTelephonyTest(unregisterNow);
	}

	//// Internet Related APIs ////

	/**
	 * Allows to register to a internet test.
	 *
	 */
	public void registerForInternetTest() {
		DgmLog.i(TAG, "registerForInternetTest()");
		DgmController.getInstance(mContext).registerForInternetTest();
	}

    /**
     * Allows to unregister from a internet test.
     *
     */
	public void unregisterForInternetTest() {
		DgmLog.i(TAG, "unregisterForInternetTest()");
		DgmController.getInstance(mContext).unregisterForInternetTest();
	}

    /**
     * Allows to unregister from a internet test.
     *
     * @param unregisterNow Specifies whether the unregistration is done now
     */
	public void unregisterForInternetTest(boolean unregisterNow) {
		DgmLog.i(TAG, "unregisterForInternetTest(...)");
		DgmController.getInstance(mContext).unregisterForInternetTest(unregisterNow);
	}

	//// Messages Related APIs ////

	/**
	 * Allows to register to a messages test (sms/mms).
	 *
	 */
	public void registerForMessagesTest() {
		DgmLog.i(TAG, "registerForMessagesTest()");
		DgmController.getInstance(mContext).registerForMessagesTest();
	}

    /**
     * Allows to unregister from a messages test (sms/mms).
     *
     */
	public void unregisterForMessagesTest() {
		DgmLog.i(TAG, "unregisterForMessagesTest()");
		DgmController.getInstance(mContext).unregisterForMessagesTest();
	}

    /**
     * Allows to unregister from a messages test (sms/mms).
     *
     * @param unregisterNow Specifies whether the unregistration is done now
     */
	public void unregisterForMessagesTest(boolean unregisterNow) {
		DgmLog.i(TAG, "unregisterForMessagesTest(...)");
		DgmController.getInstance(mContext).unregisterForMessagesTest(unregisterNow);
	}

	/**
	 * Interface definition for a callback to be invoked when problems have been found running SMS test.
	 *
	 */
	public interface SmsTestCallback {
		/**
		 * Called when problem has been found by SMS test.
		 *
		 * @param problem Problem found
		 */
		void onTestFinished(final DgmProblemVO problem);

		/**
		 * Called if an error occurred while executing sms test
		 */
		void onTestError(final String error);
	}

	/**
	 * Allows to execute a one-shot SMS test.
	 *
	 */
	public void doSmsTestAsync(SmsTestCallback callback) {
		DgmLog.i(TAG, "doSmsTestAsync(...)");
		// The callback is handed to the controller as is; this method itself does not wait for the
		// test.
		DgmController.getInstance(mContext).smsOneShotTest(callback);
	}

	//// ROM outdated related APIs ////

	/**
	 * Allows to register to ROM outdated test.
	 *
	 */
	public void registerForRomTest() {
		DgmLog.i(TAG, "registerForRomTest()");
		DgmController.getInstance(mContext).registerForRomTest();
	}

    /**
     * Allows to unregister from ROM outdated test.
     *
     */
	public void unregisterForRomTest() {
		DgmLog.i(TAG, "unregisterForRomTest()");
		DgmController.getInstance(mContext).unregisterForRomTest();
	}

    /**
     * Allows to unregister from ROM outdated test.
     *
     * @param unregisterNow Specifies whether the unregistration is done now
     */
	public void unregisterForRomTest(boolean unregisterNow) {
		DgmLog.i(TAG, "unregisterForRomTest(...)");
		DgmController.getInstance(mContext).unregisterForRomTest(unregisterNow);
	}

	//// History related APIs ////

    /**
     * Get a Cursor pointing on the problem history.
     *
	 * @return Returns the problem history cursor
	 */
	public Cursor queryHistory() {
		// The caller owns the returned Cursor and should close it when done.
		return DgmHistoryUtil.getInstance(mContext).queryHistory();
	}
	
	/**
	 * Get a Cursor pointing on the history of the specified problem.
	 * 
	 * @param problemId Id of the problem
	 * @return Returns the problem history cursor
	 */
	public Cursor queryProblemHistory(String problemId) {
		return DgmHistoryUtil.getInstance(mContext).queryProblemHistory(problemId);
	}

	/**
	 * Forces historization of the specified problem.
	 *
	 * @param problem (DgmProblemVO) problem to historize
	 */
	public void historizeProblem(DgmProblemVO problem) {
		// Goes through the problem object instead of inserting by id, and unlike the other history
		// methods it does not log.
		problem.historize();
	}

	/**
	 * Delete local history.
	 *
	 */
	public void deleteHistory() {
		DgmLog.i(TAG, "deleteHistory()");
		// Deletes the stored history only; historization flags on in-memory problems stay set, so
		// resetHistorization() is needed for them to insert again.
		DgmHistoryUtil.getInstance(mContext).deleteHistory();
	}
	
	/**
	 * Resets the historization state of the problems held by the SDK model.
	 *
	 */
	public void resetHistorization() {
		DgmLog.i(TAG, "resetHistorization()");
		// Resets only the problems held by the SDK model. App-side ProblemVO instances have their
		// own resetHistorization().
		DgmModel.getInstance(mContext).resetHistorization();
	}

	/**
	 * Marks all problems in DB as resolved.
	 *
	 */
	public void historyMarkAllResolved() {
		DgmLog.i(TAG, "historyMarkAllResolved()");
        // Takes no resolution date, unlike historizeResolvedProblem.
        DgmHistoryUtil.getInstance(mContext).markAllResolved();
	}

	/**
	 * Forces historization of the specified problem.
	 *
	 * @param problemId Id of the problem to historize
	 * @param date Date of the problem creation
	 */
	public void historizeProblem(String problemId, long date) {
		DgmLog.i(TAG, "historizeProblem(...)");
		// No duplicate check happens in this method; preventing repeat inserts is up to the
		// caller, as ProblemVO.historize does with its flag.
		DgmHistoryUtil.getInstance(mContext).insert(problemId, date);
	}

	/**
	 * Marks the specified historized problem as resolved.
	 *
	 * @param problemId Id of the problem solved
	 * @param insertionDate Date of problem insertion in history
	 * @param date Date of problem resolution
	 */
	public void historizeResolvedProblem(String problemId, long insertionDate, long date) {
		DgmLog.i(TAG, "historizeResolvedProblem(...)");
		// insertionDate is the creation date that was given to historizeProblem. ProblemVO passes
		// its same mDate to both calls.
		DgmHistoryUtil.getInstance(mContext).markResolved(problemId, insertionDate, date);
	}

	//// External resolution related APIs ////
	
	/**
	 * Registers for external resolution of the specified problem.
	 *
	 * @param problemId Id of the problem to be watched
	 */
	public void registerForExternalResolution(String problemId) {
		DgmLog.i(TAG, "registerForExternalResolution(...)");
		// Takes a single problem id, while unregisterForExternalResolution takes none.
		DgmExternalResolutionController.getInstance(mContext).watchProblem(problemId);
	}
	
	/**
	 * Unregisters external resolution problem watching.
	 *
	 */
	public void unregisterForExternalResolution() {
		DgmLog.i(TAG, "unregisterForExternalResolution()");
		DgmExternalResolutionController.getInstance(mContext).stopWatchProblem();
	}
}
