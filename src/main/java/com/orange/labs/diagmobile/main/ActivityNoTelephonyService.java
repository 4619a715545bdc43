package com.orange.labs.diagmobile.main;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.orange.d4m.widget.dialog.CustomDialog;
import com.orange.labs.diagmobile.R;
import com.orange.labs.diagmobile.sdk.DgmApi;
import com.orange.labs.diagmobile.sdk.model.DgmConstants;
import com.orange.labs.diagmobile.utils.DisplayUtil;
import com.orange.labs.diagmobile.utils.Log;
import com.orange.labs.diagmobile.utils.MyAQuery;
import com.orange.labs.diagmobile.utils.SettingsDisplayUtil;

import java.util.Observable;

/**
 * Activity for phone is "sos only" or "no network".
 */
public class ActivityNoTelephonyService extends ResolutionActivity implements View.OnClickListener {

    /** Logs. */
    private static final String TAG = "DGM_ActivityNoTelephonyService";

    /** AndroidQuery helper object. */
    MyAQuery mAq;

    /** String id to know where we are currently. */
    private String mCurrentPoint = "";

    /** Method called for activity creation. */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        Log.i(TAG, "onCreate(...)");

        // Superclass method
        super.onCreate(savedInstanceState);

        // Use action bar progress
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        mAq = new MyAQuery(this);

        // Activity main UI
        this.setContentView(R.layout.activity_generic_resolution);

        // Both outcome layouts stay hidden until updateView knows whether the problem is resolved.
        mAq.id(R.id.generic_problem_solved_layout).visible(false);
        mAq.id(R.id.generic_problem_not_solved_layout).visible(false);

