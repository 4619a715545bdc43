/*
 * Runs a yes/no troubleshooting dialog for lost or poor mobile data while roaming. Each answer
 * appends "_Y" or "_N" to mCurrentPoint, which records the position in the question tree, and
 * updateView picks the texts and settings buttons to show from that path and the problem id. Back
 * removes the last answer. While the screen is resumed it registers for internet tests through
 * DgmApi, and update redraws the view; once the model reports the problem resolved, the path is
 * cleared. The settings buttons open system screens and log a semi-automatic resolution only when
 * opening succeeds.
 */
package com.orange.labs.diagmobile.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.orange.labs.diagmobile.R;
import com.orange.labs.diagmobile.sdk.DgmApi;
import com.orange.labs.diagmobile.sdk.model.DgmConstants;
import com.orange.labs.diagmobile.utils.DisplayUtil;
import com.orange.labs.diagmobile.utils.Log;
import com.orange.labs.diagmobile.utils.MyAQuery;
import com.orange.labs.diagmobile.utils.SettingsDisplayUtil;

import java.util.Observable;

/**
 * mProblemId, mModel, mDgmModel and mStatLogUtil are not declared here, so they come from
 * ResolutionActivity.
 */
public class ActivityNoInternetRoaming extends ResolutionActivity implements View.OnClickListener {

	private static final String TAG = "DGM_ActivityNoInternetRoaming";
	
	MyAQuery mAq;
	/**
	 * Holds two characters per answer, and empty means the first question is showing; for example,
	 * yes then no gives "_Y_N".
	 */
	private String mCurrentPoint = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate(...)");
		super.onCreate(savedInstanceState);

		// Android requires requestWindowFeature before setContentView; the indeterminate progress
		// it enables is toggled in updateView.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        mAq = new MyAQuery(this);

		setContentView(R.layout.activity_no_internet_roaming);

