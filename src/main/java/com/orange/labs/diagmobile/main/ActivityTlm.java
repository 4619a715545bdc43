/*
 * Shows an explanatory screen for one Constants.TlmItem passed in the launching intent. Resource
 * names are built from the item's enum name ("tlm_title_", "tlm_intro_", "tlm_text_4_") and filled
 * in only when such a string exists. The second text names the device's manufacturer and model
 * when allowed and known, else falls back to a generic text. The progress indicator follows the
 * model on resume and on every model notification.
 */
package com.orange.labs.diagmobile.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import com.orange.labs.diagmobile.R;
import com.orange.labs.diagmobile.model.Constants;
import com.orange.labs.diagmobile.utils.Log;
import com.orange.labs.diagmobile.utils.MyAQuery;

import java.util.Observable;

public class ActivityTlm extends ModelObserverActivity {
	private static final String TAG = "DGM_ActivityTlm";
	
	MyAQuery mAq;
	
	Constants.TlmItem mTlmItem;
	boolean mDisplayModel = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate(...)");
		
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		
		mAq = new MyAQuery(this);
		
		setContentView(R.layout.activity_tlm);
		
		// Retrieve parameters
		Bundle b = getIntent().getExtras();
		if(b == null) {
			// Without extras no item is known, and mDisplayModel keeps its default of true.
			mTlmItem = null;
		}
		else {
			// A missing item extra yields null, which skips every item-specific text below.
			mTlmItem = (Constants.TlmItem)b.getSerializable("touslesmobiles_item");
			// getBoolean gives false for an absent key, so an intent that has extras but no flag
			// hides the model name.
			mDisplayModel = b.getBoolean("model_available");
		}

		// Insert text into the TextView
		if(mTlmItem != null) {
			// Title
			int titleStringId = getResources().getIdentifier("tlm_title_" + mTlmItem.name(), "string", getPackageName());
			// getIdentifier returns 0 when no such string exists, so the default title stays.
			if (titleStringId > 0) {
				setTitle(titleStringId);
			}
			
			// Intro text
			int introStringId = getResources().getIdentifier("tlm_intro_" + mTlmItem.name(), "string", getPackageName());
			if (introStringId > 0) {
				mAq.id(R.id.tlm_intro_textview).text(introStringId);
			}
			
		}
		
		// Text 1
		mAq.id(R.id.tlm_text1_textview).text(R.string.tlm_text_1);
		
		// Text 2
		if(mDisplayModel) {
			String manufacturerName = mModel.getCommercialManufacturer();
			String modelName = mModel.getCommercialModel();
			// Both names must be non-empty; null or "" for either selects the no-name text.
			if(!TextUtils.isEmpty(manufacturerName) && !TextUtils.isEmpty(modelName)) {
				// We have the model name
				mAq.id(R.id.tlm_text2_textview).text(R.string.tlm_text_2, manufacturerName, modelName);
			}
			else {
				// We don't have the model name
				mAq.id(R.id.tlm_text2_textview).text(R.string.tlm_text_2_no_name);
			}
		}
		else {
			// The model is not available
			mAq.id(R.id.tlm_text2_textview).text(R.string.tlm_text_2_no_name);
		}
		
		// Text 3
		mAq.id(R.id.tlm_text3_textview).text(R.string.tlm_text_3);
		
		// Text 4
		if(mTlmItem != null) {
			int text4StringId = getResources().getIdentifier("tlm_text_4_" + mTlmItem.name(), "string", getPackageName());
			if (text4StringId > 0) {
				mAq.id(R.id.tlm_text4_textview).text(text4StringId);
			}
		}
		
	}
	
	@Override
	protected void onResume() {
		Log.i(TAG, "onResume()");
		super.onResume();
		displayBackButtonInActionBar();
		// Refreshes the indicator each time the screen returns, not only on model notifications.
		updateView();
	}
	
	@Override
	protected void updateView() {
		Log.i(TAG, "updateView()");
		
		// Called by update(), runs on the UI thread
		runOnUiThread(new Runnable() {
					
			// The visibility is recomputed from the model each time, so repeated calls are
			// harmless.
			@Override
			public void run() {
				// Set the progress indicator visibility if there are hidden problems or tests in progress
				setSupportProgressBarIndeterminateVisibility(mModel.someHiddenProblem() || mModel.areTestsInProgress());
			}
		});
	}

	
	@Override
	public void update(Observable observable, Object data) {
		updateView();
		
	}
	
}
