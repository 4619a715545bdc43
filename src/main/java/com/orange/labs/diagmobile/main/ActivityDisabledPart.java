/*
 * Explains that a part of the device or service is disabled, choosing the title and text from a
 * component_id extra passed at launch. A device component gets one of two texts depending on
 * whether the model reports the device as rooted; any other component gets the service text. The
 * remaining methods only keep the title bar spinner in step with the model.
 */
package com.orange.labs.diagmobile.main;

import android.os.Bundle;
import android.view.Window;

import com.orange.labs.diagmobile.R;
import com.orange.labs.diagmobile.model.Constants;
import com.orange.labs.diagmobile.utils.Log;
import com.orange.labs.diagmobile.utils.MyAQuery;

import java.util.Observable;

public class ActivityDisabledPart extends ModelObserverActivity
{
	private static final String TAG = "DGM_ActivityDisabledPart";
    
    MyAQuery mAq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate(...)");
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        
        mAq = new MyAQuery(this);

	    setContentView(R.layout.activity_generic_resolution);

		Bundle b = getIntent().getExtras();
		// With no extras or no component_id, no title or text is set here and the text view keeps
		// its state from the layout.
		if(b != null)
		{
			Constants.ComponentId supposedNok = (Constants.ComponentId) b.getSerializable("component_id");
			if (supposedNok != null)
			{

				if (supposedNok.equals(Constants.ComponentId.device))
				{
					setTitle(R.string.disabled_device_part_title);
					// mModel is read here, so it must be available once super.onCreate has
					// returned.
					if (mModel.isDeviceRooted())
						mAq.id(R.id.generic_resolution2_textview).text(R.string.disabled_device_part_main_text_rooted);
					else
						mAq.id(R.id.generic_resolution2_textview).text(R.string.disabled_device_part_main_text);
				}
				else
				{
					setTitle(R.string.disabled_service_part_title);
					mAq.id(R.id.generic_resolution2_textview).text(R.string.disabled_service_part_main_text);
				}
				mAq.id(R.id.generic_resolution2_textview).visible(true);
			}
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
	protected void onPause() 
	{
	    super.onPause();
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
