/*
 * Reads the stored survey URL, cancels the survey notification and records the answer, then hands
 * the URL to whatever app handles ACTION_VIEW.
 */
package com.orange.labs.mobilesurveys;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Opens the survey in the browser instead of the WebView (see SurveysMainAPI.setOptionShowInBrowser).
 * The browser has no "Survey" JavaScript bridge, so the survey counts as answered when it is opened.
 */
public class SurveysExternalBrowserActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String url = SurveysUtil.retrieveString(this, SurveysUtil.WEB_VIEW_URL, "");

		SurveysNotification.cancelNotification(this);
		SurveysInternalAPI.UserRespondedToSurvey(this);

		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		// Calling finish() inside onCreate keeps this activity off the back stack, so it never
		// shows a screen.
		finish();
	}
}
