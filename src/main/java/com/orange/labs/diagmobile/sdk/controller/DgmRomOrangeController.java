package com.orange.labs.diagmobile.sdk.controller;

import android.content.Context;
import android.text.TextUtils;

import com.orange.labs.diagmobile.sdk.DgmApi;
import com.orange.labs.diagmobile.sdk.DgmApiConfig;
import com.orange.labs.diagmobile.sdk.model.DgmConstants;
import com.orange.labs.diagmobile.sdk.model.DgmModel;
import com.orange.labs.diagmobile.sdk.model.DgmProblemVO;
import com.orange.labs.diagmobile.sdk.model.DgmRomTestResultVO;
import com.orange.labs.diagmobile.sdk.rom.RomOrangeApi;
import com.orange.labs.diagmobile.sdk.rom.RomOrangeResultVO;
import com.orange.labs.diagmobile.sdk.rom.RomOrangeVO;
import com.orange.labs.diagmobile.sdk.rom.utils.BroadcastReceiverUtil;
import com.orange.labs.diagmobile.sdk.rom.utils.RunOnMainThreadException;
import com.orange.labs.diagmobile.sdk.utils.DgmLog;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Internal singleton class for rom info post and rom test management.
 *
 * Callbacks of RomOrangeApi
 *
 * @see RomOrangeApi.RomCallback
 * @see RomOrangeResultVO
 */

public class DgmRomOrangeController {

	static final String TAG = "DGM_SDK_" + DgmRomOrangeController.class.getSimpleName();

	private static DgmRomOrangeController ourInstance;

	Context mContext;

	private DgmModel mModel;

    /**
     * Test state indicator
     */
    private boolean mRomTestInProgress = false;

    /**
     * A new background test is possible (at most one per configured minimal interval).
     * True initially to allow a first test.
     */
    private boolean mRomTestPossible = true;

    /**
     * Post state indicator
     */
    private boolean mRomPostInProgress = false;


    //------------------ Initialization methods ------------------

	/**
	 * Get the singleton instance of DgmRomOrangeController
	 */
	public static DgmRomOrangeController getInstance(Context context){

		// Later calls keep the instance but replace its context with the one passed.
		if (ourInstance == null) {
			ourInstance = new DgmRomOrangeController(context);
		} else {
			ourInstance.mContext = context;
		}

		return ourInstance;
	}

	/*
	 * Singleton constructor
	 */
	private DgmRomOrangeController(Context context) {
		mContext = context;
		mModel = DgmModel.getInstance(context);
	}


    //------------------ Rom Orange methods ------------------

    /**
     * POST of ROM version info, then test (Async)
     *
     * @param isRomTestOn indicates if the test must also be done
     *
     * @see RomOrangeApi
     */
    protected void doRomPostAndTest(boolean isRomTestOn) {
        // The post and the test each start their own thread and run concurrently. The test does
        // not wait for the post.
        doRomPost(isRomTestOn);
        if (isRomTestOn) {
            doRomTest();
        }
    }

    /**
     * POST ROM version info, in background
     */
    private void doRomPost(boolean isRomTestOn) {

        boolean postRomOrangeAnyway = DgmApiConfig.getDgmApiConfig(mContext).isForcePostWhenNotRegistered();

        // Nothing is posted unless the config forces it or the test is on.
        if ((postRomOrangeAnyway) || (isRomTestOn)) {

            new Thread(new Runnable() {
                public void run() {
                    postRomOrangeInfoSync();
                }
            }).start();
        }
    }

    /**
     * POST ROM version info, Synchronously
     * Like Api postRomOrangeInfoSync(false)
     *
     *
     * @return  result of the method
     *
     * @see com.orange.labs.diagmobile.sdk.DgmApi
     */
    public RomOrangeResultVO postRomOrangeInfoSync() {
        return postRomOrangeInfoSync(false);
    }

