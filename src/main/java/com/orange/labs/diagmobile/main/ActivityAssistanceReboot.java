/*
 * Shows a fixed help screen that asks the user to restart the phone. It uses the generic
 * resolution layout's first and third text views and no button. Apart from that, it only keeps the
 * title bar spinner in step with the model: onResume and every model notification call updateView,
 * which posts the spinner change to the UI thread.
 */
package com.orange.labs.diagmobile.main;

import android.os.Bundle;
import android.view.Window;

import com.orange.labs.diagmobile.R;
import com.orange.labs.diagmobile.utils.Log;
import com.orange.labs.diagmobile.utils.MyAQuery;

import java.util.Observable;

public class ActivityAssistanceReboot extends ModelObserverActivity
{
	private static final String TAG = "DGM_ActivityAssistanceReboot";
    
    MyAQuery mAq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate(...)");
        // The feature is requested before any content is set so that updateView can show the
        // indeterminate progress bar.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        
        mAq = new MyAQuery(this);

	    setContentView(R.layout.activity_generic_resolution);

	    setTitle(R.string.restart_mobile_title);

	    mAq.id(R.id.generic_resolution1_textview).text(R.string.restart_mobile_main_text);
	    mAq.id(R.id.generic_resolution1_textview).visible(true);
	    mAq.id(R.id.generic_resolution3_textview).text(R.string.restart_mobile_info);
	    mAq.id(R.id.generic_resolution3_textview).visible(true);
	}


	@Override
	protected void onResume() 
	{
		Log.i(TAG, "onResume()");
        super.onResume();
        displayBackButtonInActionBar();
        updateView();
	}

	@Override
	public void update(Observable observable, Object data) {
		updateView();
	}
	
	@Override
    protected void updateView()
    {
    	Log.i(TAG, "updateView()");
    	
    	runOnUiThread(new Runnable()
    	{
    		public void run()
    		{
    	        // The spinner shows while the model reports a hidden problem or tests in progress.
    	        setSupportProgressBarIndeterminateVisibility(mModel.someHiddenProblem() || mModel.areTestsInProgress());
    		}
    	});
    }
}