		Bundle b = getIntent().getExtras();
		if (b != null) {
			mProblemId = b.getString("problem_id");
			// Listeners and the title are set only when the extras carry a non-empty problem_id.
			if (!TextUtils.isEmpty(mProblemId)) {
		        mAq.id(R.id.no_internet_roaming_no_button).getView().setOnClickListener(this);
		        mAq.id(R.id.no_internet_roaming_yes_button).getView().setOnClickListener(this);
                // These handlers are named by string, so renaming openDataRoamingSettings,
                // openDataSettings or openNetworkChoiceSettings, or changing their View parameter,
                // breaks the binding without a compile error.
                mAq.id(R.id.no_internet_roaming_1_button).clicked(this, "openDataRoamingSettings");
		        mAq.id(R.id.no_internet_roaming_2_button).clicked(this, "openDataSettings");
                mAq.id(R.id.no_internet_roaming_3_button).clicked(this, "openNetworkChoiceSettings");
		        
				// getIdentifier returns 0 when no resource matches, so the newer
				// "problem_activity_title_" name is tried first, then "problem_title_"; if neither
				// exists, the default title stays.
				int resId = getResources().getIdentifier("problem_activity_title_" + mProblemId, "string", getPackageName());
				if (resId <= 0) { // fall back on old string code
					resId = getResources().getIdentifier("problem_title_" + mProblemId, "string", getPackageName());
				}
				if (resId > 0) {
					setTitle(resId);
				}
	
			}
		}
	}

	@Override
	protected void onResume() {
		Log.i(TAG, "onResume()");
		super.onResume();
		// Registration here is paired with unregistration in onPause, so internet tests are only
		// followed while the screen is in the foreground.
		DgmApi.getDgmApi(this).registerForInternetTest();
		
		displayBackButtonInActionBar();
		
		updateView();
	}

	@Override
	protected void onPause() {
		Log.i(TAG, "onPause()");
		super.onPause();
		DgmApi.getDgmApi(this).unregisterForInternetTest();
	}

	@Override
	public void update(Observable observable, Object data) {
		Log.i(TAG, "update(...)");
		updateView();
	}

	public void openDataRoamingSettings(View view) {
		// The resolution is logged only when the settings screen was actually opened, as reported
		// by the boolean result.
		if (SettingsDisplayUtil.openDataRoamingDisableSettings(view.getContext(), mProblemId)) {
			mStatLogUtil.logSemiAutomaticResolution(getProblemDevCode());
		}
	}

    public void openDataSettings(View view) {
        if (SettingsDisplayUtil.openDataDisableSettings(view.getContext(), mProblemId)) {
            mStatLogUtil.logSemiAutomaticResolution(getProblemDevCode());
        }
    }

    public void openNetworkChoiceSettings(View view) {
        if (SettingsDisplayUtil.openNetworkOperatorSettings(view.getContext(), mProblemId)) {
            mStatLogUtil.logSemiAutomaticResolution(getProblemDevCode());
        }
    }

	@Override
	public void onClick(View view) {
        Log.i(TAG, "onClick(...)");

        // make sure clic on One button

        view.setEnabled(false);
        mAq.id(R.id.no_internet_roaming_no_button).enabled(false);
        mAq.id(R.id.no_internet_roaming_yes_button).enabled(false);

		if (view.equals(mAq.id(R.id.no_internet_roaming_no_button).getView())) {
			mCurrentPoint += "_N";
		}
		else if (view.equals(mAq.id(R.id.no_internet_roaming_yes_button).getView())) {
			mCurrentPoint += "_Y";
		}
		
		// Marks whether this answer ends the questions: "_N" and any two-answer path always do.
		// "_Y" ends them unless the problem is I16, I17 or I18, which get a second question. For
		// example, I17 answered yes gives "_Y" with false, and updateView then shows question_Y.
		boolean endPointAnswer = false;
		if (mCurrentPoint.equals("_N")) {
			endPointAnswer = true;
		}
		else if (mCurrentPoint.equals("_Y_Y") || (mCurrentPoint.equals("_Y_N"))) {
			endPointAnswer = true;
		}
		else if (mCurrentPoint.equals("_Y")) {
			endPointAnswer = (	!mProblemId.equals("INTERNET_" + DgmConstants.InternetProblem.I16)
								&& !mProblemId.equals("INTERNET_" + DgmConstants.InternetProblem.I17)
								&& !mProblemId.equals("INTERNET_" + DgmConstants.InternetProblem.I18)
							);					
		}
		
		// The path is logged before the redraw, so the log records the answer just given.
		mStatLogUtil.logProblemResolutionPath(mCurrentPoint, getProblemDevCode(), endPointAnswer);

		animateView();
	}

	@Override
	public void onBackPressed() {
		Log.i(TAG, "onBackPressed()");
		// With no answers yet, back leaves the screen; otherwise the last two characters are
		// dropped, for example "_Y_N" becomes "_Y", and the previous step is shown again.
		if (TextUtils.isEmpty(mCurrentPoint)) {
			super.onBackPressed();
		} else {
            mCurrentPoint = mCurrentPoint.substring(0, mCurrentPoint.length() - 2);

			animateView();
		}
	}

	/** Shows the current step, animated when possible. */
    private void animateView() {
        // The method to run is passed by name; when animation is not done and false comes back,
        // the step is drawn directly.
        if (!DisplayUtil.animateNewDisplayMethod(ActivityNoInternetRoaming.class, this, "updateViewWithScrollToTop")) {
            updateViewWithScrollToTop();
        }
	}

	@Override
	public void updateView() {
        Log.i(TAG, "updateView() : mCurrentPoint = " + mCurrentPoint);

		// runOnUiThread runs at once on the UI thread and posts otherwise, so this works from both
		// update and the lifecycle methods.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {	
				setSupportProgressBarIndeterminateVisibility(mModel.someHiddenProblem() || mModel.areTestsInProgress());
				// The solved event is logged on every redraw while the problem stays resolved, and
				// clearing the path makes a later unresolved state restart at the first question.
				boolean problemResolved = mModel.isProblemResolved(mProblemId);
				if (problemResolved) {					
					mStatLogUtil.logProblemSolved(getProblemDevCode());
				}
				mAq.id(R.id.no_internet_roaming_problem_solved_layout).visible(problemResolved);
				mAq.id(R.id.no_internet_roaming_problem_not_solved_layout).visible(!problemResolved);
				
				if (problemResolved) {
					mCurrentPoint = "";
				} else {	
					// reset some views in case they've changed from previous configuration
					mAq.id(R.id.no_internet_roaming_warning_component).visible(false);
					mAq.id(R.id.no_internet_roaming_medium1_textview).visible(false);
					mAq.id(R.id.no_internet_roaming_medium2_textview).visible(false);
					mAq.id(R.id.no_internet_roaming_medium3_textview).visible(false);
					mAq.id(R.id.no_internet_roaming_large1_textview).visible(false);
					mAq.id(R.id.no_internet_roaming_large2_textview).visible(false);	
					mAq.id(R.id.no_internet_roaming_yesno_layout).visible(false);
					mAq.id(R.id.no_internet_roaming_1_button).visible(false);
					mAq.id(R.id.no_internet_roaming_2_button).visible(false);
					mAq.id(R.id.no_internet_roaming_3_button).visible(false);
					mAq.id(R.id.no_internet_roaming_contact_after_reboot_resolution).visible(false);
	
					if (TextUtils.isEmpty(mCurrentPoint)) {
						// The first-question text has three variants chosen by problem id; two of
						// them also receive the roaming cost intent.
						mAq.id(R.id.no_internet_roaming_medium1_textview).visible(true);
						if (mProblemId.equals("INTERNET_" + DgmConstants.InternetProblem.NO_CONNECTION_ROAMING) 
							|| mProblemId.equals("INTERNET_" + DgmConstants.InternetProblem.I16)) {
							mAq.id(R.id.no_internet_roaming_medium1_textview).text(R.string.no_internet_roaming_base_v1, getRoamingCostActivityIntent());
						}
						else if (mProblemId.equals("INTERNET_" + DgmConstants.InternetProblem.I17) 
								|| mProblemId.equals("INTERNET_" + DgmConstants.InternetProblem.I18)) {
								mAq.id(R.id.no_internet_roaming_medium1_textview).text(R.string.no_internet_roaming_base_v2);
						}
						else {
							mAq.id(R.id.no_internet_roaming_medium1_textview).text(R.string.no_internet_roaming_base_v3, getRoamingCostActivityIntent());
						}
						mAq.id(R.id.no_internet_roaming_warning_component).visible(true);					
						mAq.id(R.id.no_internet_roaming_large2_textview).visible(true);
						mAq.id(R.id.no_internet_roaming_large2_textview).text(R.string.no_internet_roaming_question);
						mAq.id(R.id.no_internet_roaming_yesno_layout).visible(true);
				
					} else if (mCurrentPoint.equals("_Y") && ( mProblemId.equals("INTERNET_" + DgmConstants.InternetProblem.I16)
							|| mProblemId.equals("INTERNET_" + DgmConstants.InternetProblem.I17)
							|| mProblemId.equals("INTERNET_" + DgmConstants.InternetProblem.I18))) {
							mAq.id(R.id.no_internet_roaming_large2_textview).visible(true);
							mAq.id(R.id.no_internet_roaming_large2_textview).text(R.string.no_internet_roaming_question_Y);
							mAq.id(R.id.no_internet_roaming_yesno_layout).visible(true);
	
					} else if (mCurrentPoint.equals("_N")) {
						// Only these three problems get the extra data roaming settings step
						// before the common "_N" advice.
						if (mProblemId.equals("INTERNET_" + DgmConstants.InternetProblem.NO_CONNECTION_ROAMING) 
								|| mProblemId.equals("INTERNET_" + DgmConstants.InternetProblem.I16)
								|| mProblemId.equals("INTERNET_" + DgmConstants.InternetProblem.POOR_DATA_CONNECTION_ROAMING)) {
							mAq.id(R.id.no_internet_roaming_medium1_textview).visible(true);
							mAq.id(R.id.no_internet_roaming_medium1_textview).text(R.string.no_internet_roaming_answer1_N);
							mAq.id(R.id.no_internet_roaming_1_button).visible(true);
							mAq.id(R.id.no_internet_roaming_1_button).text(R.string.no_internet_roaming_button_N);
						}
						mAq.id(R.id.no_internet_roaming_medium2_textview).visible(true);
						mAq.id(R.id.no_internet_roaming_medium2_textview).text(R.string.no_internet_roaming_answer2_N);
	
					} else if (mCurrentPoint.equals("_Y_Y")) {
						// ans numbers the steps shown: each optional step uses it and then
						// increments it, and the operator step gets the final value. For example,
						// I18 shows steps 1 and 2 and the operator step 3, I16 shows step 2
						// numbered 1 and the operator step 2, and other problems show only the
						// operator step as 1.
						int ans = 1;
						int stringId = R.string.no_internet_roaming_answer3_Y_Y;
						mAq.id(R.id.no_internet_roaming_large1_textview).visible(true);
						mAq.id(R.id.no_internet_roaming_large1_textview).text(R.string.no_internet_roaming_answer_Y_Y_base);
						
						if (mProblemId.equals("INTERNET_" + DgmConstants.InternetProblem.I17)
								|| mProblemId.equals("INTERNET_" + DgmConstants.InternetProblem.I18)) {
							mAq.id(R.id.no_internet_roaming_medium1_textview).visible(true);
							mAq.id(R.id.no_internet_roaming_medium1_textview).text(R.string.no_internet_roaming_answer1_Y_Y, ans++);
							mAq.id(R.id.no_internet_roaming_1_button).visible(true);
							mAq.id(R.id.no_internet_roaming_1_button).text(R.string.no_internet_roaming_button1_Y_Y);
						}
						if (mProblemId.equals("INTERNET_" + DgmConstants.InternetProblem.I16)
								|| mProblemId.equals("INTERNET_" + DgmConstants.InternetProblem.I18)) {
							mAq.id(R.id.no_internet_roaming_medium2_textview).visible(true);
							mAq.id(R.id.no_internet_roaming_medium2_textview).text(R.string.no_internet_roaming_answer2_Y_Y, ans++);
							mAq.id(R.id.no_internet_roaming_2_button).visible(true);
							mAq.id(R.id.no_internet_roaming_2_button).text(R.string.no_internet_roaming_button2_Y_Y);
						}
						mAq.id(R.id.no_internet_roaming_medium3_textview).visible(true);
						mAq.id(R.id.no_internet_roaming_medium3_textview).text(stringId, mDgmModel.mobileStateVO.getLastNetworkOperatorName(), ans);
						mAq.id(R.id.no_internet_roaming_3_button).visible(true);
						mAq.id(R.id.no_internet_roaming_3_button).text(R.string.no_internet_roaming_button3_Y_Y);	
					} else {			
						mAq.id(R.id.no_internet_roaming_medium3_textview).visible(true);
						mAq.id(R.id.no_internet_roaming_medium3_textview).text(R.string.no_internet_roaming_answer_Y_N, mDgmModel.mobileStateVO.getLastNetworkOperatorName());
						mAq.id(R.id.no_internet_roaming_3_button).visible(true);
						mAq.id(R.id.no_internet_roaming_3_button).text(R.string.no_internet_roaming_button_Y_N);
						mAq.id(R.id.no_internet_roaming_contact_after_reboot_resolution).visible(true);
					}
				}
				// The answer buttons are re-enabled on every redraw, including back navigation and
				// model updates.
				mAq.id(R.id.no_internet_roaming_no_button).enabled(true);
                mAq.id(R.id.no_internet_roaming_yes_button).enabled(true);
			}
		});

	}
}
