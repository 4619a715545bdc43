/*
 * Drives a yes/no troubleshooting screen for an unstable Wi-Fi connection, choosing its texts by
 * whether the last SSID starts with a fixed prefix. onCreate wires both buttons and derives
 * mProblemId. onClick appends "_Y" or "_N" to mCurrentPoint and onBackPressed strips the last two
 * characters; both then redraw through animateView. updateView renders one of three states from
 * mCurrentPoint ("", "_Y", "_N"), unless the model reports the problem resolved, in which case it
 * shows the solved layout and resets the path. The internet-test registration is held only between
 * onResume and onPause.
 */
package com.orange.labs.diagmobile.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.actionbarsherlock.view.Window;
import com.orange.labs.diagmobile.R;
import com.orange.labs.diagmobile.sdk.DgmApi;
import com.orange.labs.diagmobile.sdk.model.DgmConstants;
import com.orange.labs.diagmobile.utils.DisplayUtil;
import com.orange.labs.diagmobile.utils.Log;
import com.orange.labs.diagmobile.utils.MyAQuery;
import com.orange.labs.diagmobile.utils.SettingsDisplayUtil;

import java.util.Observable;

public class ActivityWiFiUnstable  extends ResolutionActivity implements View.OnClickListener
{
	private static final String TAG = "DGM_ActivityWiFiUnstable";

	MyAQuery mAq;
	String mSsid;
	/**
	 * Answer path walked so far, two characters per answer; empty means the first question is
	 * shown.
	 */
	private String mCurrentPoint = "";
	/**
	 * Set once in onCreate and used in updateView to pick between the two sets of strings.
	 */
	boolean mIsLivebox = false;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Log.i(TAG, "onCreate(...)");
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		mAq = new MyAQuery(this);

		setContentView(R.layout.activity_generic_resolution);

		setTitle(getString(R.string.problem_activity_title_INTERNET_POOR_WIFI_CONNECTION));

		// Used by isProblemResolved, by the settings shortcut, and by getProblemDevCode for the
		// dev code.
		mProblemId = "INTERNET_" + DgmConstants.InternetProblem.POOR_WIFI_CONNECTION;

		mAq.id(R.id.generic_yes_button).getView().setOnClickListener(this);
		mAq.id(R.id.generic_no_button).getView().setOnClickListener(this);
		
