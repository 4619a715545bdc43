package com.orange.labs.diagmobile.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.orange.labs.diagmobile.R;
import com.orange.labs.diagmobile.component.ThreeButtonCustomDialog;

import java.util.Date;
import java.util.Locale;

/**
 * Base for a prompt that is shown once enough launches and enough time have passed, and stays off
 * for good after "positive" or "negative". All state lives in the default shared preferences,
 * under keys read from string resources.
 */
public abstract class SurveyRaterUtil implements DialogInterface.OnClickListener {
    
    protected Context mContext = null;
    
    private int mSurveyRaterActivatedId;
    private int mSurveyRaterDontShowAgainKeyId;
    private int mSurveyRaterLaunchCountKeyId;
    private int mSurveyRaterFirstLaunchDateKeyId;
    private int mDialogTitleStringId;
    private int mDialogBodyStringId;
    private int mDialogPositiveStringId;
    private int mDialogNegativeStringId;
    private int mDialogNeutralStringId;
    private String mUrl;
    private long mMillisecondsUntilPrompt;
    private int mLaunchesUntilPrompt;
    private int mLaunchesUntilPromptForLater;
    private int mLaunchesCount;
    
    
    protected SurveyRaterUtil(Context context, int surveyRaterDontShowAgainKeyId, int surveyRaterLaunchCountKeyId, 
                        int surveyRaterFirstLaunchDateKeyId, int dialogTitleStringId, int dialogBodyStringId, 
                        int dialogPositiveStringId, int dialogNegativeStringId, int dialogNeutralStringId, 
                        String url, int daysUntilPrompt, int launchesUntilPrompt, int surveyRaterActivatedId, 
                        int launchesUntilPromptForLater) {
        mContext = context;
        mSurveyRaterActivatedId = surveyRaterActivatedId;
        mSurveyRaterDontShowAgainKeyId = surveyRaterDontShowAgainKeyId;
        mSurveyRaterLaunchCountKeyId = surveyRaterLaunchCountKeyId;
        mSurveyRaterFirstLaunchDateKeyId = surveyRaterFirstLaunchDateKeyId;
        mDialogTitleStringId = dialogTitleStringId;
        mDialogBodyStringId = dialogBodyStringId;
        mDialogPositiveStringId = dialogPositiveStringId;
        mDialogNegativeStringId = dialogNegativeStringId;
        mDialogNeutralStringId = dialogNeutralStringId;
        mUrl = url;
        // The cast to long comes before the multiplications so they are done in long. For example,
        // 30 days is 2,592,000,000 ms, which is more than Integer.MAX_VALUE (2,147,483,647).
        mMillisecondsUntilPrompt = (long) daysUntilPrompt * 24 * 60 * 60 * 1000;
        mLaunchesUntilPrompt = launchesUntilPrompt;
        mLaunchesUntilPromptForLater = launchesUntilPromptForLater;
    }
    
    public boolean isEnabled() {
        // The activation flag is a string resource. Only "true", in any letter case, enables the
        // prompt; any other value disables it.
        boolean isSurveyOrRaterActivated = mContext.getString(mSurveyRaterActivatedId).toLowerCase(Locale.ENGLISH).equals("true");
        return (isSurveyOrRaterActivated && !getDontShowAgainSharedPref(mContext));
    }
    
    /**
     * Increment the App launches
     */
    public void incrementAppLaunches() {
        // The count is persisted first and then cached here. checkPopupDisplay compares against
        // this cached value, so it stays 0 until this method has been called.
        mLaunchesCount = updateLaunchCountSharedPref(mContext);
    }
    
    
    /**
     * check if the dialog needs to be displayed
     * 
     * @param activity
     *            the current activity, displaying the dialog
     */
    public void checkPopupDisplay(Activity activity) {
        if (!getDontShowAgainSharedPref(activity)) {
            // get the first date of app launch
            Long dateFirstLaunch = updateFirstLaunchDateSharedPref(activity);
            long now = new Date().getTime();
            // Both thresholds must be met. With a day delay of 0, only the launch count decides.
            if (mLaunchesCount >= mLaunchesUntilPrompt
                    && now >= (dateFirstLaunch + mMillisecondsUntilPrompt)) {
                // The app has been launched several times, and several days already elapsed =>
                // it's time to display the dialog
                showDialog(activity);
            }
        }
    }
    
