package com.orange.labs.diagmobile.main;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

import com.orange.labs.diagmobile.R;
import com.orange.labs.diagmobile.utils.Log;

import java.util.Date;
import java.util.Observable;

/**
 * Shows a web page from the "url" and "title" extras, with back navigation handled inside the
 * page.
 */
public class ActivityWebView extends ModelObserverActivity {
	private static final String TAG = "DGM_ActivityWebView";

	WebView mWebView;
	String mStartUrl;
	
	long timePreviousBackPressed = 0;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate(...)");
		
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		
	    // Initialize view
	    setContentView(R.layout.activity_webview);
	    mWebView = (WebView) findViewById(R.id.webView);
	    
	    // Retrieve extras
	    Bundle b = getIntent().getExtras();
	    mStartUrl = b.getString("url");
	    
	    // Set title
	    setTitle(b.getString("title"));
	    
	    // Start view
	    mWebView.loadUrl(mStartUrl);

	    // Enable JS
	    mWebView.getSettings().setJavaScriptEnabled(true);
	}
	
	@Override
	protected void onResume() {
		// Called when activity is resumed
		super.onResume();
		displayBackButtonInActionBar();
		updateView();
	}
	
	@Override
	public void update(Observable observable, Object data) {
		// Called when the observed model changes
		updateView();
	}
	
	@Override
	protected void updateView() {
		// Called by update(), runs on the UI thread
		runOnUiThread(new Runnable() {
					
			@Override
			public void run() {
				// Set the progress indicator visibility if there are hidden problems or tests in progress
				setSupportProgressBarIndeterminateVisibility(mModel.someHiddenProblem() || mModel.areTestsInProgress());
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// Activity is displayed and back button pressed
	    if (mWebView.getUrl() == null || mWebView.getUrl().startsWith(mStartUrl)) {
	    	super.onBackPressed();
	    	return;
	    }

	    // Go back in the page history with JavaScript
	    mWebView.loadUrl("javascript:history.back();");
	    
	    // Also, if the user presses the back button twice within 3 seconds, we go back
	    long timeNow = new Date().getTime();
	    // A second press within 3000 ms also leaves the screen. Since the stored time starts at 0,
	    // the first press never qualifies.
	    if (timeNow - timePreviousBackPressed < 3000)
	    	super.onBackPressed();
	    timePreviousBackPressed = timeNow;
	}
}
