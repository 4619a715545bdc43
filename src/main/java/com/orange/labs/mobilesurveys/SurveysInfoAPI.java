package com.orange.labs.mobilesurveys;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;

/**
 * SurveysInfoAPI provides the complete list of information that
 * can be requested to the Mobile Surveys library.
 *
 */
public class SurveysInfoAPI {

    /**
     * This constant indicates the current version of the Mobile Surveys engine
     */
    public static final int LIB_VERSION = 6;

    /**
     * This method returns a boolean that indicates if the surveys should be shown
     * in the device's browser instead of the WebView.
     */
    public static boolean getOptionShowInBrowser (Context context) {
		// Defaults to false, so surveys open in the WebView until setOptionShowInBrowser stores
		// true.
		return SurveysUtil.retrieveBoolean(context, "SHOW_IN_BROWSER", false);
	}

    /**
     * This method returns which survey format is currently used by the WebView.
     * Possible values are: AUTO, SMARTPHONE or TABLET
     */
	public static SurveysMainAPI.DisplayMode getOptionDisplayMode (Context context) {
		// The stored int indexes DisplayMode.values(), so reordering SMARTPHONE, TABLET, AUTO
		// changes what stored values mean. With nothing stored, the default is SMARTPHONE's
		// ordinal.
		return SurveysMainAPI.DisplayMode.values()[SurveysUtil.retrieveInt(context, "DISPLAY_MODE", SurveysMainAPI.DisplayMode.SMARTPHONE.ordinal())];
	}

    /**
     * This method returns the number of times applicationUsed() has been called
     * since the application has been launched for the very first time.
     */
	public static int getNumApplicationUsed (Context context) {
		return SurveysUtil.retrieveInt(context, "NUM_APP_USED", 0);
	}

    /**
     * This method returns the number of seconds elapsed
     * since the very first time the application has been used.
     * It returns 0 if the first use has not been recorded.
     */
	public static long getSecondsSinceFirstUsed (Context context) {
		long timestamp = SurveysUtil.retrieveLong(context, "TIME_FIRST_USED", 0);
		if (timestamp != 0) {
			// The stored value and Date.getTime() are both in milliseconds. For example, a first
			// use recorded 90 000 ms ago returns 90.
			return (new Date().getTime()-timestamp) / 1000;
		}
		return 0;
	}

    /**
     * This method returns the campaignId of the last survey answered by the user.
     * This method returns an empty string if no surveys are known to have been answered by the user.
     */
	public static String getLastRespondedCampaignId (Context context) {
		return SurveysUtil.retrieveString(context, "LAST_RESPONDED_SURVEY_CAMPAIGN", "");
	}

    /**
     * This method returns the number of times
     * the user has been solicited/prompted for a survey.
     */
	public static int getNumberOfUserSolicitations (Context context) {
		return SurveysUtil.retrieveInt(context, "NUM_SOLICITATIONS", 0);
	}


    /**
     * This method returns the next time a request to the server should be made.
     * It reads a cached information in the persistent storage of the application
     * and uses its value to reduce the number of request made to the surveys server.
     */
	public static long getMinTimeBeforeNextServerRequest (Context context) {
		// This is an absolute epoch time in milliseconds, not a delay. The default 0 lets the
		// first request through at once.
		return SurveysUtil.retrieveLong(context, "MIN_TIME_BEFORE_NEXT_SERVER_REQUEST", 0);
	}

	/**
	 * Returns null when the keyword has no marker; SurveysJavaScriptAPI treats null as absent.
	 */
	public static String getJourneyMarker (Context context, String keyword) {
		return SurveysUtil.retrieveJourneyId(context, keyword, null);
	}

	public static ArrayList<String> getAllJourneyMarkers (Context context) {
		return SurveysUtil.getJourneyIds(context);
	}
}
