/*
 * Represents one detected problem, keyed by an id made of a category prefix and a problem name,
 * with title, subtitle and developer code read from string resources named after that id. A
 * problem built with a positive delay stays hidden until its post time; a Timer then notifies
 * DgmController, and visibility itself flips on the next isVisible call. A visible problem can be
 * written once to DgmHistoryUtil's history and is marked resolved when clean runs.
 */
package com.orange.labs.diagmobile.sdk.model;

import android.content.Context;

import com.orange.labs.diagmobile.sdk.controller.DgmController;
import com.orange.labs.diagmobile.sdk.utils.DgmHistoryUtil;
import com.orange.labs.diagmobile.sdk.utils.DgmLog;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class DgmProblemVO implements Comparable<DgmProblemVO> {

    static final String TAG = "DGM_SDK_" + DgmProblemVO.class.getSimpleName();


    // Private fields
    // ------------------------------------------------------------------------

    private String mProblemId;
    private String mTitle = "";
    private String mSubtitle = "";
    private boolean mHistorized = false;
    private boolean mIsWarning = false;
    /**
     * Only ever goes from false to true; nothing here sets it back.
     */
    private boolean mIsVisible = false;
    private long mDate;
    /**
     * Stays 0 for a problem created without a delay, so the due check in isVisible is already met.
     */
    private long mPostTime;
    private Timer mPostTimer = null;
    private TimerTask mTimerTask = null;
    private Context mContext;


    // Constructor(s)
    // ------------------------------------------------------------------------

    public DgmProblemVO(Context context, String problemId) {
        init(context, problemId, 0);
    }

    public DgmProblemVO(Context context, String problemId, long postDelayMs) {
        init(context, problemId, postDelayMs);
    }

    private void init(Context context, String problemId, long postDelayMs) {

        mContext = context;

        mProblemId = problemId;
        mTitle = getTitle(context, problemId);
        mSubtitle = getSubtitle(context, problemId);
        mIsWarning = isWarning(problemId);
        mDate = (new Date()).getTime();

        // A delayed problem becomes visible when its post timer expires
        if (postDelayMs > 0) {
            // Example: a delay of 5000 ms at time T gives mPostTime T+5000 and a timer that fires
            // then.
            mPostTime = (new Date()).getTime() + postDelayMs;
            createPostTimer();
        } else
            setIsVisible ();
    }

    private void setIsVisible () {
        setIsVisible(false);
    }

    /**
     * Historizes only on the first change from hidden to visible; later calls do nothing.
     */
    public void setIsVisible (boolean ifVisibleThenHistorize) {
        if (!mIsVisible) {
            mIsVisible = true;
            if (ifVisibleThenHistorize)
                historize();
        }
    }

    public boolean isVisible () {
        return isVisible(false);
    }

    /**
     * Visibility is recomputed lazily here: once the post time has passed, the first call makes
     * the problem visible, whether or not the timer task has run. Otherwise, when the flag is set,
     * it calls historize, which does nothing while the problem is still not due.
     */
    public boolean isVisible(boolean ifVisibleThenHistorize) {
        if (!mIsVisible && (mPostTime <= (new Date()).getTime()))
            setIsVisible (ifVisibleThenHistorize);
        else if (ifVisibleThenHistorize)
                historize();

        return mIsVisible;
    }

    public String getProblemId () {
        return mProblemId;
    }

    public boolean isWarning() {
        return mIsWarning;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSubtitle() {
        return getSubtitle (false);
    }

    public String getSubtitle(boolean enableDevCode) {
        // getDevCode returns an empty string when no code resource exists, so the dev-code form
        // then starts with a single space.
        return enableDevCode ? getDevCode() + " " + mSubtitle : mSubtitle;
    }

    public String getDevCode() {
        return getDevCode(mContext, mProblemId);
    }

    public boolean isInServicePart() {
        return isInServicePart(mProblemId);
    }


    // Post timer management
    // ------------------------------------------------------------------------

    /**
     * createPostTimer : Start problem post timer
     */
    private void createPostTimer() {

        DgmLog.i(TAG, "createPostTimer() : for [" + mTitle + "]");

        // The task only signals a problem change to DgmController; it does not set mIsVisible,
        // which is left to the next isVisible call.
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                DgmLog.i(TAG, "run() : trigger post timer for [" + mTitle + "]");
                DgmController.getInstance(mContext).setChanged("createPostTimer", DgmConstants.ModelChangedType.PROBLEMS_CHANGED);
            }
        };

        mPostTimer = new Timer();
        mPostTimer.schedule(mTimerTask, new Date(mPostTime));
    }

    /**
     * Only brings the post time forward. With mPostTime at T+5000, a new delay giving T+2000
     * reschedules the timer, while one giving T+8000 is ignored. A delay of zero or less shows the
     * problem now, and nothing changes once the problem is visible.
     */
    public void updatePostTimer(long newPostDelayMs) {

        DgmLog.i(TAG, "updatePostTimer(...) : for [" + mTitle + "]");

        if (!isVisible()) {
            if (newPostDelayMs > 0) {
                long newPostTime = (new Date()).getTime() + newPostDelayMs;
                if (newPostTime < mPostTime) {
                    mPostTime = newPostTime;
                    destroyPostTimer();
                    createPostTimer();
                }
            } else {
                destroyPostTimer();
                setIsVisible ();
            }
        }
    }

    private void destroyPostTimer () {
        // Both references are set and cleared together, so a second call, or one on a problem that
        // never had a timer, does nothing.
        if ((mPostTimer != null) && (mTimerTask != null)) {
            mTimerTask.cancel();
            mPostTimer.cancel();
            mPostTimer.purge();
            mTimerTask = null;
            mPostTimer = null;
        }
    }


    // Problem cleaning method
    // ------------------------------------------------------------------------

    @Override
    protected void finalize() {
        clean();
    }

    /**
     * Stops any pending post timer. Only if the problem was written to the history is it then
     * marked resolved with the current time.
     */
    protected void clean() {
        DgmLog.i(TAG, String.format("clean problem %s, visible = %b", mProblemId, mIsVisible));
        destroyPostTimer();
        markSolvedInHistory();
    }

    @Override
    public String toString() {
        String s = "\"" + this.getDevCode() +"\"";
        s += " \"" + mProblemId +"\"";
        s += " \"" + mTitle +"\"";
        s += " \"" + mSubtitle +"\"";
        // Calling isVisible here can make a due problem visible as a side effect.
        s += " \"" + (isVisible()) +"\"";
        return s;
    }

    @Override
    public int compareTo(DgmProblemVO another) {

        int result = 0;

        String thisPrefix = null;
        // The prefix is the text before the first underscore plus one underscore, so
        // "INTERNET_DATA_DISABLED" gives "INTERNET_". split returns an empty array only for an id
        // made of nothing but underscores, which leaves the prefix null.
        String[] splitId = mProblemId.split("_");
        if (splitId.length > 0)
            thisPrefix = splitId[0]+"_";

        String anotherPrefix = null;
        splitId = another.mProblemId.split("_");
        if (splitId.length > 0)
            anotherPrefix = splitId[0]+"_";

        // A null prefix sorts after any other prefix. Equal prefixes, two unknown prefixes or two
        // null prefixes all compare as 0. Example: "TEL_NO_SIM" against "ROM_NOT_LAST_ROM" gives
        // -1, because TEL is checked first.
        if ((thisPrefix != null) || (anotherPrefix != null)) {
            if (thisPrefix == null)
                // thisPrefix absent
                result = 1;
            else if (anotherPrefix == null)
                // anotherPrefix absent
                result = -1;
            else if (!thisPrefix.equals(anotherPrefix)) {
                // different prefixes with none absent => order depends on interpretation priority
                if (thisPrefix.equals(DgmConstants.TEL_PROBLEM_PREFIX))
                    result = -1;
                else if (anotherPrefix.equals(DgmConstants.TEL_PROBLEM_PREFIX))
                    result = 1;
                else if (thisPrefix.equals(DgmConstants.ROM_PROBLEM_PREFIX))
                    result = -1;
                else if (anotherPrefix.equals(DgmConstants.ROM_PROBLEM_PREFIX))
                    result = 1;
                else if (thisPrefix.equals(DgmConstants.SMS_PROBLEM_PREFIX))
                    result = -1;
                else if (anotherPrefix.equals(DgmConstants.SMS_PROBLEM_PREFIX))
                    result = 1;
                else if (thisPrefix.equals(DgmConstants.MMS_PROBLEM_PREFIX))
                    result = -1;
                else if (anotherPrefix.equals(DgmConstants.MMS_PROBLEM_PREFIX))
                    result = 1;
                else if (thisPrefix.equals(DgmConstants.INTERNET_PROBLEM_PREFIX))
                    result = -1;
                else if (anotherPrefix.equals(DgmConstants.INTERNET_PROBLEM_PREFIX))
                    result = 1;
            }
        }

        return result;
    }


    // History methods
    // ------------------------------------------------------------------------

    protected void resetHistorization () {
        // Lets the next historize call insert a new history record.
        mHistorized = false;
    }

    public void historize () {

        // Inserts at most once per historization, stamped with the creation time, and only for a
        // visible problem; the isVisible call can make a due problem visible first.
        if (!mHistorized && this.isVisible()) {
            DgmHistoryUtil.getInstance(mContext).insert(mProblemId, mDate);
            // The problem will be marked as solved only if it has been previously found
            mHistorized = true;
        }
    }

    private void markSolvedInHistory() {
        // Resolves only a problem that was inserted, then clears the flag so a second clean writes
        // nothing.
        if (mHistorized) {
            DgmHistoryUtil.getInstance(mContext).markResolved(mProblemId, mDate, new Date().getTime());
            mHistorized = false;
        }
    }


    // Static methods
    // ------------------------------------------------------------------------

    public static boolean isWarning (String problemId) {
        // Every ROM problem is a warning, while among the other categories only
        // INTERNET_NETWORK_2G is.
        return (problemId.startsWith(DgmConstants.ROM_PROBLEM_PREFIX) ||
                problemId.equals(DgmConstants.INTERNET_PROBLEM_PREFIX + DgmConstants.InternetProblem.NETWORK_2G));
    }

    public static boolean isInServicePart (String problemId) {
        return (problemId.startsWith(DgmConstants.TEL_PROBLEM_PREFIX) ||
                problemId.startsWith(DgmConstants.SMS_PROBLEM_PREFIX) ||
                problemId.startsWith(DgmConstants.MMS_PROBLEM_PREFIX) ||
                problemId.startsWith(DgmConstants.INTERNET_PROBLEM_PREFIX));
    }

    public static String getTitle (Context context, String problemId) {

        String title = "";
        // getIdentifier returns 0 when no resource has the name, and a placeholder naming the id
        // is used instead; for "TEL_NO_SIM" the resource looked up is
        // dgm_sdk_problem_title_TEL_NO_SIM.
        int titleId = context.getResources().getIdentifier ("dgm_sdk_problem_title_"+problemId, "string", context.getPackageName());
        if (titleId > 0)
             title =  context.getString (titleId);
        else
             title =  "!! NO TITLE - PB : " + problemId;


        return title;
    }

    public static String getSubtitle (Context context, String problemId) {

        String subtitle = "";
        int subtitleId = context.getResources().getIdentifier ("dgm_sdk_problem_subtitle_"+problemId, "string", context.getPackageName());
        if (subtitleId > 0)
            subtitle =  context.getString (subtitleId);
        else
            subtitle =  "!! NO SUBTITLE - PB : " + problemId;


        return subtitle;
    }

    public static String getDevCode (Context context, String problemId) {

        String code = "";
        // Unlike the title and subtitle, a missing code yields an empty string rather than a
        // placeholder.
        int codeId = context.getResources().getIdentifier ("dgm_sdk_problem_code_"+problemId, "string", context.getPackageName());
        if (codeId > 0)
             code =  context.getString (codeId);

        return code;
    }

}
