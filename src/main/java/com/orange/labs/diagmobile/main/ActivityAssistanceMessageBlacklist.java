/*
 * Shows a help screen about blocked messages, with one button that opens the phone's messaging
 * app. onCreate fills the shared generic resolution layout with this screen's texts and wires the
 * button to openMessageAppClick, which builds an intent that depends on the platform version.
 * onResume and model notifications both end in updateView, which shows the title bar spinner while
 * the model reports a hidden problem or tests in progress.
 */
package com.orange.labs.diagmobile.main;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.view.View;
import android.view.Window;

import com.orange.labs.diagmobile.R;
import com.orange.labs.diagmobile.utils.Log;
import com.orange.labs.diagmobile.utils.MyAQuery;

import java.util.Observable;

public class ActivityAssistanceMessageBlacklist extends ModelObserverActivity
{
	private static final String TAG = "DGM_ActivityAssistanceMessageBlacklist";
    
    MyAQuery mAq;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate(...)");
        // This must run before setContentView adds content, because it enables the indeterminate
        // progress bar that updateView switches on and off.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        
        mAq = new MyAQuery(this);

	    setContentView(R.layout.activity_generic_resolution);

	    setTitle(R.string.message_blacklist_title);

	    mAq.id(R.id.generic_resolution1_textview).text(R.string.message_blacklist_main_text);
	    mAq.id(R.id.generic_resolution1_textview).visible(true);
	    mAq.id(R.id.generic_resolution_button).text(R.string.message_blacklist_button_text);
	    mAq.id(R.id.generic_resolution_button).visible(true);
	    // The handler is bound by its name as a string, so renaming openMessageAppClick means
	    // changing this literal too.
	    mAq.id(R.id.generic_resolution_button).clicked(this, "openMessageAppClick");
	}

	@SuppressLint("NewApi")
	public void openMessageAppClick(View view)
	{

        Intent intent = null;
        // getDefaultSmsPackage exists only from KitKat on, which is why the code splits on the
        // version and suppresses NewApi above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(view.getContext());
            if (defaultSmsPackageName != null)
            {
                // getLaunchIntentForPackage returns null when the package has no launchable
                // activity, and the next check covers that case.
                intent = this.getPackageManager().getLaunchIntentForPackage(defaultSmsPackageName);
            }
            // With no default SMS app set, or one without a launch entry, any smsto: handler is
            // offered instead.
            if (intent == null)
            {
                intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
            }
        }
        else
        {
            // Before KitKat there is no default SMS app to ask for, so the code tries the
            // com.android.mms package first and then falls back to a generic messaging view
            // matched by MIME type.
            intent = this.getPackageManager().getLaunchIntentForPackage("com.android.mms");
            if (intent == null)
            {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setType("vnd.android-dir/mms-sms");
            }
        }

        try
        {
            startActivity(intent);
        }
        catch (ActivityNotFoundException e)
        {
            // No messaging app on this device: there is nothing to open.
            Log.e(TAG, e+"");
        }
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
    	
    	// The spinner update is posted to the UI thread because update runs on whichever thread
    	// notified the model.
    	runOnUiThread(new Runnable()
    	{
    		public void run()
    		{
    	        setSupportProgressBarIndeterminateVisibility(mModel.someHiddenProblem() || mModel.areTestsInProgress());
    		}
    	});
    }
}
