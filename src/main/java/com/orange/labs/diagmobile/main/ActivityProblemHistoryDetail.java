package com.orange.labs.diagmobile.main;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.view.Window;
import com.orange.labs.diagmobile.R;
import com.orange.labs.diagmobile.model.ProblemVO;
import com.orange.labs.diagmobile.sdk.DgmApi;
import com.orange.labs.diagmobile.sdk.model.DgmProblemVO;
import com.orange.labs.diagmobile.utils.Log;
import com.orange.labs.diagmobile.utils.MyAQuery;
import com.orange.labs.diagmobile.utils.TimeUtil;

import java.util.Observable;

/**
 * Activity that displays a screen for one problem reported in the past. If the problem has been reported many times, all dates are displayed.
 * A problem identifier, stored in intent extras is set in order to know which instance to display.
 */
public class ActivityProblemHistoryDetail extends ModelObserverActivity {

	// Tag for log traces
	private final static String TAG = "DGM_ActivityProblemHistoryDetail";

	MyAQuery mAq;
	private String mProblemId;
	private boolean mIsWarning;
	private boolean mViewMore = false; // indicates if the user clicks on the "view more" button
	private boolean mDiagCodeVisible = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate(...)");
		// Must run before setContentView, for the same reason as in the list screen.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);

		mAq = new MyAQuery(this);

		setContentView(R.layout.activity_history_detail);

		Bundle b = getIntent().getExtras();
		// Without extras the screen finishes here. Finishing inside onCreate skips onResume, so
		// updateView never runs with a null id.
		if (b != null) {
			mProblemId = b.getString("problem_id");
			mIsWarning = ProblemVO.isWarningProblem(mProblemId);

			mAq.id(R.id.history_problem_title_textview).text(ProblemVO.getTitle(this, mProblemId)); //title

			String subTitle = ProblemVO.getHistorySubtitle(this, mProblemId); // subtitle
			mAq.id(R.id.history_problem_subtitle_textview).text(subTitle).visible(subTitle.length()>0);

			String diagCode = ProblemVO.getDiagCodeFromProblemId(this, mProblemId);
			if (diagCode != null) {
				mAq.id(R.id.history_diag_code_textview).text(diagCode);
			}
			// Remembered so the diag code can be shown only when the problem is not currently
			// visible.
			mDiagCodeVisible = diagCode != null;
		} else {
			// Problem identifier missing : Nothing to do, close the screen
			finish();
		}
	}

	@Override
	protected void onResume() {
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
	protected void updateView() {
		Log.i(TAG, "updateView()");
		// Captured for use inside the Runnable below.
		ActivityProblemHistoryDetail detail = this;
		Context context = this;
		runOnUiThread(new Runnable() {
			public void run() {
				setSupportProgressBarIndeterminateVisibility(mModel.someHiddenProblem()|| mModel.areTestsInProgress());

				Cursor cursor = DgmApi.getDgmApi(context).queryProblemHistory(mProblemId); // list of date

				int colDateIdx = cursor != null ? cursor.getColumnIndex("date") : -1;
				String newDateListText = "";
				String newDateSmallListText = "";
				int numberDateItem = 0;

				// get the problem from both models
				ProblemVO problem = mModel.getProblem(mProblemId);
				DgmProblemVO problemFromSdk = mDgmModel.getProblem(mProblemId);
				boolean problemIsVisible = (problem != null && problem.isVisible()) || (problemFromSdk != null && problemFromSdk.isVisible());
				
				// When the problem is currently visible, the first row is taken as the current
				// occurrence and skipped. All counts then cover past occurrences only.
				boolean ignoreFirstItems = problemIsVisible;
				// add to the date list the past occurrences only
				if (cursor != null) {
					while (cursor.moveToNext()) {
						if (ignoreFirstItems) {
							//this is the current one, ignore it once in first lines
							ignoreFirstItems = false;
						} else {
							String dateStr = TimeUtil.getDateToDisplay(detail, cursor.getLong(colDateIdx));
							// The separator goes only between items, so the text has no leading
							// newline.
							String addedText =  numberDateItem > 0 ? "\n" : "";
							addedText += String.format(getString(R.string.history_one_record), dateStr);
							newDateListText += addedText;
							// The short list keeps the first 3 past dates. With 5 dates it shows
							// 3, and the full list shows all 5.
							if (numberDateItem < 3) {
								newDateSmallListText += addedText;
							}
							numberDateItem++;
						}
					}
					cursor.close();
				}
				// The button appears only above 3 dates. With exactly 3, the full list is shown
				// and the button is hidden.
				if (numberDateItem > 3) {
					// more than 3 items in the date list, add "view more" button and display only the first 3 items
					mAq.id(R.id.history_date_list_view_more_button).visible(true);
					mAq.id(R.id.history_date_list_view_more_button).enabled(true);
					if (mViewMore) {
						mAq.id(R.id.history_date_list_view_more_button).text(R.string.history_see_less);
						mAq.id(R.id.history_date_list_textview).text(newDateListText);
					} else {
						mAq.id(R.id.history_date_list_view_more_button).text(R.string.history_see_more);
						mAq.id(R.id.history_date_list_textview).text(newDateSmallListText);
					}
				} else {
					mAq.id(R.id.history_date_list_view_more_button).visible(false);
					mAq.id(R.id.history_date_list_textview).text(newDateListText);
				}

				// update main text
				String newTitleText = "";
				// The message wording depends on current visibility and on warning versus problem.
				// The count passed in never includes the current occurrence.
				if (problemIsVisible) {
					if (mIsWarning) {
						newTitleText = getString(R.string.history_warning_visible_1);
						if (numberDateItem > 0) {
							newTitleText = newTitleText + "\n" + getString(R.string.history_warning_visible_2, numberDateItem);
						}
					} else {
						newTitleText = getString(R.string.history_problem_visible_1);
						if (numberDateItem > 0) {
							newTitleText = newTitleText + "\n" + getString(R.string.history_problem_visible_2, numberDateItem);
						}
					}
				} else {
					if (mIsWarning) {
						newTitleText = getString(R.string.history_warning_not_visible, numberDateItem);
					} else {
						newTitleText = getString(R.string.history_problem_not_visible, numberDateItem);
					}
				}
				mAq.id(R.id.history_main_textview).text(newTitleText);

				// diag code is shown only when the problem is not currently visible
				mAq.id(R.id.history_diag_code_layout).visible(problemIsVisible==false && mDiagCodeVisible);

			}
		});
	}

	/**
	 * The button is disabled until updateView re-enables it, so repeated taps cannot flip the
	 * state twice before the refresh.
	 */
	public void toggleViewMore(View v) {
		mAq.id(R.id.history_date_list_view_more_button).enabled(false);
		// change the state of mViewMore
		mViewMore = !mViewMore;
		updateView(); // it's ok to call update view.
	}


}
