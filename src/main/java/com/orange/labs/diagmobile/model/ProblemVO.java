package com.orange.labs.diagmobile.model;

import android.content.Context;
import android.text.TextUtils;

import com.orange.labs.diagmobile.R;
import com.orange.labs.diagmobile.controller.Controller;
import com.orange.labs.diagmobile.sdk.DgmApi;
import com.orange.labs.diagmobile.sdk.model.DgmProblemVO;
import com.orange.labs.diagmobile.utils.Log;

import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A displayable problem built from an id. Title and subtitle are resolved once at construction.
 * Visibility can be deferred by a post delay, and history insertion happens at most once until
 * reset. Visibility only goes one way: nothing here sets it back to false.
 */
public class ProblemVO implements Comparable<ProblemVO> {

	static final String TAG = "DGM_ProblemVO";

	private Context mContext = null;
	private String mProblemId = null;
	private String mTitle = null;
	private String mSubtitle = null;
	private boolean mWarning = false;
	private boolean mIsVisible = false;
	private boolean mHistorized = false; // Flag indicating the problem has been inserted into history
	private long mDate = 0;
	/**
	 * Absolute epoch time in ms when the problem may become visible. It stays 0 when no delay is
	 * given, so the problem counts as due at once.
	 */
	private long mPostTime = 0;

	private Timer mPostTimer = null;
	private TimerTask mTimerTask = null;

	public ProblemVO(final Context context, final String problem) {
		init(context, problem, 0);
	}
	public ProblemVO(final Context context, final String problem, long postDelay) {
		init(context, problem, postDelay);
	}

	public static boolean isWarningProblem(String problemId) {
		return DgmProblemVO.isWarning(problemId);
	}

	/**
	 * Returns the title string associated to the specified problem identifier.
	 * If the title string is not found, it falls back to the SDK title of the problem.
	 *
	 * @param context
	 * @param problemId
	 * @return title of the problem
	 */
	public static String getTitle(final Context context, final String problemId) {
		// getIdentifier returns 0 when no string resource has that name, which selects the SDK
		// fallback. For example, id "X" looks up problem_title_X, so a string defined in the app
		// overrides the SDK text.
		int resId = context.getResources().getIdentifier("problem_title_"+problemId, "string", context.getPackageName());
		if (resId > 0) {
			return context.getString(resId);
		}else{
			return DgmProblemVO.getTitle(context, problemId);
		}
	}

	/**
	 * Returns the subtitle string associated to the specified problem identifier.
	 * If the subtitle string is not found, it falls back to the SDK subtitle of the problem.
	 *
	 * @param context
	 * @param problemId
	 * @return subtitle of the problem
	 */
	public static String getSubtitle(final Context context, final String problemId) {
		int resId = context.getResources().getIdentifier("problem_subtitle_"+problemId, "string", context.getPackageName());
		if (resId > 0) {
			return context.getString(resId);
		}else{
			return DgmProblemVO.getSubtitle(context, problemId);
		}
	}

	/**
	 * Returns the history subtitle string associated to the specified problem identifier.
	 * If the history subtitle string is not found, it will return an empty string.
	 * @param context
	 * @param problemId
	 * @return history subtitle of the problem
	 */
	public static String getHistorySubtitle(final Context context, final String problemId) {
		// Unlike title and subtitle there is no SDK fallback, so a missing resource yields "".
		int resId = context.getResources().getIdentifier("problem_history_subtitle_"+problemId, "string", context.getPackageName());
		
		if (resId > 0) {
			return context.getString(resId);
		}else{
			return "";
		}
	}
	
	/**
	 * Returns the service part flag value associated to the specified problem identifier.
	 *
	 * @param problemId
	 * @return true if the specified problem identifier is part of service problem
	 */
	public static boolean isInServicePart(final String problemId) {
		return DgmProblemVO.isInServicePart(problemId);
	}
	/**
	 * Convenient method returning true if the specified problem is part of device problem.
	 * Note : a problem is part of device if it is not part of service and not locale ROM.
	 *
	 * @param problemId
	 * @return true if the specified problem identifier is part of device problem
	 */
	public static boolean isInDevicePart(final String problemId) {
		// startsWith needs a non-null problemId. Ids starting with "ROM_" are never counted as
		// device problems.
		return !isInServicePart(problemId) && !problemId.startsWith("ROM_");
	}

	/**
	 * Returns the DEV code value associated to the specified problem identifier.
	 * If the dev code string is not found, it falls back to the SDK dev code of the problem.
	 *
	 * @param context
	 * @param problemId
	 * @return the DEV code value associated
	 */
	public static String getProblemDevCode(final Context context, final String problemId) {
		int resId = context.getResources().getIdentifier("problem_code_"+problemId, "string", context.getPackageName());
		if (resId > 0) {
			return context.getString(resId);
		}else{
			return DgmProblemVO.getDevCode(context, problemId);
		}
	}

