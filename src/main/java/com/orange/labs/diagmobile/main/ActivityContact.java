/*
 * Shows how to contact customer support, with content chosen by client type: orange, sosh or not
 * yet known. onCreate reads an optional diagnosis code from the launch extras and the stored
 * client type from the default shared preferences, then logs the visit. updateView redraws the
 * whole screen from mClientType and mDiagCodeVisible. The three click handlers change mClientType,
 * log the choice, save it and redraw through animateView. The stored values are the literal
 * strings "orange" and "sosh", and the parsing in onCreate must match them.
 */
package com.orange.labs.diagmobile.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;

import com.orange.labs.diagmobile.R;
import com.orange.labs.diagmobile.model.Constants;
import com.orange.labs.diagmobile.utils.DisplayUtil;
import com.orange.labs.diagmobile.utils.Log;
import com.orange.labs.diagmobile.utils.MyAQuery;

import java.util.Observable;

public class ActivityContact extends ModelObserverActivity
{
	private static final String TAG = "DGM_ActivityContact";

	/**
	 * The type stays unknown until a stored value or a click sets it, and an unknown type makes
	 * updateView ask the user which type applies.
	 */
	private Constants.ClientType mClientType = Constants.ClientType.unknown;
	private boolean mDiagCodeVisible = false;

	MyAQuery mAq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate(...)");
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);

		mAq = new MyAQuery(this);

		setContentView(R.layout.activity_contact);

		Bundle b = getIntent().getExtras();
		String codeDiagDisplayed = null;
		if(b != null) {
			codeDiagDisplayed = b.getString("problem_code");
		}



		mDiagCodeVisible = codeDiagDisplayed != null;
		if (codeDiagDisplayed != null)
			mAq.id(R.id.contact_diag_code_textview).text(codeDiagDisplayed);

		String clientTypeNotEvaluated = getClientType(this);
		if (clientTypeNotEvaluated != null)
		{
			// Any stored value other than these two literals, including null, leaves the type
			// unknown.
			if (clientTypeNotEvaluated.equals("orange"))
				mClientType = Constants.ClientType.orange;
			else if (clientTypeNotEvaluated.equals("sosh"))
				mClientType = Constants.ClientType.sosh;
		}

		// The log uses the type as resolved above, so a visit with nothing stored logs unknown.
		mStatLogUtil.logClickContactUs(mClientType);
	}




	/**
	 * Reads the client type stored in the default shared preferences.
	 * @param ctx the application context
	 * @return the stored client type ("orange" or "sosh"), or null
	 */
	private static String getClientType(Context ctx) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		return prefs.getString(ctx.getString(R.string.model_key_client_type), null);
	}


	/**
	 * Stores the client type in the default shared preferences.
	 * @param ctx the application context
	 * @param operatorUsed "orange" or "sosh"
	 */
	private static void setClientType(Context ctx, String operatorUsed) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putString(ctx.getString(R.string.model_key_client_type), operatorUsed);
		// commit writes synchronously on the calling thread, so the choice is saved before the
		// view is redrawn.
		ed.commit();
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
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void update(Observable observable, Object data) {
		updateView();
	}


	@Override
	public void updateView()
	{
		Log.i(TAG, "updateView()");

		runOnUiThread(new Runnable()
		{
			public void run()
			{
				setSupportProgressBarIndeterminateVisibility(mModel.someHiddenProblem() || mModel.areTestsInProgress());

				// Every section is hidden first because this method runs again after each client
				// type switch and must not leave the previous type's views showing.
				mAq.id(R.id.orange_contact_layout).visible(false);
				mAq.id(R.id.sosh_contact_layout).visible(false);
				mAq.id(R.id.contact_question_layout).visible(false);
				mAq.id(R.id.diag_code_layout).visible(false);
				mAq.id(R.id.contact_bad_client_type_button).visible(false);
				mAq.id(R.id.orange_contact_cost_notes).visible(false);
				if (mClientType == Constants.ClientType.orange)
				{
					setTitle(R.string.title_activity_contact_orange);
					mAq.id(R.id.orange_contact_layout).visible(true);
					mAq.id(R.id.orange_contact_textview).text(R.string.contact_orange);
					mAq.id(R.id.orange_contact_2_number_textview).text(R.string.contact_orange_2_number);
					// The code section appears only when a problem_code extra was passed at
					// launch.
					mAq.id(R.id.diag_code_layout).visible(mDiagCodeVisible);
					mAq.id(R.id.contact_diag_code_intro_textview).text(R.string.contact_orange_code);
					mAq.id(R.id.contact_bad_client_type_button).text(R.string.contact_bad_orange);
					mAq.id(R.id.contact_bad_client_type_button).visible(true);
					mAq.id(R.id.orange_contact_cost_notes).visible(true);
				}
				else if (mClientType == Constants.ClientType.sosh)
				{
					setTitle(R.string.title_activity_contact_sosh);
					mAq.id(R.id.sosh_contact_layout).visible(true);
					mAq.id(R.id.diag_code_layout).visible(mDiagCodeVisible);
					mAq.id(R.id.contact_diag_code_intro_textview).text(R.string.contact_sosh_code);
					mAq.id(R.id.contact_bad_client_type_button).text(R.string.contact_bad_sosh);
					mAq.id(R.id.contact_bad_client_type_button).visible(true);
				}
				else
				{
					// With an unknown type, only the question section stays visible so the user
					// can pick a type.
					setTitle(R.string.title_activity_contact);
					mAq.id(R.id.contact_question_layout).visible(true);
				}
			}
		});
	}


	/**
	 * Sets and saves sosh as the client type, logs the choice, then redraws; the View argument is
	 * unused.
	 */
	public void displaySoshContact(View view)
	{
		mClientType = Constants.ClientType.sosh;
		mStatLogUtil.logClickClientType(mClientType);
		setClientType(this, "sosh");

		animateView();
	}

	public void displayOrangeContact(View view)
	{
		mClientType = Constants.ClientType.orange;
		mStatLogUtil.logClickClientType(mClientType);
		setClientType(this, "orange");

		animateView();
	}

	public void badClientType(View view)
	{
		// 	We log the swap with the old client type.
		mStatLogUtil.logClickSwapClientType(mClientType);

		// We store the new client type:
		if (mClientType == Constants.ClientType.orange)
		{
			mClientType = Constants.ClientType.sosh;
			setClientType(this, "sosh");
		}
		else
		{
			mClientType = Constants.ClientType.orange;
			setClientType(this, "orange");
		}

		animateView();
	}

	/**
	 * If an animation can be implemented, it is used to switch between the client type
	 * Otherwise, we just refresh the view
	 */
	private void animateView() {
		// The redraw method is passed by name as a string. When animateNewDisplayMethod returns
		// false the redraw is called directly, so the screen updates either way.
		if (!DisplayUtil.animateNewDisplayMethod(ActivityContact.class, this, "updateViewWithScrollToTop")) {
			updateViewWithScrollToTop();
		}
	}
}
