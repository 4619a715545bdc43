/*
 * Shows help about receiving MMS, with a button that opens a messaging app holding a prepared
 * message body. The click listener fills that body from a format string that takes the app name.
 * From KitKat on it targets the default SMS app; on older versions it uses a generic messaging
 * view. The spinner logic matches the other assistance screens: onResume and model notifications
 * refresh it through updateView.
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

public class ActivityAssistanceMms extends ModelObserverActivity
{
	private static final String TAG = "DGM_ActivityAssistanceMms";
    
    MyAQuery mAq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate(...)");
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        
        mAq = new MyAQuery(this);

	    setContentView(R.layout.activity_generic_resolution);

	    mAq.id(R.id.generic_resolution1_textview).text(R.string.reception_mms_main_text);
	    mAq.id(R.id.generic_resolution1_textview).visible(true);
	    setTitle(R.string.reception_mms_title);
	    mAq.id(R.id.generic_resolution_button).text(R.string.reception_mms_button_text);
	    mAq.id(R.id.generic_resolution_button).visible(true);

	    mAq.id(R.id.generic_resolution_button).clicked(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				String message_mms = v.getContext().getString(R.string.reception_mms_message_help, getString(R.string.app_name));

				Intent intent;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
				{
				    String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(v.getContext());
					// The smsto: URI has no recipient, and the prepared text travels in the
					// sms_body extra.
					intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
                    intent.putExtra("sms_body", message_mms);
				    // Restricting the intent to the default SMS package sends it straight to that
				    // app. If that app cannot handle SENDTO, startActivity throws and the catch
				    // below logs the error.
				    if (defaultSmsPackageName != null)
                        intent.setPackage(defaultSmsPackageName);
				}
				else
                {
                    // Before KitKat the intent is matched by MIME type only, so any app registered
                    // for that type may receive the body.
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setType("vnd.android-dir/mms-sms");
                    intent.putExtra("sms_body", message_mms);
                }

				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// No messaging app on this device, e.g. a data-only tablet: there is nothing
					// to open.
					Log.e(TAG, e+"");
				}
			}
		});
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
    	
    	// The spinner update is posted to the UI thread because model notifications may arrive on
    	// another thread.
    	runOnUiThread(new Runnable()
    	{
    		public void run()
    		{
    	        setSupportProgressBarIndeterminateVisibility(mModel.someHiddenProblem() || mModel.areTestsInProgress());
    		}
    	});
    }
}
