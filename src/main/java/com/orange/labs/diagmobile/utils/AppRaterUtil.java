/*
 * Singleton rating-prompt helper: it hands its superclass the app rater's preference-key and
 * dialog string resources, a store deep link and prompt thresholds, and getInstance reuses one
 * instance.
 */
package com.orange.labs.diagmobile.utils;

import android.content.Context;

import com.orange.labs.diagmobile.R;

public class AppRaterUtil extends SurveyRaterUtil {

    /**
     * Market deep linking URI
     */
    private static final String MARKET_URI = "market://details?id=";
    /**
     * Passed unchanged to the superclass constructor, which decides how the day and launch counts
     * gate the prompt.
     */
    private static final int DAYS_UNTIL_PROMPT = 7;
    private static final int LAUNCHES_UNTIL_PROMPT = 3;
    private static final int LAUNCHES_UNTIL_PROMPT_FOR_LATER = 0;
    private static AppRaterUtil mInstance = null;

    /**
     * Only the first call constructs; later calls keep the instance and swap in the caller's
     * context, so the latest caller's context is used.
     */
    public static AppRaterUtil getInstance(Context context) {
        if(mInstance == null) {
            mInstance = new AppRaterUtil(context);
        } else {
            mInstance.mContext = context;
        }
        return mInstance;
    }

    private AppRaterUtil(Context context) {
        super(context,
                R.string.apprater_key_dont_show_again,
                R.string.apprater_key_launch_count,
                R.string.apprater_key_first_launch_date,
                R.string.app_rater_dialog_title,
                R.string.app_rater_dialog_body,
                R.string.app_rater_dialog_body_evaluate_choice,
                R.string.app_rater_dialog_body_no_choice,
                R.string.app_rater_dialog_body_later_choice,
                MARKET_URI + context.getPackageName(),
                DAYS_UNTIL_PROMPT,
                LAUNCHES_UNTIL_PROMPT,
                R.string.apprater_activated,
                LAUNCHES_UNTIL_PROMPT_FOR_LATER);
    }

}