	/**
	 * Returns the DIAG code string value associated to the specified problem identifier.
	 * If the diag code string is not found, it will return an empty string.
	 *
	 * @param context
	 * @param problemId
	 * @return the DIAG code string value associated
	 */
	public static String getProblemDiagCode(final Context context, final String problemId) {
        // Looks up "code_diag" followed by the dev code, e.g. dev code "12" gives code_diag12.
        // This returns "" when missing, whereas getDiagCodeFromProblemId returns null.
        int resId = context.getResources().getIdentifier("code_diag"+getProblemDevCode(context, problemId), "string", context.getPackageName());
		if (resId > 0) {
			return context.getString(resId);
		}else{
			return "";
		}
	}

	/**
	 * Returns the DIAG code string associated to the specified problem identifier.
	 * If the diag code string is not found or does not have the right value for managing the DIAG code,
	 * it will return null.
	 * Note : It may return the priorized rooted diag code value if it was set up and found.
	 *
	 * @param context
	 * @param problemId
	 * @return the DIAG code value associated or null if not found or not properly set up
	 */
	public static String getDiagCodeFromProblemId(final Context context, final String problemId) {
	    String res = null;

        String deVCode = getProblemDevCode(context, problemId);
	    // A null or empty dev code returns null without any resource lookup.
	    if (!TextUtils.isEmpty(deVCode)) {
	        res = getDiagCodeFromDevCode(context, deVCode);
		}

		return res;
	}

	/**
	 * Returns the DIAG code string associated to the specified DEV code.
	 * If the diag code string is not found or does not have the right value for managing the DIAG code,
	 * it will return null.
	 * Note : It may return the priorized rooted diag code value if it was set up and found.
	 *
	 * @param context
	 * @param devCode
	 * @return the DIAG code value associated or null if not found or not properly set up
	 */
	public static String getDiagCodeFromDevCode(final Context context, final String devCode) {
		String res = null;

		String codeDiagActivatedStr = context.getString(R.string.code_diag_activated);
		// Feature switch read from a string resource, where any letter case of "true" enables it.
		// The fixed locale keeps lowercasing independent of the device language. When disabled the
		// result is always null.
		if (codeDiagActivatedStr.toLowerCase(Locale.ENGLISH).equals("true")) {
			// A non-null priorized rooted code wins regardless of devCode, so every dev code then
			// maps to that same value.
			final String priorizedRootedDiagCode = Model.getInstance(context).getPriorizedRootedDiagCodeIfNeeded();
			if (priorizedRootedDiagCode != null) {
				// return the priorized rooted diag code if it was set up and found
				res = priorizedRootedDiagCode;
			}else{
				// no priorized rooted diag code, so return the corresponding dev code value
				int resId = context.getResources().getIdentifier("code_diag"+devCode, "string", context.getPackageName());
				if (resId > 0) {
					// This is the default case
					res = context.getString(resId);
				}
			}
		}

		return res;
	}

	/**
	 * Title and subtitle are captured here and are not refreshed later.
	 */
	private void init(Context context, String problem, long postDelay) {
		mContext = context;
		mProblemId = problem;
		mWarning = isWarningProblem(mProblemId);
		mTitle = getTitle(mContext, problem);
		mSubtitle = getSubtitle(mContext, problem);
		mDate = (new Date()).getTime();

		// A zero or negative delay makes the problem visible at once, without historizing. A
		// positive delay schedules a wake-up: delay 5000 at time T gives mPostTime T+5000.
		if (postDelay > 0) {
			mPostTime = (new Date()).getTime() + postDelay;
			createPostTimer();
		}else{
			setIsVisible(false);
		}
	}

	/**
	 * mPostTime must be set before calling. Each Timer owns a background thread, so callers
	 * destroy any previous timer first. A post time already in the past fires immediately.
	 */
	private void createPostTimer() {
		Log.i(TAG,"createPostTimer() : for ["+mTitle+"]");
		mTimerTask = new TimerTask() {
			public void run() {
				Log.i(TAG,"run() : trigger post timer for ["+mTitle+"]");
				// Runs on the Timer thread, not the UI thread. It only notifies the controller;
				// visibility itself flips on the next isVisible() call.
				Controller.getInstance(mContext).setChanged("createPostTimer");
			}
		};
		mPostTimer = new Timer();
		mPostTimer.schedule(mTimerTask, new Date(mPostTime));
	}

	/**
	 * Only moves the post time earlier; a delay landing later than the current post time is
	 * ignored. Has no effect once the problem is visible.
	 */
	public void updatePostTimer(long postDelay) {
		Log.i(TAG,"updatePostTimer(...) : for ["+mTitle+"]");

		if (!isVisible()) {
			if (postDelay > 0) {
				// A positif post delay : update current post timer now if needed
				long currentTime = (new Date()).getTime();
				long newPostTime = currentTime + postDelay;
				// With the current post time at now+10000, a delay of 3000 reschedules to
				// now+3000, while a delay of 20000 leaves it unchanged.
				if (newPostTime < mPostTime) {
					// The new post time is now lower than the current one, so we have to update
					mPostTime = newPostTime;
					// Destroy before create so the old Timer thread is stopped rather than left
					// running.
					destroyPostTimer();
					createPostTimer();
				}
			}else{
				// A zero post delay : stop current post timer now and set the problem as visible
				destroyPostTimer();
				setIsVisible(false);
			}
		}
	}

