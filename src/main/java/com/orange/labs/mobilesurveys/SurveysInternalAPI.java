package com.orange.labs.mobilesurveys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * SurveysInternalAPI is the internal implementation of the Mobile Surveys API.
 * <p>
 * This class is package-private: it can only
 * be called by the other classes in the package.
 */
class SurveysInternalAPI {

	/**
	 * checks if the current phone is set to display the "Smartphone" or "Tablet" look & feel
	 *
	 * @param activity the foreground activity
	 * @return returns true if the user has set the Tablet display mode,
	 * or if the display mode is AUTO and the device is wider than 700 dp;
	 * returns false otherwise
	 */
	public static boolean useTabletFormat (Activity activity) {
		boolean useTablet = false;

		switch (SurveysInfoAPI.getOptionDisplayMode(activity)) {
			case SMARTPHONE:
				useTablet = false;
				break;
			case TABLET:
				useTablet = true;
				break;
			case AUTO:
				// Same 700 dp threshold as setOptionDisplayMode, which stores AUTO already
				// resolved to TABLET or SMARTPHONE.
				if (SurveysUtil.deviceWidthInDIP(activity) > 700) {
					useTablet = true;
				}
				break;
		}

		return useTablet;
	}

	/**
	 * The option is read on every call, so a later setOptionShowInBrowser affects the next launch,
	 * including notifications built after it.
	 */
	public static Intent getStartSurveyIntent (Context context) {
		if (SurveysInfoAPI.getOptionShowInBrowser(context)) {
			return new Intent(context, SurveysExternalBrowserActivity.class);
		}
		else {
			return new Intent(context, SurveysWebViewActivity.class);
		}
	}

	/**
	 * Launch an Asynchronous call to a server, to store updated survey information:
	 * - MIN_TIME_BEFORE_NEXT_SERVER_REQUEST
	 * - WEB_VIEW_URL
	 * - NOTIFICATION_TITLE
	 * - NOTIFICATION_DESCRIPTION
	 * - HOME_BUTTON_YES
	 * - HOME_BUTTON_NO
	 * - HOME_BUTTON_LATER
	 * - SURVEY_CAMPAIGN
	 * <p>
	 * Parameters are sent to the server so that decisions can be made server-side:
	 * - deviceType: [tablet (if the stored display mode is TABLET) | smartphone]
	 * - nbSolicitations (number_of_user_prompts)
	 * - nbAppUsed (number_of_times_application_was_used_or_launched)
	 * - secondsSinceFirstUsed (seconds_since_application_was_first_used)
	 * - lastRespondedCampaignId (campaign_of_the_last_responded_survey)
	 *
	 * @param context
	 * @param surveyURL
	 */
	public static void retrieveAndStoreSurveyInfoFromServer (Context context, String surveyURL,
															 OnSurveyReadyListener listener) {
		// check if surveyURL is valid, and if true, save in persistent storage
		if ((surveyURL != null) && surveyURL.length() >= 7) {
			// A null URL, or one shorter than 7 characters, returns here before any storage write,
			// throttle update or request.
			SurveysUtil.store(context, "SURVEY_URL", surveyURL);
		} else {
			SurveysUtil.debug(context, "invalid surveyURL: " + surveyURL);
			return;
		}

		// check when is the earliest one should perform a request (an existing / already scheduled server request)
		long currentTime = new Date().getTime();
		long minTimeForNextServerRequest = SurveysInfoAPI.getMinTimeBeforeNextServerRequest(context);
		if (currentTime < minTimeForNextServerRequest) {
			SurveysUtil.debug(context, "next request allowed only in " + ((minTimeForNextServerRequest - currentTime) / 1000) + " seconds");
			return;
		}

		// schedule the next server request at least now+86400
		// if the request fails, it will be rescheduled later by 86400 seconds
		minTimeForNextServerRequest = new Date().getTime() + 24 * 60 * 60 * 1000;
		// The 24 hours (24*60*60*1000 = 86 400 000 ms) are stored before the request is sent. A
		// failed or non-JSON answer therefore still blocks retries for a day, and only a good
		// answer replaces it with the server's delay.
		SurveysUtil.store(context, "MIN_TIME_BEFORE_NEXT_SERVER_REQUEST", minTimeForNextServerRequest);

		String param_deviceType = "smartphone";
		// AUTO and SMARTPHONE both send "smartphone"; only a stored TABLET sends "tablet".
		if (SurveysInfoAPI.getOptionDisplayMode(context) == SurveysMainAPI.DisplayMode.TABLET) {
			param_deviceType = "tablet";
		}

		// "?" is appended, so surveyURL is used as a base without its own query. Before any
		// answer, lastRespondedCampaignId is sent empty; the campaign id comes from the server and
		// is URL-encoded.
		String httpRequest = surveyURL
				+ "?action=getSurveyURL"
				+ "&deviceType=" + param_deviceType
				+ "&nbSolicitations=" + SurveysUtil.retrieveInt(context, "NUM_SOLICITATIONS", 0)
				+ "&nbAppUsed=" + SurveysInfoAPI.getNumApplicationUsed(context)
				+ "&secondsSinceFirstUsed=" + SurveysInfoAPI.getSecondsSinceFirstUsed(context)
				+ "&lastRespondedCampaignId=" + Uri.encode(SurveysInfoAPI.getLastRespondedCampaignId(context));

		RetrieveAndStoreSurveyInfoFromServerAsyncTask requestInfo = new RetrieveAndStoreSurveyInfoFromServerAsyncTask(context, listener);
		// The request runs off the UI thread. The listener is called later on the UI thread, and
		// only when the server returns all expected fields without an "error".
		requestInfo.execute(httpRequest);
	}