    /**
     * POST ROM version info, Synchronously
     *
     * @param force             if 'true', forces the POST
     *
     * @return  result of the method
     *
     * @see com.orange.labs.diagmobile.sdk.DgmApi
     */
    public RomOrangeResultVO postRomOrangeInfoSync(boolean force) {

        DgmLog.i(TAG, "postRomOrangeInfoSync()");

        RomOrangeResultVO romResultVO;

        // When isRomOrangeSync is false, the API is not called and non_orange_rom is returned.
        if (RomOrangeApi.getRomOrangeApi(mContext).isRomOrangeSync()) {

            // A second concurrent post gets rom_post_already_in_progress instead of waiting.
            if (! isRomOrangePostReadyToLaunch()) {

    		    romResultVO = new RomOrangeResultVO(false, "rom_post_already_in_progress", null);
            }
            else {

                onRomOrangePostStarted();
                try {
                    romResultVO = RomOrangeApi.getRomOrangeApi(mContext).postRomOrangeInfoSync(force);
                } finally {
                    // Also when the API throws (a call from the UI thread), so later posts are not refused.
                    onRomOrangePostFinished();
                }
            }
        }
        else {

            romResultVO = new RomOrangeResultVO(false, "non_orange_rom", null);
        }

        return romResultVO;
    }


    // Rom post management

    /**
     * @return  'true' - Rom post is ready to be launched
     */
    private boolean isRomOrangePostReadyToLaunch() {

        return ! mRomPostInProgress;
    }

    private void onRomOrangePostStarted() {

        mRomPostInProgress = true;
    }

    private void onRomOrangePostFinished() {

        mRomPostInProgress = false;
    }


    /*
     * Rom Orange test methods
     */