	/**
	 * Destroys the post timer (canceling the associated timer task)
	 */
	public void destroyPostTimer() {
		// Both references are cleared together, so repeated calls are no-ops.
		if ((mPostTimer != null) && (mTimerTask != null)) {
			mTimerTask.cancel();
			mPostTimer.cancel();
			mPostTimer.purge();
			mTimerTask = null;
			mPostTimer = null;
		}
	}
	
	@Override
	protected void finalize() {
		destroyPostTimer();
	}

	public boolean isWarning() {
		return mWarning;
	}

	/**
	 * Checking visibility has a side effect: once the post time has passed it switches the problem
	 * to visible, even if the timer task has not fired yet. With true it also historizes a problem
	 * that is already visible.
	 */
	public boolean isVisible(boolean insertIntoHistoryIfNeeded) {
		if (!mIsVisible && (mPostTime <= (new Date()).getTime())) {
			// To be visible : not currently displayed and the post timer has elapsed
			setIsVisible(insertIntoHistoryIfNeeded);
		}else{
			// Just historize problem if requested and needed
			if (insertIntoHistoryIfNeeded) {
				historize();
			}
		}
		return mIsVisible;
	}
	public boolean isVisible() {
		return isVisible(false);
	}

	public void setIsVisible(boolean insertIntoHistoryIfNeeded) {
		if (!mIsVisible) {
			mIsVisible = true;
			if (insertIntoHistoryIfNeeded) {
				historize();
			}
		}
	}

	public String getId() {
		return mProblemId;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getSubtitle() {
		return mSubtitle;
	}

	public String getDevCode() {
		return getProblemDevCode(mContext, mProblemId);
	}

	public String getDiagCode() {
		return getProblemDiagCode(mContext, mProblemId);
	}

	public long getDate() {
		return mDate;
	}

	public boolean isInServicePart() {
		return isInServicePart(mProblemId);
	}
	public boolean isInDevicePart() {
		return isInDevicePart(mProblemId);
	}
	
	@Override
	public String toString() {
		String res =       "\"" + mProblemId + "\"";
		res = res + " \"" + mTitle + "\"";
		res = res + " \"" + mSubtitle + "\"";
		// isVisible() may switch the problem to visible, so printing a problem can change its
		// state.
		res = res + " \"" + isVisible() + "\"";

		return res;
	}

	@Override
	public int compareTo(ProblemVO item) {
		int res = 0;

		// Compare part : before _ only
		String part1 = null;
		String problemTab[] = mProblemId.split("_");
		if (problemTab.length > 0) {
			// Get first part before the first _
			part1 = problemTab[0] + "_";
		}

		String part2 = null;
		problemTab = item.mProblemId.split("_");
		if (problemTab.length > 0) {
			// Get first part before the first _
			part2 = problemTab[0] + "_";
		}

		if ((part1 != null) || (part2 != null)) {
			// First handle null cases
			if (part1 == null) {
				// The comparing one is not null and the current is, so it is below
				res = 1;
			}else if (part2 == null) {
				// The current one is not null and the comparing is, so it is above
				res = -1;
			}else if (part1.equals(part2)) {
				// Same part
				// Do not sort item
			}else {
				// Different parts are ordered by their text
				res = part1.compareTo(part2);
			}
		}

		return res;
	}

	/**
	 * Method allowing to reset the historization state of the current problem.
	 */
	public void resetHistorization() {
		// Lets the next historize() call historizeProblem again with the same id and creation
		// date.
		mHistorized = false;
	}

	/**
	 * Method allowing to historize the current problem.
	 */
	public void historize() {
		// isVisible() may itself flip visibility if the post time has passed. The flag limits
		// history insertion to one per problem until resetHistorization().
		if (!mHistorized && isVisible()) {
			mHistorized = true;
			// historize the problem
			DgmApi.getDgmApi(mContext).historizeProblem(mProblemId, mDate);
		}
	}

    /**
     * Method allowing to mark the historizaed current problem as resolved.
     * It can be called to update the history when the user closed corresponding problem.
     * Warning : this method launches a thread, so it wont block the blocking call !
     */
    public void historyMarkResolved() {
        (new Thread(new Runnable() {
            // mDate is sent as the insertion date, the same value historize() sends. The
            // resolution time is read when the thread runs, not when historyMarkResolved() was
            // called.
            @Override
            public void run() {
                // Historize the resolution of current problem
                DgmApi.getDgmApi(mContext).historizeResolvedProblem(mProblemId, mDate, (new Date()).getTime());
            }
        })).start();
    }
}