	/**
	 * This method notifies the user to participate to a survey.
	 * The user may ignore (do nothing), answer to the popup or tell us to come back later.
	 * <p>
	 * This function records that the user has been solicited, incrementing the NUM_SOLICITATIONS counter;
	 * <p>
	 * This value is used in URL params:
	 * - nbSolicitations=NUM_SOLICITATIONS
	 */
	public static void showSurveyPrompPopup (final Context context) {
		// Increments NUM_SOLICITATIONS
		// Shows a popup using values from the storage:
		// - NOTIFICATION_TITLE
		// - NOTIFICATION_DESCRIPTION
		// - HOME_BUTTON_YES
		// - HOME_BUTTON_NO
		// - HOME_BUTTON_LATER
		//
		// hook on popup buttons:
		// - call UserRespondedToSurvey if user clicks [no]
		// - decrement NUM_SOLICITATIONS if user clicks [later]
		// - start the survey if user clicks on [yes]

		UserPrompted(context);

		// AlertDialog needs a context that can host a window, such as an Activity.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Empty title and message if no server answer has been stored yet.
		builder.setTitle(SurveysUtil.retrieveString(context, "NOTIFICATION_TITLE", ""));
		builder.setMessage(SurveysUtil.retrieveString(context, "NOTIFICATION_DESCRIPTION", ""));
		builder.setPositiveButton(SurveysUtil.retrieveString(context, "HOME_BUTTON_YES", "yes"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// "Yes" does not reset NUM_SOLICITATIONS; the response is recorded when
						// the page's JavaScript calls quit().
						context.startActivity(getStartSurveyIntent(context));
					}
				}
		);
		builder.setNegativeButton(SurveysUtil.retrieveString(context, "HOME_BUTTON_NO", "no"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// "No" counts as a response: it records the campaign and zeroes the
						// solicitation counter.
						UserRespondedToSurvey(context);
					}
				}
		);
		builder.setNeutralButton(SurveysUtil.retrieveString(context, "HOME_BUTTON_LATER", "later"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// if the user asks for later, this solicitation is not counted
						SurveysUtil.decrement(context, "NUM_SOLICITATIONS");
					}
				}
		);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * This method increments the number of times the user has been prompted
	 */
	public static void UserPrompted (final Context context){
		SurveysUtil.increment(context, "NUM_SOLICITATIONS");
	}

	/**
	 * This method saves the current SURVEY_CAMPAIGN, to avoid asking this campaign again to the user.
	 * It also resets the NUM_SOLICITATIONS to 0.
	 *
	 * @param context
	 */
	public static void UserRespondedToSurvey (Context context) {
		// "unknown" is recorded when no campaign has been received yet.
		String surveyCampaign = SurveysUtil.retrieveString(context, "SURVEY_CAMPAIGN", "unknown");
		SurveysUtil.store(context, "LAST_RESPONDED_SURVEY_CAMPAIGN", surveyCampaign);
		SurveysUtil.store(context, "NUM_SOLICITATIONS", 0);
	}

	/**
	 * This class uses an Asynchronous task to contact the server and retrieve survey information.
	 */
	private static class RetrieveAndStoreSurveyInfoFromServerAsyncTask extends AsyncTask<String, Void, String> {

		Context 				mContext;
		OnSurveyReadyListener 	mListener;

		public RetrieveAndStoreSurveyInfoFromServerAsyncTask(Context context, OnSurveyReadyListener listener) {
			mContext = context;
			mListener = listener;
		}

		@Override
		protected String doInBackground(String... urls) {
			DefaultHttpClient httpclient = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(urls[0]);

			// Perform the request and check the status code
			String result;
			try {
				Log.d("MobileSurveys", "http request to server: " +urls[0]);
				HttpResponse response = httpclient.execute(httpget);
				// A non-200 status yields null and an IOException yields its text. Neither parses
				// to a JSONObject, so onPostExecute ends in its catch and the 24-hour block stays.
				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity content = response.getEntity();
					result = EntityUtils.toString(content);
				} else {
					result = null;
				}
			} catch (IOException e) {
				result = e.toString();
			} finally {
				// One client per request: shutting it down releases its connection, read or not.
				httpclient.getConnectionManager().shutdown();
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONTokener tokener = new JSONTokener(result);
				JSONObject jsonObject = (JSONObject) tokener.nextValue();

				// postpone the next server requests by the server-indicated nb of seconds
				long minSecondsBeforeNextRequest = jsonObject.getLong("minSecondsBeforeNextRequest");
				// The server gives seconds. For example, 3600 sets now + 3 600 000 ms. This is
				// stored before the "error" check, so it also applies to error answers.
				long minTimeForNextServerRequest = new Date().getTime() + 1000 * minSecondsBeforeNextRequest;
				SurveysUtil.store(mContext, "MIN_TIME_BEFORE_NEXT_SERVER_REQUEST", minTimeForNextServerRequest);

				// no echo of the "error" field if the answer was as expected (no error)
				if (jsonObject.has("error")) {
					String error = jsonObject.getString("error");
					SurveysUtil.debug(mContext, "Server says: " + error);
				} else {
					// getString throws if a field is missing. Fields stored before it stay, the
					// rest keep old values, and the listener is not called.
					SurveysUtil.store(mContext, "WEB_VIEW_URL", jsonObject.getString("url"));
					SurveysUtil.store(mContext, "NOTIFICATION_TITLE", jsonObject.getString("notificationTitle"));
					SurveysUtil.store(mContext, "NOTIFICATION_DESCRIPTION", jsonObject.getString("notificationDescription"));
					SurveysUtil.store(mContext, "HOME_BUTTON_YES", jsonObject.getString("homeButtonYes"));
					SurveysUtil.store(mContext, "HOME_BUTTON_NO", jsonObject.getString("homeButtonNo"));
					SurveysUtil.store(mContext, "HOME_BUTTON_LATER", jsonObject.getString("homeButtonLater"));
					SurveysUtil.store(mContext, "SURVEY_CAMPAIGN", jsonObject.getString("surveyCampaign"));

					// Reached only after all seven fields are stored, so listeners read a complete
					// set.
					mListener.onSurveyReady();
				}
			} catch (Exception e) {
				// problem with the server (remote, or network)
				SurveysUtil.debug(mContext, "Error: " + result);
			}
		}
	}
}