        // Get the intent bundle and read its elements
        Bundle b = this.getIntent().getExtras();
        if (b != null) {
            // Get the problem id
            this.mProblemId = b.getString("problem_id");
            // Without a problem id, no listeners are attached and the screen shows no question.
            if (!TextUtils.isEmpty(this.mProblemId)) { // This parameter is mandatory !!!
                // Click listeners
                this.mAq.id(R.id.generic_no_button).clicked(this, "noClick");
                this.mAq.id(R.id.generic_yes_button).clicked(this, "yesClick");
                mAq.id(R.id.generic_reboot_textview).text(
                        R.string.generic_reboot_text2);


                mAq.id(R.id.generic_resolution_button).getView().setOnClickListener(this);

                // Set action bar title
                final int titleId = getResources().getIdentifier("problem_activity_title_" + this.mProblemId, "string",
                        getPackageName());
                int stringIdTitle = titleId;

                if (titleId <= 0) {
                    stringIdTitle = getResources().getIdentifier("problem_title_" + this.mProblemId, "string",
                            getPackageName());
                }
                if (stringIdTitle > 0) {
                    this.setTitle(stringIdTitle);
                }

                // Get the sub part of the problem id (before the _)
                String[] problemIdSplit = mProblemId.split("_");
                // The guard matters because an id made only of underscores, such as "_", splits
                // into an empty array.
                if (problemIdSplit.length > 0) {
                    String problemPrefix = problemIdSplit[0];

                    // Set problem header in the base layout
                    // If there is a specific message, display it
                    final int headerId = getResources().getIdentifier("problem_header_" + this.mProblemId, "string",
                            getPackageName());
                    int stringIdHeader = headerId;
                    if (headerId <= 0) { // If not, try the generic message if it exists
                        stringIdHeader = getResources().getIdentifier("problem_generic_header_" + problemPrefix,"string", getPackageName());
                    }
                    // The header shows only when one of these strings exists.
                    if(stringIdHeader > 0 )
                    {
                        mAq.id(R.id.generic_header_textview).visible(true).text(getString(stringIdHeader));
                    }
                    else
                    {
                        mAq.id(R.id.generic_header_textview).visible(false);
                    }
                }

                // Show the first message
                mAq.id(R.id.generic_resolution1_textview).visible(true);

                // Remember which point of the decision tree we are
                mCurrentPoint = "";

                // Display Yes/No buttons
                mAq.id(R.id.generic_yesno_layout).visible(true);
            }
        }
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "onResume()");
        super.onResume();

        // Register for updates
        DgmApi.getDgmApi(this).registerForTelephonyTest();

        //Display back button in action bar
        displayBackButtonInActionBar();

        // Update UI
        this.updateView();
    }

    @Override
    protected void onPause() {
        Log.i(TAG, "onPause()");
        super.onPause();

        // Unregister
        DgmApi.getDgmApi(this).unregisterForTelephonyTest();
    }

    @Override
    public void update(final Observable observable, final Object data) {
        Log.i(TAG, "update(...)");

        this.updateView();
    }

    @Override
    public void onClick(final View v) {
        // Check if the clicked button is the "settings" button
        if (v.equals(mAq.id(R.id.generic_resolution_button).getView())) {
            // Use the settings api and display a popup message if the settings can't be opened
            if (!SettingsDisplayUtil.openSettingsFor(this, this.mProblemId)) {
                final CustomDialog.Builder builder = new CustomDialog.Builder(v.getContext());

                builder.setTitle(R.string.settings_impossible_title);
                builder.setMessage(R.string.settings_impossible_message);

                builder.setPositiveButton(v.getContext().getString(R.string.orange_ok),
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.dismiss();
                    }
                });

                builder.create().show();
            // Log
            } else {
                this.mStatLogUtil.logSemiAutomaticResolution(getProblemDevCode());
            }
        }
    }

    /**
     * Called when pressing the "No" button.
     * @param view the clicked view.
     */
    public void noClick(View view) {
        mCurrentPoint += "_N";

        yesOrNoClick();
    }

    /**
     * Called when pressing the "Yes" button.
     * @param view the clicked view.
     */
    public void yesClick(View view) {
        mCurrentPoint += "_Y";

        yesOrNoClick();
    }

    /**
     * Logs the resolution path and displays the new view.
     */
    private void yesOrNoClick() {
        // Leaf paths are the ones whose screen in updateView hides the Yes/No buttons. These are
        // every three-answer path plus "_N_Y" and "_Y_Y". A single "_Y" is a leaf for the two
        // MANUAL problems, and a single "_N" is a leaf for the two AUTO problems.
        boolean isLeaf = false;

        // Detect if we are on a solution leaf of the decision tree
        if (mCurrentPoint.equals("_Y_Y") ||
            mCurrentPoint.equals("_Y_N_Y") || mCurrentPoint.equals("_Y_N_N") ||
            mCurrentPoint.equals("_N_Y") ||
            mCurrentPoint.equals("_N_N_Y") || mCurrentPoint.equals("_N_N_N")) {
            isLeaf = true;
        } else if (mCurrentPoint.equals("_Y")) {
            if ( mProblemId.equals("TEL_" + DgmConstants.TelephonyProblem.NO_NETWORK_MANUAL) ||
                 mProblemId.equals("TEL_" + DgmConstants.TelephonyProblem.EMERGENCY_MANUAL)    ) {
                isLeaf = true;
            }
        } else if (mCurrentPoint.equals("_N")) {
            if ( mProblemId.equals("TEL_" + DgmConstants.TelephonyProblem.NO_NETWORK_AUTO) ||
                    mProblemId.equals("TEL_" + DgmConstants.TelephonyProblem.EMERGENCY_AUTO)    ) {
                isLeaf = true;
            }
        }

        // Log
        this.mStatLogUtil.logProblemResolutionPath(mCurrentPoint, getProblemDevCode(), isLeaf);

        // Try to animate new view
        animateView();
    }

    /**
     * Animate the new view.
     */
    private void animateView() {
        // The method is passed by name, so renaming updateViewWithScrollToTop silently disables
        // the animated path. When the helper returns false, the view is refreshed directly so the
        // new step is still shown.
        if (!DisplayUtil.animateNewDisplayMethod(ActivityNoTelephonyService.class, this, "updateViewWithScrollToTop")) {
            this.updateViewWithScrollToTop();
        }
    }

    /**
     * Update the UI according to the current model.
     * Called by the method update().
     */
    @Override
    public void updateView() {
        Log.i(TAG, "updateView()");

        // Business logic
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Progress
                setSupportProgressBarIndeterminateVisibility(mModel.someHiddenProblem() || mModel.areTestsInProgress());
                // Get the current state of the problem
                final boolean problemResolved = mModel.isProblemResolved(mProblemId);

                // Stat log
                if (problemResolved) {
                    mStatLogUtil.logProblemSolved(getProblemDevCode());
                }

                //Display the appropriate layout
                mAq.id(R.id.generic_problem_solved_layout).visible(problemResolved);
                mAq.id(R.id.generic_problem_not_solved_layout).visible(!problemResolved);

                // Fill each TextView
                if (problemResolved) {
                    // Reset this value as a default value for this screen
                    mCurrentPoint = "";

                    // Problem solved
                    mAq.id(R.id.generic_problem_solved_textview).visible(false);
                    mAq.id(R.id.generic_problem_solved2_textview).visible(false);

                    // Manual selection
                    if ((mProblemId.equals("TEL_" + DgmConstants.TelephonyProblem.EMERGENCY_MANUAL) ||
                            mProblemId.equals("TEL_" + DgmConstants.TelephonyProblem.NO_NETWORK_MANUAL)) &&
                            !mDgmModel.getIsManualSelection()) {
                        // Automatic selection should be rechecked
                        mAq.id(R.id.generic_problem_solved_textview).text(R.string.no_telephony_solved_parameter_auto_ok);
                        mAq.id(R.id.generic_problem_solved_textview).visible(true);
                    }
                    // Automatic selection
                    if ((mProblemId.equals("TEL_" + DgmConstants.TelephonyProblem.EMERGENCY_AUTO) ||
                            mProblemId.equals("TEL_" + DgmConstants.TelephonyProblem.NO_NETWORK_AUTO)) &&
                            mDgmModel.getIsManualSelection()) {
                        // Manual selection should be rechecked
                        mAq.id(R.id.generic_problem_solved_textview).text(R.string.no_telephony_solved_parameter_manual_ok);
                        mAq.id(R.id.generic_problem_solved_textview).visible(true);
                    }
                    // Other telephony tests OK
                    if (mDgmModel.isTestCategoryOk(DgmConstants.TestCategoryId.telephony)) {
                        // Display a message saying that tests are OK
                        mAq.id(R.id.generic_problem_solved2_textview).text(R.string.no_telephony_solved_no_pb);
                        mAq.id(R.id.generic_problem_solved2_textview).visible(true);
                    }
                } else {
                    // No and Yes responses for tests : if no response or reset
                    if (TextUtils.isEmpty(mCurrentPoint)) {
                        areYouInFranceUI();
                    } else if (mCurrentPoint.equals("_N")) {
                        if (mProblemId.equals("TEL_" + DgmConstants.TelephonyProblem.NO_NETWORK_MANUAL) ||
                                mProblemId.equals("TEL_" + DgmConstants.TelephonyProblem.EMERGENCY_MANUAL)) {
                            isItEverywhereUI(); // Special case for manual selection problems
                        } else {
                            tryManualSelectionUI();
                        }
                    } else if (mCurrentPoint.equals("_Y")) {
                        if (mProblemId.equals("TEL_" + DgmConstants.TelephonyProblem.NO_NETWORK_MANUAL) ||
                                mProblemId.equals("TEL_" + DgmConstants.TelephonyProblem.EMERGENCY_MANUAL)) {
                            tryAutoSelectionUI(); // Special case for manual selection problems
                        } else {
                            isItEverywhereUI();
                        }
                    } else if (mCurrentPoint.equals("_N_N") || mCurrentPoint.equals("_Y_N")) {
                        isItCoveredAreaUI();
                    } else if (mCurrentPoint.equals("_N_Y") || mCurrentPoint.equals("_Y_Y")) {
                        everywhereUI();
                    } else if (mCurrentPoint.equals("_N_N_N")) {
                        moveInCoveredAreaAbroadUI();
                    } else if (mCurrentPoint.equals("_N_N_Y")) {
                        networkFailedAbroadUI();
                    } else if (mCurrentPoint.equals("_Y_N_N")) {
                        moveInCoveredAreaFrUI();
                    } else if (mCurrentPoint.equals("_Y_N_Y")) {
                        networkFailedFrUI();
                    }
                }
            }
        });
    }

    // - UIs for every Yes/No question

    /**
     * Are you in France ? UI.
     */
    private void areYouInFranceUI() {
        // The intro depends on the problem type (no network or emergency only)
        String txt;
        if (mProblemId.equals("TEL_" + DgmConstants.TelephonyProblem.NO_NETWORK_AUTO) ||
                mProblemId.equals("TEL_" + DgmConstants.TelephonyProblem.NO_NETWORK_MANUAL)) {
            // The question text is inserted into an intro that differs between no-network and
            // emergency-only problems.
            txt = getString(R.string.no_telephony_question_0_intro_1, getString(R.string.no_telephony_question_0));
            // Message
            mAq.id(R.id.generic_resolution1_textview).text(txt);
        } else {
            txt = getString(R.string.no_telephony_question_0_intro_2, getString(R.string.no_telephony_question_0));
            // Message
            mAq.id(R.id.generic_resolution1_textview).text(txt);
        }
        // The No label is reset here because isItEverywhereUI changes it to "no / don't know" and
        // the tree can return to this screen.
        mAq.id(R.id.generic_no_button).text(R.string.orange_no);
    }

    /**
     * Try manual selection UI.
     */
    private void tryManualSelectionUI() {
        mAq.id(R.id.generic_resolution1_textview).text(R.string.no_telephony_resolution0_response_0_no);

        mAq.id(R.id.generic_resolution2_textview).visible(true);
        mAq.id(R.id.generic_resolution2_textview).text(R.string.no_telephony_resolution1_response_0_no);
        mAq.id(R.id.generic_resolution_button).visible(true);
        mAq.id(R.id.generic_resolution_button).text(R.string.no_telephony_button_resolution);
        mAq.id(R.id.generic_resolution2_bis_textview).visible(true);
        String txt = getString(R.string.no_telephony_resolution2_response_0_no, getString(R.string.my_orange_app_name));
        mAq.id(R.id.generic_resolution2_bis_textview).text(txt);

        // Hide Yes/No buttons
        mAq.id(R.id.generic_yesno_layout).visible(false);
        // Display contact after reboot
        mAq.id(R.id.generic_contact_after_reboot_resolution).visible(true);
    }

    /**
     * Try automatic selection UI.
     */
    private void tryAutoSelectionUI() {
        mAq.id(R.id.generic_resolution1_textview).text(R.string.no_telephony_resolution0_response_1_no);

        mAq.id(R.id.generic_resolution2_textview).visible(true);
        mAq.id(R.id.generic_resolution2_textview).text(R.string.no_telephony_resolution1_response_1_no);
        mAq.id(R.id.generic_resolution_button).visible(true);
        mAq.id(R.id.generic_resolution_button).text(R.string.no_telephony_button_resolution);

        // Hide Yes/No buttons
        mAq.id(R.id.generic_yesno_layout).visible(false);
    }

    /**
     * Is it everywhere ? UI.
     */
    private void isItEverywhereUI() {
        mAq.id(R.id.generic_resolution1_textview).text(R.string.no_telephony_question_1);
        mAq.id(R.id.generic_yesno_layout).visible(true);
        // On this question "No" also covers "don't know", and both record "_N".
        mAq.id(R.id.generic_no_button).text(R.string.orange_no_dont_know);
        // The settings button and advice from an earlier screen are hidden so only the question
        // remains.
        mAq.id(R.id.generic_resolution_button).visible(false);
        // Hiding some textviews
        mAq.id(R.id.generic_resolution2_textview).visible(false);
        // Hide contact after reboot
        mAq.id(R.id.generic_contact_after_reboot_resolution).visible(false);
    }

    /**
     * Is it a covered area ? UI.
     */
    private void isItCoveredAreaUI() {
        mAq.id(R.id.generic_resolution1_textview).text(R.string.no_telephony_question_2);
        // The plain No label is restored after the "don't know" variant used by the previous
        // question.
        mAq.id(R.id.generic_no_button).text(R.string.orange_no);
    }

    /**
     * Everywhere ? UI.
     */
    private void everywhereUI() {
        mAq.id(R.id.generic_resolution1_textview).text(R.string.no_telephony_resolution0_response_1_yes);
        // Hide Yes/No buttons
        mAq.id(R.id.generic_yesno_layout).visible(false);
        // Display contact after reboot
        mAq.id(R.id.generic_contact_after_reboot_resolution).visible(true);
    }

    /**
     * Moved in a covered area (FR) ? UI.
     */
    private void moveInCoveredAreaFrUI() {
        mAq.id(R.id.generic_resolution1_textview).text(R.string.no_telephony_resolution0_response_2_no);
        mAq.id(R.id.generic_icm_component).visible(true);

        // Hide Yes/No buttons
        mAq.id(R.id.generic_yesno_layout).visible(false);
    }

    /**
     * Moved in a covered area (Abroad) ? UI.
     */
    private void moveInCoveredAreaAbroadUI() {
        mAq.id(R.id.generic_resolution1_textview).text(R.string.no_telephony_resolution0_response_2_no);
        mAq.id(R.id.generic_resolution4_textview).text(R.string.no_telephony_resolution4_response_2);
        mAq.id(R.id.generic_resolution4_textview).visible(true);

        // Hide Yes/No buttons
        mAq.id(R.id.generic_yesno_layout).visible(false);
    }

    /**
     * Network failed (FR) ? UI.
     */
    private void networkFailedFrUI() {
        mAq.id(R.id.generic_resolution1_textview).text(R.string.no_telephony_resolution0_response_2_yes);
        mAq.id(R.id.generic_icm_component).visible(true);

        // Hide Yes/No buttons
        mAq.id(R.id.generic_yesno_layout).visible(false);
    }

    /**
     * Network failed (Abroad) ? UI.
     */
    private void networkFailedAbroadUI() {
        mAq.id(R.id.generic_resolution1_textview).text(R.string.no_telephony_resolution0_response_2_yes);
        mAq.id(R.id.generic_resolution4_textview).text(R.string.no_telephony_resolution4_response_2);
        mAq.id(R.id.generic_resolution4_textview).visible(true);

        // Hide Yes/No buttons
        mAq.id(R.id.generic_yesno_layout).visible(false);
    }
}
