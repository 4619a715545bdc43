package com.orange.labs.mobilesurveys;

/**
 * This interface manages the callbacks that indicate
 * that a survey has been returned from the server
 * for a given request.
 */
public interface OnSurveyReadyListener {

	/**
	 * This callback indicates that a survey has been returned from the server
	 * for a given request.
	 */
	public void onSurveyReady ();

}
