/*
 * Walks the user through a yes/no troubleshooting tree for a missing SIM card, storing the path as
 * a string of "_Y"/"_N" pairs in mCurrentPoint. Each answer appends a pair, back removes one, and
 * genericQuestionAnswerUI picks question or answer string resources named after the path. onResume
 * and observer updates first recompute the start point, then redraw. The start point comes from a
 * static cross-check result or from a step saved before a reboot. At that reboot step, one extra
 * pair records whether the SIM is still absent.
 */
package com.orange.labs.diagmobile.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.orange.labs.diagmobile.R;
import com.orange.labs.diagmobile.broadcast.BootCompletedReceiver;
import com.orange.labs.diagmobile.model.Constants;
import com.orange.labs.diagmobile.sdk.DgmApi;
import com.orange.labs.diagmobile.sdk.model.DgmConstants;
import com.orange.labs.diagmobile.utils.DisplayUtil;
import com.orange.labs.diagmobile.utils.Log;
import com.orange.labs.diagmobile.utils.MyAQuery;

import java.util.Observable;

public class ActivityNoSim extends ResolutionActivity implements
        View.OnClickListener {

    private static final String TAG = "DGM_ActivityNoSim";

    MyAQuery mAq;

    /**
     * Path from the root question, which is the empty string; for example, yes then no gives
     * "_Y_N".
     */
    private String mCurrentPoint = "";
    /**
     * Point where the back button stops walking up the tree; it stays "" unless the flow was
     * resumed from a saved or static step.
     */
    private String mStartPoint = "";

    // Static: last point of a successful cross-check, kept across activity instances
    private static String mLastCrossCheckDiag = null;

    @Override
    public String getProblemDevCode() {
        // Only five end points add a sub code (for example "_Y_Y_N_Y" adds "_TC2"); any other
        // point leaves the parent code unchanged.
        return super.getProblemDevCode() + getSpecificCrossCheckSubCode();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Log.i(TAG, "onCreate(...)");

        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        mAq = new MyAQuery(this);
        this.setContentView(R.layout.activity_no_sim);
        this.setTitle(getString(R.string.problem_activity_title_TEL_NO_SIM));

        mProblemId = "TEL_" + DgmConstants.TelephonyProblem.NO_SIM;

        mAq.id(R.id.no_sim_no_button).getView().setOnClickListener(this);
        mAq.id(R.id.no_sim_yes_button).getView().setOnClickListener(this);

        mAq.id(R.id.no_sim_home_button).getView().setOnClickListener(this);

        // Launch TLM menu
        View tlmView = mAq.id(R.id.no_sim_tlm_component).getView();
        MyAQuery aq = new MyAQuery(tlmView);

        // Set link-specific title
        int tlmTitleStringId = getResources().getIdentifier("tlm_link_title_INSERT_SIM_CARD",
                "string", getPackageName());
        if (tlmTitleStringId > 0) {
            aq.id(R.id.tlm_link_title).text(tlmTitleStringId);
        }

        // Acts only on the two "insert SIM" leaves; a click at any other point does nothing.
        tlmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCurrentPoint.equals("_Y_Y")) {
                    launchTlmActivity(v,
                            Constants.TlmItem.INSERT_SIM_CARD);
                }
                if (mCurrentPoint.equals("_Y_N_Y")) {
                    launchTlmActivity(v,
                            Constants.TlmItem.INSERT_SIM_CARD,
                            false);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "onResume() : mStartPoint = " + mStartPoint + ", mCurrentPoint = " + mCurrentPoint);
        super.onResume();
        // Paired with the unregister call in onPause, so the registration lasts only while the
        // activity is in the foreground.
        DgmApi.getDgmApi(this).registerForTelephonyTest();

        // Must run before updateView so that a resume after a reboot or with a stored cross-check
        // result lands on that point instead of the root.
        updateStartAndCurrentPoints();

        displayBackButtonInActionBar();
        updateView();

    }

    @Override
    protected void onPause() {
        Log.i(TAG, "onPause()");
        super.onPause();
        DgmApi.getDgmApi(this).unregisterForTelephonyTest();
    }

    @Override
    public void update(Observable observable, Object data) {
        Log.i(TAG, "update(...)");
        // Recomputes the start point on model changes; once the reboot flag and preference have
        // been consumed, this leaves the points unchanged.
        updateStartAndCurrentPoints();
        updateView();
    }

    @Override
    public void onClick(View view) {

        Log.i(TAG, "onClick(...)");

        // Buttons stay disabled until updateView re-enables them on the UI thread, so a quick
        // second tap cannot append another pair before the redraw.
        mAq.id(R.id.no_sim_no_button).enabled(false);
        mAq.id(R.id.no_sim_yes_button).enabled(false);

        if (view.equals(mAq.id(R.id.no_sim_home_button).getView())) {
            // At a successful end, the point is stored statically so the next instance of this
            // activity opens directly on it.
            if (isCrossCheckDiagnosisOk()) {
                // Mettre mCurrentPoint dans la variable statique
                mLastCrossCheckDiag = mCurrentPoint;
            }
            returnToHome(view);
        }
        else {
            boolean pressedButtonIsLeaf = false;

            if (view.equals(mAq.id(R.id.no_sim_no_button).getView())) {
                mCurrentPoint += "_N";
            } else if (view
                    .equals(mAq.id(R.id.no_sim_yes_button).getView())) {
                mCurrentPoint += "_Y";
            }

            // These leaves ask the user to insert the SIM; saving the step lets
            // updateStartAndCurrentPoints resume the cross-check after a reboot.
            if (mCurrentPoint.equals("_Y_Y") || mCurrentPoint.equals("_Y_N_Y")) {
                // Leaf: remember the step for the next boot
                pressedButtonIsLeaf = true;
                BootCompletedReceiver.setNoSimCrossCheckStepSharedPref(this, mCurrentPoint);
            }

            // Contact-support end; clearing the saved step stops a later boot from resuming the
            // flow.
            if (mCurrentPoint.equals("_Y_N_N")) {
                // Leaf
                pressedButtonIsLeaf = true;
                BootCompletedReceiver.clearNoSimCrossCheckStepSharedPref(this);
            }

            // Other ends are recognised by the home button being shown for the new path, for
            // example "_Y_Y_N_N".
            if (!pressedButtonIsLeaf && isHomeButtonVisible()) { // Leaf
                pressedButtonIsLeaf = true;
            }

            mStatLogUtil.logProblemResolutionPath(mCurrentPoint, getProblemDevCode(), pressedButtonIsLeaf);

            animateView();
        }
    }

    @Override
    public void onBackPressed() {

        Log.i(TAG, "onBackPressed()");

        // Dropping the last two characters turns "_Y_N_Y" into "_Y_N". When the start point is
        // "_Y_Y_Y", back from "_Y_Y_Y_N" returns to it, and the next back leaves the activity.
        if (mCurrentPoint.equals(mStartPoint)) {
            super.onBackPressed();
        } else {
            mCurrentPoint = mCurrentPoint.substring(0, mCurrentPoint
                    .length() - 2);
            animateView();
        }
    }

    private void animateView() {
        // The method is passed by name as a string, so renaming updateViewWithScrollToTop requires
        // changing this literal too. A false result falls back to a direct call.
        if (!DisplayUtil.animateNewDisplayMethod(ActivityNoSim.class, this, "updateViewWithScrollToTop")) {
            updateViewWithScrollToTop();
        }

    }

    private void updateStartAndCurrentPoints() {

        // A static cross-check result takes precedence over any reboot step.
        if (mLastCrossCheckDiag != null) {
            mStartPoint = mLastCrossCheckDiag;
            mCurrentPoint = mStartPoint;
        } else {
            // The reboot flag is cleared only when a saved step is found. With an empty
            // preference, the flag stays set and the points are left as they were.
            if (mController.getRecentRebootCompletedAfterNoSimCrossCheck()) {

                String noSimCrossCheckStep = BootCompletedReceiver.getNoSimCrossCheckStepSharedPref(this);

                if (!TextUtils.isEmpty(noSimCrossCheckStep)) {
                    // Reset signal after read (signal is processed)
                    mController.setRecentRebootCompletedAfterNoSimCrossCheck(false);
                    // Clear shared pref after read
                    BootCompletedReceiver.clearNoSimCrossCheckStepSharedPref(this);

                    // For example, a saved "_Y_Y" becomes "_Y_Y_Y" if the SIM is still absent and
                    // "_Y_Y_N" if it is present.
                    if (noSimCrossCheckStep.equals("_Y_Y")
                        || noSimCrossCheckStep.equals("_Y_N_Y")) {
                        if (mDgmModel.mobileStateVO.isSimAbsent()) {
                            // Sim still absent
                            mStartPoint = noSimCrossCheckStep + "_Y";
                        }
                        else {
                            // Sim present
                            mStartPoint = noSimCrossCheckStep + "_N";
                        }
                        mCurrentPoint = mStartPoint;
                    }
                    else {
                        // Any other saved value is only logged; the flag and preference are
                        // already cleared and the points keep their previous values.
                        Log.e(TAG, "unexpected value of noSimCrossCheckStep : " + noSimCrossCheckStep);
                    }
                }
            }
        }

        Log.i(TAG, "updateStartAndCurrentPoints() : mStartPoint = " + mStartPoint + ", mCurrentPoint = " + mCurrentPoint);
    }

    @Override
    public void updateView() {

        Log.i(TAG, "updateView() : mStartPoint = " + mStartPoint + ", mCurrentPoint = " + mCurrentPoint);

        // Widget changes are posted to the UI thread, so this method can be called from update()
        // as well as from lifecycle methods.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                setSupportProgressBarIndeterminateVisibility(mModel.someHiddenProblem() || mModel.areTestsInProgress());

                // The cross-check title and the path log apply only when the start point came from
                // a reboot step. A start restored from the static result equals
                // mLastCrossCheckDiag and is skipped.
                if (!mStartPoint.equals("") && !mStartPoint.equals(mLastCrossCheckDiag)) {
                    mStatLogUtil.logProblemResolutionPath(mCurrentPoint, getProblemDevCode());
                    setTitle(R.string.no_sim_cross_check_title);
                }

                genericQuestionAnswerUI();

                mAq.id(R.id.no_sim_no_button).enabled(true);
                mAq.id(R.id.no_sim_yes_button).enabled(true);
            }
        });
    }

    private void genericQuestionAnswerUI() {

        // The key is "no_sim_question" plus the path, for example "no_sim_question_Y_N". If no
        // such string exists, the path is treated as an end and its answer strings are shown
        // instead.
        int qId = getResources().getIdentifier(
                "no_sim_question" + mCurrentPoint, "string",
                getPackageName());

        if (qId > 0) {
            // Question UI
            mAq.id(R.id.no_sim_question_textview).visible(true);
            mAq.id(R.id.no_sim_question_textview).text(qId);

            mAq.id(R.id.no_sim_question_textview2).visible(false);

            mAq.id(R.id.no_sim_yes_button).visible(true);
            mAq.id(R.id.no_sim_no_button).visible(true);

            mAq.id(R.id.contact_layout).visible(false);
            mAq.id(R.id.guarantee_and_contact_no_reboot_layout).visible(false);

        } else {

            // Answer UI
            int aId1 = getResources()
                    .getIdentifier("no_sim_answer" + mCurrentPoint,
                            "string", getPackageName());
            int aId2 = getResources()
                    .getIdentifier("no_sim_answer2" + mCurrentPoint,
                            "string", getPackageName());
            mAq.id(R.id.no_sim_question_textview).visible(aId1 > 0);
            if (aId1 > 0) {
                mAq.id(R.id.no_sim_question_textview).text(aId1);
            }

            mAq.id(R.id.no_sim_question_textview2).visible(
                    aId2 > 0);
            if (aId2 > 0) {
                // The second answer string is formatted with the application name as its argument.
                String text = getString(aId2,
                        getString(R.string.app_name));
                mAq.id(R.id.no_sim_question_textview2)
                        .text(text);
            }

            mAq.id(R.id.no_sim_yes_button).visible(false);
            mAq.id(R.id.no_sim_no_button).visible(false);

            mAq.id(R.id.contact_layout)
                    .visible(isContactLayoutVisible());
            mAq.id(R.id.guarantee_and_contact_no_reboot_layout).visible(isGuaranteeAndContactNoRebootLayoutVisible());
        }

        mAq.id(R.id.no_sim_tlm_component).visible(
                isTlmComponentVisible());

        mAq.id(R.id.no_sim_home_button).visible(
                isHomeButtonVisible());
    }

    /**
     * Warranty and contact block shown at two successful cross-check ends.
     */
    private boolean isGuaranteeAndContactNoRebootLayoutVisible() {
        return mCurrentPoint.equals("_Y_Y_Y_Y")
            || mCurrentPoint.equals("_Y_N_Y_Y_Y_Y");
    }

    /**
     * Contact block shown only at the contact-support end "_Y_N_N".
     */
    private boolean isContactLayoutVisible() {
        return mCurrentPoint.equals("_Y_N_N");
    }

    /**
     * The link is shown only at the two "insert SIM" leaves and only when mDgmModel.isRomOrange()
     * is true.
     */
    private boolean isTlmComponentVisible() {
        boolean isVisible = false;
        if (mCurrentPoint.equals("_Y_Y")) {
            isVisible = mDgmModel.isRomOrange();
        }
        else if (mCurrentPoint.equals("_Y_N_Y")) {
            isVisible = mDgmModel.isRomOrange();
        }
        return isVisible;
    }

    /**
     * Shown at the four failure ends listed here and at every successful cross-check end.
     */
    private boolean isHomeButtonVisible() {
        return mCurrentPoint.equals("_Y_Y_Y_N")
            || mCurrentPoint.equals("_Y_Y_N_N")
            || mCurrentPoint.equals("_Y_N_Y_N")
            || mCurrentPoint.equals("_Y_N_Y_Y_N")
            || isCrossCheckDiagnosisOk();
    }

    /**
     * These four points are the successful ends saved into mLastCrossCheckDiag by onClick.
     */
    private boolean isCrossCheckDiagnosisOk() {
        // End of cross-check, diagnosis OK
        return mCurrentPoint.equals("_Y_Y_Y_Y")
            || mCurrentPoint.equals("_Y_Y_N_Y")
            || mCurrentPoint.equals("_Y_N_Y_Y_Y_Y")
            || mCurrentPoint.equals("_Y_N_Y_Y_Y_N");
    }

    /**
     * Sub codes _TC0 to _TC4 map one to one onto the contact end and the four successful
     * cross-check ends.
     */
    private String getSpecificCrossCheckSubCode() {

        String specificCrossCheckSubCode = "";

        if (mCurrentPoint.equals("_Y_N_N")) {
            specificCrossCheckSubCode = "_TC0";
        }
        else if (mCurrentPoint.equals("_Y_Y_Y_Y")) {
            specificCrossCheckSubCode = "_TC1";
        }
        else if (mCurrentPoint.equals("_Y_Y_N_Y")) {
            specificCrossCheckSubCode = "_TC2";
        }
        else if (mCurrentPoint.equals("_Y_N_Y_Y_Y_Y")) {
            specificCrossCheckSubCode = "_TC3";
        }
        else if (mCurrentPoint.equals("_Y_N_Y_Y_Y_N")) {
            specificCrossCheckSubCode = "_TC4";
        }

        return specificCrossCheckSubCode;
    }
}