		mSsid = mDgmModel.getLastSsid();
		// getLastSsid can return null; the default texts are then used and mSsid is formatted into
		// them as null.
		if (mSsid != null) {
			mIsLivebox = mDgmModel.getLastSsid().startsWith("Livebox-");
		}
	}

	@Override
	protected void onResume()
	{
		Log.i(TAG, "onResume()");
		super.onResume();
		
		// Paired with the unregister call in onPause, so the registration lasts only while the
		// screen is in the foreground.
		DgmApi.getDgmApi(this).registerForInternetTest();
		displayBackButtonInActionBar();
		updateView();
	}

	@Override
	protected void onPause()
	{
		Log.i(TAG, "onPause()");
		super.onPause();

		DgmApi.getDgmApi(this).unregisterForInternetTest();
	}

	@Override
	public void onClick(View v)
	{
		Log.i(TAG, "onClick(...)");
		// Both buttons stay disabled until updateView re-enables them, so a second tap before the
		// redraw cannot append a second answer.
		v.setEnabled(false);
		mAq.id(R.id.generic_yes_button).enabled(false);
		mAq.id(R.id.generic_no_button).enabled(false);
		
		if (v.equals(mAq.id(R.id.generic_no_button).getView()))
		{
			mCurrentPoint += "_N";
		}
		else if (v.equals(mAq.id(R.id.generic_yes_button).getView()))
		{
			mCurrentPoint += "_Y";
		}
		// The path is logged after the answer is appended, e.g. "_N" after a first tap on no.
		mStatLogUtil.logProblemResolutionPath(mCurrentPoint, getProblemDevCode(), true);
		animateView();
	}

	private void animateView() {
		// The redraw method is given by name as a string, so it must keep matching
		// updateViewWithScrollToTop; when false comes back, the redraw is done directly.
		boolean animation = DisplayUtil.animateNewDisplayMethod(ActivityWiFiUnstable.class, this, "updateViewWithScrollToTop");
		if (!animation) {
			updateViewWithScrollToTop();
		}		
	}

	@Override
	public void update(Observable observable, Object data)
	{
		// Called for model changes while this screen observes the model, and simply redraws.
		updateView();
	}

	@Override
	public void onBackPressed()
	{
		Log.i(TAG, "onBackPressed()");
		// At the first question, back leaves the screen; otherwise it undoes one answer, e.g. "_N"
		// becomes "" and the first question shows again.
		if (TextUtils.isEmpty(mCurrentPoint))
		{
			super.onBackPressed();
		}
		else
		{
			mCurrentPoint = mCurrentPoint.substring(0, mCurrentPoint.length() - 2);
			animateView();
		}		
	}

	@Override
	protected void updateView()
	{
		Log.i(TAG, "updateView()");
		// Posted with runOnUiThread so the view changes run on the UI thread whichever thread
		// calls updateView, including model notifications.
		runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
            	// The spinner shows while tests run or a hidden problem remains.
            	ActivityWiFiUnstable.this.setSupportProgressBarIndeterminateVisibility(
            			mModel.someHiddenProblem() || mModel.areTestsInProgress());

    			boolean problemSolved = mModel.isProblemResolved(mProblemId);
    			
    			if (problemSolved)
    			{
    				// Logged on every redraw that finds the problem resolved.
    				mStatLogUtil.logProblemSolved(getProblemDevCode());
    			}
    			
        		// Every optional part is hidden first, and each branch below re-shows only what
        		// its state needs.
        		mAq.id(R.id.generic_problem_solved_layout).visible(problemSolved);
        		mAq.id(R.id.generic_problem_not_solved_layout).visible(!problemSolved);
        		mAq.id(R.id.generic_yesno_layout).visible(false);
        		mAq.id(R.id.generic_resolution1_textview).visible(false);
        		mAq.id(R.id.generic_resolution2_textview).visible(false);
        		mAq.id(R.id.generic_resolution_button).visible(false);

    			if (problemSolved)
    			{
    				// Resetting the path makes a later back press leave the screen.
    				mCurrentPoint = "";
    				if (mIsLivebox) {
    					mAq.id(R.id.generic_problem_solved_textview).text(R.string.wifi_unstable_livebox_problem_solved, mSsid);
    				}
    				else {
    					mAq.id(R.id.generic_problem_solved_textview).text(R.string.wifi_unstable_default_problem_solved, mSsid);
    				}
    			}
    			else
    			{
    				if (mCurrentPoint.equals("")) // premier affichage
    				{
    					if (mIsLivebox) {
    						mAq.id(R.id.generic_resolution1_textview).text(R.string.wifi_unstable_livebox_base, mSsid);
    						mAq.id(R.id.generic_resolution2_textview).text(R.string.wifi_unstable_livebox_question, mSsid);
    					}
    					else {
    						mAq.id(R.id.generic_resolution1_textview).text(R.string.wifi_unstable_default_base, mSsid);
    						mAq.id(R.id.generic_resolution2_textview).text(R.string.wifi_unstable_default_question, mSsid);
    					}
    					mAq.id(R.id.generic_resolution1_textview).visible(true);
    					mAq.id(R.id.generic_resolution2_textview).visible(true);
    					mAq.id(R.id.generic_yes_button).text(R.string.orange_yes);
    					mAq.id(R.id.generic_no_button).text(R.string.orange_no_dont_know);
    					mAq.id(R.id.generic_yesno_layout).visible(true);
    				}
    				else if (mCurrentPoint.equals("_Y"))
    				{
    					if (mIsLivebox) {
    						mAq.id(R.id.generic_resolution1_textview).text(R.string.wifi_unstable_livebox_answer_Y, mSsid);
    					}
    					else {
    						mAq.id(R.id.generic_resolution1_textview).text(R.string.wifi_unstable_default_answer_Y, mSsid);
    					}
    					mAq.id(R.id.generic_resolution1_textview).visible(true);
    				}
    				else if (mCurrentPoint.equals("_N"))
    				{
    					if (mIsLivebox) {
    						mAq.id(R.id.generic_resolution1_textview).text(R.string.wifi_unstable_livebox_answer_N, mSsid);
    						mAq.id(R.id.generic_resolution2_textview).text(R.string.wifi_unstable_livebox_answer2_N, mSsid);
    					}
    					else {
    						mAq.id(R.id.generic_resolution1_textview).text(R.string.wifi_unstable_default_answer_N, mSsid);
    						mAq.id(R.id.generic_resolution2_textview).text(R.string.wifi_unstable_default_answer2_N, mSsid);
    					}
    					mAq.id(R.id.generic_resolution1_textview).visible(true);
    					mAq.id(R.id.generic_resolution2_textview).visible(true);
    					mAq.id(R.id.generic_resolution_button).text(R.string.wifi_unstable_button_resolution);
    					mAq.id(R.id.generic_resolution_button).visible(true);
    					mAq.id(R.id.generic_resolution_button).clicked(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The semi-automatic resolution is logged only when
								// openSettingsFor reports that settings were opened.
								if (SettingsDisplayUtil.openSettingsFor(v.getContext(), mProblemId)) {
									mStatLogUtil.logSemiAutomaticResolution(getProblemDevCode());
								}
							}
						});
    				}
    				// Re-enables the buttons disabled by onClick; in the "_Y" and "_N" states the
    				// row holding them stays hidden.
    				mAq.id(R.id.generic_yes_button).enabled(true);
    				mAq.id(R.id.generic_no_button).enabled(true);
    			}			
            }
        });
	}
}