	/**
	 * Checks the ROM version, in background
	 * - Test possibility regarding a minimal interval between tests
	 */
    private void doRomTest() {

        new Thread(new Runnable() {
            public void run() {

                DgmLog.i(TAG, "doRomTest()");

                // The && short-circuits, so no test starts while the gate is closed. Only a
                // successful test closes the gate; a failed one leaves the next call free to
                // retry.
                if ((mRomTestPossible) && (doRomOrangeTestSync(true).succeeded())) {

                    mRomTestPossible = false;

                    // Cancelled once its task has run, so that its thread ends.
                    final Timer timer = new Timer();
                    TimerTask timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            mRomTestPossible = true;
                            timer.cancel();
                        }
                    };

                    int romTestTimer = DgmApiConfig.getDgmApiConfig(mContext).getRomTestIntervalMinTime();

                    // Timer.schedule takes milliseconds, so the configured interval is read as ms.
                    // Until it fires, mRomTestPossible stays false.
                    timer.schedule(timerTask, romTestTimer);
                }
            }
        }).start();
    }

    public void romOneShotTestAsync() {
        romOneShotTestAsync(null);
    }

    public void romOneShotTestAsync(final DgmApi.DgmRomTestCallback romTestCallback) {

        // A one-shot is refused while the background ROM test is registered. The error goes out as
        // a broadcast and, when a callback is given, through it too.
        if (! DgmController.getInstance(mContext).isRomTestRegistered()) {

            doRomOrangeTestAsync(romTestCallback, false);
        }
        else {

            BroadcastReceiverUtil.onRomApiError(mContext, "rom_test_already_register");

            if (romTestCallback != null) {
                romTestCallback.onTestError("rom_test_already_register");
            }
        }
    }

    /**
	 * Checks the ROM version, Asynchronously
	 *
	 * @param publishInModel    if 'true', will also publish the problem in the Model
	 */
    public void doRomOrangeTestAsync(boolean publishInModel) {
        doRomOrangeTestAsync(null, publishInModel);
    }

	/**
	 * Checks the ROM version, Asynchronously
	 */
    public void doRomOrangeTestAsync(final DgmApi.DgmRomTestCallback romTestCallback, final boolean publishInModel) {

        DgmLog.i(TAG, "doRomOrangeTestAsync(...)");

        if (RomOrangeApi.getRomOrangeApi(mContext).isRomOrangeSync()) {

            if (! isRomOrangeTestReadyToLaunch()) {

    			BroadcastReceiverUtil.onRomApiError(mContext, "rom_test_already_in_progress");

    			if (romTestCallback != null) {
    				romTestCallback.onTestError("rom_test_already_in_progress");
    			}
            }
            else {

                // The flag is set by the check above but cleared only inside the RomCallback, on
                // finish or on error.
                launchRomOrangeTestAsync(romTestCallback, publishInModel);
            }
        }
        else {

        	BroadcastReceiverUtil.onRomApiError(mContext, "non_orange_rom");

        	if (romTestCallback != null) {
    			romTestCallback.onTestError("non_orange_rom");
    		}
        }
    }

	/**
	 * Launch the ROM Test through RomOrangeApi
	 */
	private void launchRomOrangeTestAsync(final DgmApi.DgmRomTestCallback romTestCallback, final boolean publishInModel) {

		DgmLog.i(TAG, "launchRomOrangeTestAsync(...)");

        RomOrangeApi.RomCallback romCheckCallback = new RomOrangeApi.RomCallback() {

            @Override
            public void onTestFinished(RomOrangeVO romOrangeNewVersion) {

                if (romOrangeNewVersion != null) {

					DgmLog.i(TAG, "onTestFinished(...) : new ROM found = " + romOrangeNewVersion.toString());

                    String romProblemId = getRomProblemId(romOrangeNewVersion);

                    // Cleared before publishing and before the caller's callback, so that callback
                    // can start another test.
                    onRomOrangeTestFinished();

                    publishRomProblem(publishInModel, romProblemId);

					if (romTestCallback != null) {

						romTestCallback.onTestFinished(
								new DgmProblemVO(mContext, romProblemId),
								romOrangeNewVersion);
					}
				}
				else {

					// No new Rom version found

					DgmLog.i(TAG, "onTestFinished(...) : NO new ROM found");

					onRomOrangeTestFinished();

                    publishRomProblem(publishInModel, null);

					if (romTestCallback != null) {

						romTestCallback.onTestFinished(null, null);
					}
				}
            }

            @Override
            public void onTestError(String error) {

	    		DgmLog.i(TAG, "onTestError(...) : " + error);

				// On error the model is left untouched and no problem is published.
				onRomOrangeTestFinished();

	    		if (romTestCallback != null) {
	    			romTestCallback.onTestError(error);
				}
            }
        };

        RomOrangeApi.getRomOrangeApi(mContext).getRomOrangeNewVersionAsync(romCheckCallback);
    }


    // Rom test management

    /**
     * @return True if the Rom test is ready to be launched; it is then marked as started, in the
     *         same step, so that two callers at once cannot both launch one
     */
    private synchronized boolean isRomOrangeTestReadyToLaunch() {

        if (mRomTestInProgress) {
            return false;
        }
        onRomOrangeTestStarted();
        return true;
    }

    private void onRomOrangeTestStarted() {

        mRomTestInProgress = true;
    }

    private synchronized void onRomOrangeTestFinished() {

        mRomTestInProgress = false;
    }


	/**
	 * Launches a ROM test, Synchronously (cf. doRomOrangeTestSync(false))
	 *
	 * @return DgmRomTestResultVO
	 */
    public DgmRomTestResultVO romOneShotTestSync() {

    	DgmLog.i(TAG, "romOneShotTestSync()");

    	DgmRomTestResultVO romTestResultVO;

        if (DgmController.getInstance(mContext).isRomTestRegistered()) {

    		romTestResultVO = new DgmRomTestResultVO(false, "rom_test_already_register", null);
    	}
        else {

        	// One-shot sync tests never publish to the model.
        	romTestResultVO = doRomOrangeTestSync(false);
        }

    	return romTestResultVO;
    }

	/**
	 * Checks the ROM version, Synchronously
	 *
	 * @param publishInModel    publishes the problem in the Model
	 *
	 * @return  The result of the checking
	 *
	 * @see DgmRomTestResultVO
	 */
    public DgmRomTestResultVO doRomOrangeTestSync(boolean publishInModel) {

        DgmLog.i(TAG, "doRomOrangeTestSync(...)");

        DgmRomTestResultVO romTestResultVO;

        if (RomOrangeApi.getRomOrangeApi(mContext).isRomOrangeSync()) {

            if (! isRomOrangeTestReadyToLaunch()) {

    			romTestResultVO = new DgmRomTestResultVO(false, "rom_test_already_in_progress", null);
            }
            else {

                // Set by the check above and cleared after the blocking call, also when it throws (a
                // call from the UI thread). Sync and async tests share this flag, so either one
                // refuses while the other runs.
                try {
                    romTestResultVO = launchRomOrangeTestSync(publishInModel);
                } finally {
                    onRomOrangeTestFinished();
                }
            }
        }
        else {

        	romTestResultVO = new DgmRomTestResultVO(false, "non_orange_rom", null);
        }

        return romTestResultVO;
    }


	/**
	 * Get the new Rom version, Synchronously
	 *
	 * @see DgmRomTestResultVO
	 */
	private DgmRomTestResultVO launchRomOrangeTestSync(boolean publishInModel) {
        RomOrangeResultVO romResultVO;

        try {

            romResultVO = RomOrangeApi.getRomOrangeApi(mContext).getRomOrangeNewVersionSync();
        }
        catch (RunOnMainThreadException e) {

            // Rethrown with a message naming the public API, since callers reach this through
            // doRomOrangeTestSync.
            throw new RunOnMainThreadException("API _doRomOrangeTestSync_ must NOT be invoked from UI thread");
        }

		DgmRomTestResultVO romTestResultVO;

		// A null or failed result is wrapped as is and nothing is published, so model problems
		// stay unchanged.
		if ((romResultVO != null) && (romResultVO.succeeded())) {

			RomOrangeVO romOrangeNewVersion = romResultVO.getResult();

			if (romOrangeNewVersion != null) {

				// A new Rom version has been found

				DgmLog.i(TAG, "launchRomOrangeTestSync() : new ROM found = " + romOrangeNewVersion.toString());

                String romProblemId = getRomProblemId(romOrangeNewVersion);

                publishRomProblem(publishInModel, romProblemId);

				romTestResultVO = new DgmRomTestResultVO(romResultVO, new DgmProblemVO(mContext,
                        romProblemId));
			}
			else {

				// No new Rom version found

				DgmLog.i(TAG, "launchRomOrangeTestSync() : NO new ROM found");

                publishRomProblem(publishInModel, null);

				romTestResultVO = new DgmRomTestResultVO(romResultVO);
			}
		}
		else {

			// An error occurred

			romTestResultVO = new DgmRomTestResultVO(romResultVO);
		}

		return romTestResultVO;
    }


    /**
     * @return the ROM problem id, depending on whether the new version is validated
     */
    private String getRomProblemId(RomOrangeVO romOrangeNewVersion) {

        String romProblemId;
        Boolean isValidated = romOrangeNewVersion.getValidated();
        // A null validated flag counts as not validated and yields NOT_LAST_ROM_MAYBE.
        if ((isValidated != null) && (isValidated)) {
            romProblemId = new StringBuilder().append("ROM_").append(DgmConstants.RomProblem.NOT_LAST_ROM).toString();
        }
        else {
            romProblemId = new StringBuilder().append("ROM_").append(DgmConstants.RomProblem.NOT_LAST_ROM_MAYBE).toString();
        }

        return romProblemId;
    }


    private void publishRomProblem(boolean publishInModel, String romProblemId) {

        // When false, the model is not touched at all.
        if (publishInModel) {

            HashMap<String, Long> romProblems = new HashMap<>();

            // With no id an empty map is still published. With an id, it maps to 0.
            if (! TextUtils.isEmpty(romProblemId)) {

                romProblems.put(romProblemId, 0L);
            }

            publishRomProblems(romProblems);
        }
    }

    private void publishRomProblems(HashMap<String, Long> romProblems) {

        // Unlike SMS and MMS problems, ROM problems are published without checking
        // isServicePartEnabled.
        mModel.setRomProblems(romProblems);
        DgmController.getInstance(mContext).setChanged("publishRomProblems", DgmConstants.ModelChangedType.PROBLEMS_CHANGED);
    }

}
