/*
 * Full-screen activity that loads the survey page stored under WEB_VIEW_URL into a WebView with
 * JavaScript enabled. It exposes a SurveysJavaScriptAPI object to the page under the name Survey.
 * It handles the back key and the page's JavaScript confirm dialogs in native code.
 */
package com.orange.labs.mobilesurveys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.Date;

public class SurveysWebViewActivity extends Activity {

	WebView webview;
	/**
	 * Time of the last back press in milliseconds; 0 means none yet, so the first press can never
	 * pass the 3000 ms check.
	 */
	long timePreviousBackPressed=0;
	private SurveysJavaScriptAPI surveyJavaScriptAPI;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webview = new WebView(this);
		setContentView(webview);
		
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		
		// JavaScript API
		surveyJavaScriptAPI = new SurveysJavaScriptAPI(this);
		webview.addJavascriptInterface(surveyJavaScriptAPI, "Survey");
		
		webview.setWebChromeClient(new MyWebChromeClient());

		// Orientation is fixed: landscape when SurveysInternalAPI.useTabletFormat returns true,
		// portrait otherwise.
		setRequestedOrientation(SurveysInternalAPI.useTabletFormat(this) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		 
		// An empty string is loaded if no URL was stored.
		String url = SurveysUtil.retrieveString(this, SurveysUtil.WEB_VIEW_URL, "");
		webview.loadUrl(url);
	}
	
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event)  { 
	    // Each back press asks the page to confirm quitting, and a second press within 3000 ms
	    // finishes directly; for example, presses at 10000 and 12500 ms differ by 2500 and close
	    // the activity. Returning true stops the default back handling from finishing on the first
	    // press.
	    if ((keyCode == KeyEvent.KEYCODE_BACK)){
	    	// trigger a confirmation popup
		    webview.loadUrl("javascript:modelController.confirmQuit();");

		    final long timeNow = new Date().getTime();
		    if (timeNow - timePreviousBackPressed < 3000) {
		    	finish();
			} 
		    timePreviousBackPressed = timeNow;
		    
		    return true;
	    }

	    return super.onKeyDown(keyCode, event);  
	}

	final class MyWebChromeClient extends WebChromeClient {
		
		/**
		 * Returning true tells the WebView that this native dialog owns the JsResult; every way of
		 * closing it calls confirm or cancel. The button labels come from stored settings, or
		 * "yes" and "no" by default.
		 */
		public boolean onJsConfirm(WebView view, String url, String message,
				final JsResult result) {
			
			final Context context =SurveysWebViewActivity.this;
			
			new AlertDialog.Builder(SurveysWebViewActivity.this)
			.setMessage(message)
			.setPositiveButton(SurveysUtil.retrieveString(context, SurveysUtil.HOME_BUTTON_YES,"yes"),
					new AlertDialog.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					result.confirm();
				}
			}).setNegativeButton(SurveysUtil.retrieveString(context, SurveysUtil.HOME_BUTTON_NO,"no"),
					new AlertDialog.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					result.cancel();
				}
			}).setOnCancelListener(new DialogInterface.OnCancelListener() {
				// The back key or a touch outside answers the page's confirm as "no".
				public void onCancel(DialogInterface dialog) {
					result.cancel();
				}
			}).create().show();

			return true;
		}
	}
}
