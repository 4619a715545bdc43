package com.orange.labs.mobilesurveys;

import android.app.Activity;
import android.util.Log;
import android.webkit.JavascriptInterface;

/**
 * This class proposes a JavaScript interface, slightly different
 * from what is offered to Android Java developer.
 * <p>
 * It complements the WebView methods and simplifies the code needed
 * to interact between the local Surveys Web page and this library.
 */
class SurveysJavaScriptAPI {

    /**
     * The Activity hosting the survey page. quit() and rescheduleNotification() finish it after
     * updating storage.
     */
    Activity activity;

    public SurveysJavaScriptAPI(Activity activity) {
        this.activity = activity;
    }

    /**
     * This method closes the WebView.
     * It is called by the JavaScript provided by the Surveys Web Service
     * when the user has completed (or at least taken a decision).
     * <p>
     * The current implementation closes the current Activity.
     */
    @JavascriptInterface
    public void quit() {
        // remove the Notification
        SurveysNotification.cancelNotification(activity);

        // a few things to do linked to the survey
        SurveysInternalAPI.UserRespondedToSurvey(activity);

        // finish the WebView
        activity.finish();
    }

    /**
     * This method reschedules the next notification. It is called by the JavaScript provided by
     * the Surveys WebService when the user has postponed its interest to answer surveys
     * by the given number of seconds.
     *
     * @param delayInSeconds
     */
    @JavascriptInterface
    public void rescheduleNotification(int delayInSeconds) {
        // remove the Notification
        SurveysNotification.cancelNotification(activity);

        // the user postponed the survey: this solicitation is not counted
        SurveysUtil.decrement(activity, "NUM_SOLICITATIONS");

        // schedule the notification
        String surveyURL = SurveysUtil.retrieveString(activity, "SURVEY_URL", "");
        // The icon saved by scheduleSurveyNotification; 0 if it was never scheduled.
        int resourceId = SurveysUtil.retrieveInt(activity, "NOTIFICATION_ICON", 0);
        // Reuses the stored SURVEY_URL. If it is empty, the request is dropped by the length check
        // when the alarm fires, so no notification appears.
        SurveysMainAPI.startSurveyViaNotification(activity, surveyURL, delayInSeconds, resourceId);

        // finish the WebView
        activity.finish();
    }

    /**
     * This method returns true if the specified key is defined.
     * The "systemInfo" key always returns true even if it is not defined
     * as the getJourneyMarker() method builds it automatically.
     *
     * @param keyword
     * @return
     */
    @JavascriptInterface
    public boolean hasJourneyId(String keyword) {
        // Always true for "systemInfo", because getJourneyMarker builds a value when none is
        // stored.
        return ("systemInfo".equals(keyword)) || (SurveysInfoAPI.getJourneyMarker(activity, keyword) != null);
    }

    /**
     * This method returns the value of a journey marker if it exists.
     * The specific "systemInfo" key, if not defined, returns the system information.
     *
     * @param keyword
     * @return
     */
    @JavascriptInterface
    public String getJourneyMarker(String keyword) {
        // A stored marker wins, even for "systemInfo". Other missing keywords return null.
        String value = SurveysInfoAPI.getJourneyMarker(activity, keyword);
        if (value == null) {
            if ("systemInfo".equals(keyword)) {
                value = SurveysUtil.getSystemInfo(activity);
            }
        }
        return value;
    }

    /**
     * This method prints the string onto the console
     *
     * @param log_message
     */
    @JavascriptInterface
    public void console(String log_message) {
        // adb logcat
        Log.d("MobileSurveys", log_message);
    }
}