    /**
     * 
     * @param activity
     *      Activity in which the dialog is displayed
     */
    private void showDialog(final Activity activity) {
        final ThreeButtonCustomDialog.Builder builder = new ThreeButtonCustomDialog.Builder(activity);
        // The title and body strings are format strings that take the app name as their argument.
        builder.setTitle(activity.getString(mDialogTitleStringId, activity.getString(R.string.app_name)));
        builder.setMessage(activity.getString(mDialogBodyStringId, activity.getString(R.string.app_name)));
        builder.setButtonTextUpperCase(false);
        builder.setPositiveButton(mDialogPositiveStringId, this);
        builder.setNegativeButton(mDialogNegativeStringId, this);
        builder.setNeutralButton(mDialogNeutralStringId, this);

        // Display the popup on the UI thread
        activity.runOnUiThread(new Runnable() {
            public void run() {
                ThreeButtonCustomDialog dialog = builder.create();
                dialog.show();
            }
        });
    }

    /*
     * Callback called when a button in the dialog is clicked
     */
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // Deactivate for further printing
            setDontShowAgainSharedPref(mContext);
            // Stats for future analysis
            StatLogUtil.getInstance(mContext).logSurveyLaunch();
            
            // Open the URL
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl));
            // mContext may not be an Activity. Starting an activity from a non-Activity context
            // needs FLAG_ACTIVITY_NEW_TASK, or Android throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            // let's deactivate for further prints
            setDontShowAgainSharedPref(mContext);
        } else if (which == DialogInterface.BUTTON_NEUTRAL) {
            // We need to print it again later (after reset)
            setFirstLaunchDateSharedPref(mContext);
            // "Later" moves the stored count back so that only the "for later" number of launches
            // is needed. For example, 2 - 1 = 1 stored, so the next launch reaches 2 again. The
            // first-launch date is also reset, so the day delay restarts.
            setLaunchCountSharedPref(mContext, mLaunchesUntilPrompt - mLaunchesUntilPromptForLater);
        }
        
        // The dialog is dismissed for every button, including unknown values of which.
        dialog.dismiss();
    }
    
    /**
     * Get the shared preference to know whether the user does not want to see the dialog again
     * 
     * @param context
     *            the application context
     * @return true if the user does not want to see the dialog anymore
     */
    private boolean getDontShowAgainSharedPref(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to false, so the prompt stays eligible until a positive or negative answer is
        // stored.
        return sharedPreferences.getBoolean(context.getString(mSurveyRaterDontShowAgainKeyId), false);
    }
    
    /**
     * Set the shared preference true -> the user does not want to see the dialog anymore
     * 
     * @param context
     *            the application context
     */
    private void setDontShowAgainSharedPref(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(context.getString(mSurveyRaterDontShowAgainKeyId), true);
        // commit() writes synchronously, so the flag is on disk before the URL is opened or the
        // dialog closes.
        editor.commit();
    }
    
    /**
     * Increment the launch count number in the shared preference
     * 
     * @param context
     *            the application context
     * @return the current value of the launch count
     */
    private int updateLaunchCountSharedPref(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key reads as 0, so the first call stores and returns 1.
        int launchesCount = sharedPreferences.getInt(context.getString(mSurveyRaterLaunchCountKeyId), 0);
        launchesCount++;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(context.getString(mSurveyRaterLaunchCountKeyId), launchesCount);
        editor.commit();
        return launchesCount;
    }
   
    
    /**
     * Set the launch count number to the specified value (used for "later" purpose)
     * 
     * @param context
     *            application context
     * @param specifiedLaunchCount
     *          specified number of launches
     */
    private void setLaunchCountSharedPref(Context context, int specifiedLaunchCount) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(context.getString(mSurveyRaterLaunchCountKeyId), specifiedLaunchCount);
        editor.commit();
    }
    
    /** set the first launch date to the current time if not set yet
     * 
     * @param context
     *            the application context
     * @return  the first launch date
     */
    private long updateFirstLaunchDateSharedPref(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // 0 marks "not set yet". A stored timestamp of 0 would be overwritten.
        long dateFirstLaunch = sharedPreferences.getLong(context.getString(mSurveyRaterFirstLaunchDateKeyId), 0);
        
        // First launch => set the current date time as the first launch date
        if (dateFirstLaunch == 0) {
            dateFirstLaunch = new Date().getTime();
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putLong(context.getString(mSurveyRaterFirstLaunchDateKeyId), dateFirstLaunch);
            editor.commit();
        }
        return dateFirstLaunch;
    }
    
    /** reset the first launch date to the current time (used for "later" purpose)
     * 
     * @param context
     *            the application context
     */
    private void setFirstLaunchDateSharedPref(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(context.getString(mSurveyRaterFirstLaunchDateKeyId), new Date().getTime());
        editor.commit();
    }
    
}
