/*
 * Supplies the survey-specific preference keys, dialog strings, URL and thresholds to the shared
 * prompt logic, and keeps one lazily created instance; each later getInstance call swaps in the
 * caller's context.
 */
package com.orange.labs.diagmobile.utils;

import android.content.Context;

import com.orange.labs.diagmobile.R;

public class SurveyUtil extends SurveyRaterUtil {
    
    
    private static SurveyUtil mInstance = null;
    /**
     * Zero days makes the elapsed-time check pass as soon as a first-launch date is stored.
     */
    private static final int DAYS_UNTIL_PROMPT = 0;
    private static final int LAUNCHES_UNTIL_PROMPT = 2;
    /**
     * Choosing "later" resets the launch count to 2 - 1 = 1, so one more incrementAppLaunches
     * reaches the threshold of 2 again.
     */
    private static final int LAUNCHES_UNTIL_PROMPT_FOR_LATER = 1;
    
    public static SurveyUtil getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SurveyUtil(context);
        } else {
            mInstance.mContext = context;
        }
        return mInstance;
    }
    
    private SurveyUtil(Context context) {
        super(context, R.string.survey_key_dont_show_again, R.string.survey_key_launch_count, 
                R.string.survey_key_first_launch_date, R.string.survey_dialog_title, R.string.survey_dialog_body,
                R.string.survey_dialog_body_evaluate_choice, R.string.survey_dialog_body_no_choice,
                R.string.survey_dialog_body_later_choice, context.getString(R.string.survey_url), 
                DAYS_UNTIL_PROMPT, LAUNCHES_UNTIL_PROMPT, R.string.survey_activated, LAUNCHES_UNTIL_PROMPT_FOR_LATER);
    }
    

}
