package com.orange.labs.mobilesurveys;

import android.app.Activity;
import android.content.Context;

import java.util.Date;

/**
 * Public entry point. All state goes through SurveysUtil under string keys shared with
 * SurveysInfoAPI, SurveysInternalAPI and SurveysNotification.
 */
public class SurveysMainAPI {

    /**
     * This public enumeration is used in the setOptionDisplayMode() method to setup
     * the format of the WebView. Possible values include:
     * <ul>
     * <li>SMARTPHONE: display as it appears on any smartphone; this is the default display mode</li>
     * <li>TABLET: display always as on tablet</li>
     * <li>AUTO: let the system set the best depending on the available size</li>
     * </ul>
     */
    public enum DisplayMode {
        /**
         * Ordinals are persisted under DISPLAY_MODE, so inserting or reordering constants changes
         * the meaning of values already stored.
         */
        SMARTPHONE, // display as it appears on any smartphone
        TABLET,        // display always as on tablet
        AUTO        // let the system set the best depending on the available size
    }

    /**
     * By default, the surveys are displayed in the WebView.
     * The application may ask the Surveys to launch the device's browser instead.
     * This is possible by calling this method.
     *
     * @param showInBrowser
     */
    public static void setOptionShowInBrowser (Context context, boolean showInBrowser) {
        SurveysUtil.store(context, "SHOW_IN_BROWSER", showInBrowser);
    }

    /**
     * If your Android device is associated with tablet CSS settings,
     * you may want Mobile Surveys to reflect this setting as to avoid
     * mixing Smartphone and Tablet CSS files.
     * <p>
     * This is possible by calling this method, using either:
     * - AUTO : let the system set the best depending on the available size.
     * - TABLET : force to always use the Tablet CSS
     * - SMARTPHONE: force to always use the Smartphone CSS. This is the default option.
     */
    public static void setOptionDisplayMode (Activity activity, DisplayMode displayMode) {
        // AUTO is resolved here against the current width, so this method never stores AUTO. The
        // choice is not re-evaluated later, even if the width changes.
        DisplayMode which = displayMode;

        // auto mode: perform a quick device's size check to decide
        if (which == DisplayMode.AUTO) {
            if (SurveysUtil.deviceWidthInDIP(activity) > 700) {
                which = DisplayMode.TABLET;
            } else {
                which = DisplayMode.SMARTPHONE;
            }
        }

        // Stored as an ordinal and read back through DisplayMode.values() in SurveysInfoAPI.
        SurveysUtil.store(activity, "DISPLAY_MODE", which.ordinal());
    }

    /**
     * Increments the number of times the Surveys counter has been called,
     * and records the time when the application was first used.
     * <p>
     * These values are sent to the server with each survey request.
     *
     * @param context
     */
    public static void applicationUsed(Context context) {
        // Counts every call, including repeated calls within one launch.
        SurveysUtil.increment(context, "NUM_APP_USED");
        // store the FIRST time only
        if (! SurveysUtil.hasKey(context, "TIME_FIRST_USED")) {
            // Epoch milliseconds. The hasKey check keeps the earliest value, which
            // getSecondsSinceFirstUsed relies on.
            SurveysUtil.store(context, "TIME_FIRST_USED", new Date().getTime());
        }
    }

	/**
	 * This method sets the journey marker of the given keyword to "true".
	 *
	 * @param context
	 * @param keyword
	 */
	public static void setJourneyMarker (Context context, String keyword) {
		// Stores the literal string "true"; hasJourneyId then sees the keyword as present.
		SurveysUtil.storeJourneyId(context, keyword, "true");
	}

    /**
     * This method associates to the given keyword the specified journey marker.
     *
     * @param context
     * @param keyword
     * @param value
     */
    public static void setJourneyMarker (Context context, String keyword, String value) {
        SurveysUtil.storeJourneyId(context, keyword, value);
    }

	/**
	 * This method launches an information-request call to the server, then starts the WebView as soon as possible
	 * or display in the browser according to the Value of getOptionShowInBrowser()
	 * <p>
	 * This call should be preferred to the startSurveyViaPopup() if the surveys
	 * should be displayed without the help of the user.
	 *
	 * @param context
	 * @param surveyURL
	 */
	public static void startSurveyImmediately(final Context context, String surveyURL) {
		// The listener runs only on a complete server answer; throttled, invalid or failed
		// requests start nothing. The Intent carries no flags, so context should be an Activity.
		checkIfSurveyReady(context, surveyURL, new OnSurveyReadyListener() {
			public void onSurveyReady() {
				context.startActivity(SurveysInternalAPI.getStartSurveyIntent(context));
			}
		});
	}


	/**
	 * This function will prepare a notification that will be triggered
	 * after X seconds from now. When this notification is triggered,
	 * a new request is sent to the server to get the next URL.
	 *
	 * @param context
	 * @param numSecondsFromNow
	 */
	public static void startSurveyViaNotification (Context context, String surveyURL, int numSecondsFromNow, int notification_icon) {
		// The delay is in seconds. The URL and icon are saved so the alarm receiver can rebuild
		// the request.
		SurveysNotification.scheduleSurveyNotification(context, surveyURL, numSecondsFromNow, notification_icon);
	}

	/**
	 * This method launches an information-request call to the server, then asks the user
	 * via a popup whether to start the survey.
	 * <p>
	 * This call should be preferred to the startSurveyImmediately()
	 * if the surveys should be displayed with the help of the user.
	 *
	 * @param context
	 */
	public static void startSurveyViaPopup (final Context context, String surveyURL) {
		checkIfSurveyReady(context, surveyURL, new OnSurveyReadyListener() {
			public void onSurveyReady() {
				// The popup is an AlertDialog, so context must be able to show a dialog.
				SurveysInternalAPI.showSurveyPrompPopup(context);
			}
		});
	}


	/**
	 * This method contact the server to retrieve the latest survey.
	 * The server responds with the following data:
	 * <p>
	 * - url (String): the preferred URL to be used if a WebView is available
	 * - surveyCampaign (String): a string identifier of the survey
	 * - minSecondsBeforeNextRequest (long): the number of seconds indicating
	 * how much time we must wait before the next server request
	 * <p>
	 * The resulting timestamp will be stored and used during the next requests:
	 * no server request is sent to the server if the current timestamp is before this value.
	 * <p>
	 * The URL is composed from the surveysURL by concatenating:
	 * - ?action=getSurveyURL
	 * - &deviceType=tablet|smartphone
	 * - &nbSolicitations=NUM_SOLICITATIONS
	 * - &nbAppUsed=NUM_APP_USED
	 * - &secondsSinceFirstUsed=seconds since TIME_FIRST_USED
	 * - &lastRespondedCampaignId=LAST_RESPONDED_SURVEY_CAMPAIGN
	 *
	 * @param context
	 * @param surveyURL
	 */
	public static void checkIfSurveyReady(final Context context, String surveyURL, final OnSurveyReadyListener listener) {
		// Returns at once; the server answer arrives later through listener.
		SurveysInternalAPI.retrieveAndStoreSurveyInfoFromServer(context, surveyURL, listener);
	}
}
