/*
 * Walks the user through a yes/no troubleshooting tree for an internet problem and records the
 * answers given so far as a string of two-character steps in mCurrentPoint. onCreate reads the
 * problem id and sets the title. onResume and onPause register and unregister for internet test
 * updates. Observer updates, yes/no clicks, step buttons and back presses all end in a redraw
 * through updateView, either directly or via animateView. updateView shows the solved layout when
 * the model reports the problem resolved, and otherwise the widgets for the current path.
 */
package com.orange.labs.diagmobile.main;

import android.content.Context;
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

public class ActivityNoInternetFrance extends ResolutionActivity implements View.OnClickListener {

    private static final String TAG = "DGM_ActivityNoInternetFrance";

    /**
     * View lookup helper used to find widgets by id and set their visibility, text, enabled state
     * and click targets.
     */
    MyAQuery mAq;

    // Path taken through the resolution steps, e.g. "_Y_A_N"
    private String mCurrentPoint = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate(...)");
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this call
        // must stay above it.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        mAq = new MyAQuery(this);
        setContentView(R.layout.activity_no_internet_france);

        final Bundle bundle = getIntent().getExtras();
        if (bundle != null) {

            // Without extras or with an empty problem id, no yes/no listeners are attached and the
            // default title is kept.
            mProblemId = bundle.getString("problem_id");
            if (!TextUtils.isEmpty(mProblemId)) {

                mAq.id(R.id.no_internet_france_no_button).getView().setOnClickListener(this);
                mAq.id(R.id.no_internet_france_yes_button).getView().setOnClickListener(this);

                // getIdentifier returns 0 when no resource matches, so the activity-specific title
                // is tried first and the generic one second. For the id "INTERNET_X" it looks up
                // "problem_activity_title_INTERNET_X" and then "problem_title_INTERNET_X".
                int title_res_id = getResources().getIdentifier("problem_activity_title_" + mProblemId,
                        "string",
                        getPackageName());
                if (title_res_id <= 0) {
                    title_res_id = getResources().getIdentifier("problem_title_" + mProblemId,
                            "string",
                            getPackageName());
                }
                if (title_res_id > 0) {
                    setTitle(title_res_id);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "onResume()");
        super.onResume();

        // Registration is balanced by the unregister call in onPause, so it is only active while
        // this screen is in the foreground.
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

    /**
     * Observer callback; updateView posts its work to the UI thread, so this may be called from
     * any thread.
     */
    @Override
    public void update(Observable observable, Object data) {
        Log.i(TAG, "update(...)");
        updateView();
    }

    /**
     * Bound by name to button 2 on the "_Y" screen for I13 and I14, turning "_Y" into "_Y_A". It
     * is logged without a leaf flag because "_Y_A" asks a further yes/no question.
     */
    public void onCheckApnClick(View view){
        mCurrentPoint+="_A";
        mStatLogUtil.logProblemResolutionPath(mCurrentPoint, getProblemDevCode());
        animateView();
    }

    /**
     * Bound to button 1 on the "_Y" screen for I11 and I14; it leaves the path unchanged and logs
     * a semi-automatic resolution only when the settings screen could be opened.
     */
    public void openDataSettings(View view) {
        if (SettingsDisplayUtil.openDataDisableSettings(view.getContext(), mProblemId)){
            mStatLogUtil.logSemiAutomaticResolution(getProblemDevCode());
        }
    }

    /**
     * Bound to button 1 on the "_Y_A" and "_Y_A_N" screens; logging follows the same rule as
     * openDataSettings.
     */
    public void openApnSettings(View view){
        if (SettingsDisplayUtil.openApnSettings(view.getContext(), mProblemId)){
            mStatLogUtil.logSemiAutomaticResolution(getProblemDevCode());
        }
    }

    @Override
    public void onClick(View view) {
        Log.i(TAG, "onClick(...)");
        // Both answer buttons are disabled until updateView re-enables them at its end, so a quick
        // second tap cannot append a second step before the screen is redrawn.
        view.setEnabled(false);
        mAq.id(R.id.no_internet_france_no_button).enabled(false);
        mAq.id(R.id.no_internet_france_yes_button).enabled(false);
        if (view.equals(mAq.id(R.id.no_internet_france_no_button).getView())) {
            mCurrentPoint+="_N";
        }
        else if (view.equals(mAq.id(R.id.no_internet_france_yes_button).getView())) {
            mCurrentPoint+="_Y";
        }
        // A leaf is a path after which no further question is asked. "_Y" counts as a leaf except
        // for I13 and I14, whose "_Y" screen offers the APN button that leads on to "_Y_A". For
        // example, I11 answering yes gives leaf=true, while I14 answering yes gives leaf=false.
        boolean leaf = false;
        if(mCurrentPoint.equals("_N") ||
                mCurrentPoint.equals("_Y_A_N") ||
                mCurrentPoint.equals("_Y_A_Y")){
            leaf = true;
        }else if(mCurrentPoint.equals("_Y")){
            if(!mProblemId.equals("INTERNET_" + DgmConstants.InternetProblem.I13) &&
                    !mProblemId.equals("INTERNET_" + DgmConstants.InternetProblem.I14) ){
                leaf = true;
            }
        }
        mStatLogUtil.logProblemResolutionPath(mCurrentPoint, getProblemDevCode(), leaf);
        animateView();
    }


    @Override
    public void onBackPressed() {
        Log.i(TAG, "onBackPressed()");
        // With no steps taken, back behaves normally. Otherwise the last two-character step is
        // removed, for example "_Y_A_N" becomes "_Y_A", and the previous screen is redrawn.
        if(TextUtils.isEmpty(mCurrentPoint)){
            super.onBackPressed();
        }
        else{
            mCurrentPoint = mCurrentPoint.substring(0, mCurrentPoint.length() - 2);
            animateView();
        }
    }


    /**
     * DisplayUtil is given the method name to run for the animated redraw; when it returns false,
     * the redraw is called directly so the screen still changes.
     */
    private void animateView() {
        if(!DisplayUtil.animateNewDisplayMethod(ActivityNoInternetFrance.class, this, "updateViewWithScrollToTop")){
            updateViewWithScrollToTop();
        }
    }

    @Override
    public void updateView() {
        Log.i(TAG, "updateView() : mCurrentPoint = " + mCurrentPoint);
        // Widget changes must happen on the UI thread, and update() can arrive from an observer
        // thread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The progress spinner stays visible while a hidden problem exists or tests are
                // still running.
                setSupportProgressBarIndeterminateVisibility(mModel.someHiddenProblem() || mModel.areTestsInProgress());
                // The solved event is logged on every redraw while the model reports the problem
                // resolved.
                final boolean problemResolved = mModel.isProblemResolved(mProblemId);
                if (problemResolved) {
                    mStatLogUtil.logProblemSolved(getProblemDevCode());
                }

                mAq.id(R.id.no_internet_france_problem_solved_layout).visible(problemResolved);
                mAq.id(R.id.no_internet_france_problem_not_solved_layout).visible(!problemResolved);
                final Context context = mAq.id(R.id.no_internet_france_medium1_textview).getContext();
                if (problemResolved) {
                    // Clearing the path means a later unresolved state starts again at the root
                    // question, and back then leaves the activity.
                    mCurrentPoint = "";
                }
                else{
                    // Every optional widget is hidden first, and each branch below shows only what
                    // its step needs, so nothing from the previous step remains visible.
                    mAq.id(R.id.no_internet_france_medium1_textview).visible(false);
                    mAq.id(R.id.no_internet_france_medium2_textview).visible(false);
                    mAq.id(R.id.no_internet_france_medium3_textview).visible(false);
                    mAq.id(R.id.no_internet_france_large1_textview).visible(false);
                    mAq.id(R.id.no_internet_france_large2_textview).visible(false);
                    mAq.id(R.id.no_internet_france_yesno_layout).visible(false);
                    mAq.id(R.id.no_internet_france_1_button).visible(false);
                    mAq.id(R.id.no_internet_france_2_button).visible(false);
                    mAq.id(R.id.no_internet_france_3_button).visible(false);
                    mAq.id(R.id.no_internet_france_icm_component).visible(false);
                    mAq.id(R.id.no_internet_france_contact_after_reboot_resolution).visible(false);
                    // Root screen: the intro text depends on whether the problem is
                    // POOR_DATA_CONNECTION, followed by the question and the yes/no buttons.
                    if(TextUtils.isEmpty(mCurrentPoint)){
                        mAq.id(R.id.no_internet_france_medium1_textview).visible(true);
                        if (mProblemId.equals("INTERNET_" + DgmConstants.InternetProblem.POOR_DATA_CONNECTION)) {
                            mAq.id(R.id.no_internet_france_medium1_textview).text(R.string.no_internet_france_base_v1);
                        } else {
                            mAq.id(R.id.no_internet_france_medium1_textview).text(R.string.no_internet_france_base_v2);
                        }
                        mAq.id(R.id.no_internet_france_large2_textview).visible(true);
                        mAq.id(R.id.no_internet_france_large2_textview).text(R.string.no_internet_france_question);
                        mAq.id(R.id.no_internet_france_yesno_layout).visible(true);
                    }
                    else{
                        if(mCurrentPoint.equals("_Y")){
                            // After "yes", a header text is shown only for I11, I13 and I14.
                            if(mProblemId.equals("INTERNET_" + DgmConstants.InternetProblem.I11) || mProblemId.equals("INTERNET_" + DgmConstants.InternetProblem.I13) || mProblemId.equals("INTERNET_" + DgmConstants.InternetProblem.I14)){
                                mAq.id(R.id.no_internet_france_large1_textview).visible(true);
                                mAq.id(R.id.no_internet_france_large1_textview).text(R.string.no_internet_france_answer_Y_base);
                            }
                            // counter numbers the steps that are shown. For I14 the data step is
                            // 1, the APN step is 2 and the reboot step is 3. For I11 it is data 1
                            // and reboot 2. For I13 it is APN 1 and reboot 2.
                            int counter = 1;
                            if(mProblemId.equals("INTERNET_" + DgmConstants.InternetProblem.I11) || mProblemId.equals("INTERNET_" + DgmConstants.InternetProblem.I14)){
                                mAq.id(R.id.no_internet_france_medium1_textview).visible(true);
                                mAq.id(R.id.no_internet_france_medium1_textview).text(R.string.no_internet_france_answer1_Y, counter++);
                                mAq.id(R.id.no_internet_france_1_button).visible(true);
                                mAq.id(R.id.no_internet_france_1_button).text(R.string.no_internet_france_button1_Y);
                                mAq.id(R.id.no_internet_france_1_button).clicked(context, "openDataSettings");
                            }
                            if(mProblemId.equals("INTERNET_" + DgmConstants.InternetProblem.I13) || mProblemId.equals("INTERNET_" + DgmConstants.InternetProblem.I14)){
                                mAq.id(R.id.no_internet_france_medium2_textview).visible(true);
                                mAq.id(R.id.no_internet_france_medium2_textview).text(R.string.no_internet_france_answer2_Y, counter++);
                                mAq.id(R.id.no_internet_france_2_button).visible(true);
                                mAq.id(R.id.no_internet_france_2_button).text(R.string.no_internet_france_button2_Y);
                                mAq.id(R.id.no_internet_france_2_button).clicked(context, "onCheckApnClick");
                            }
                            // The reboot/contact block appears for every problem on "_Y".
                            // POOR_DATA_CONNECTION and I10 use a text without a step number,
                            // because no numbered step comes before it.
                            mAq.id(R.id.no_internet_france_contact_after_reboot_resolution).visible(true);
                            if (mProblemId.equals("INTERNET_" + DgmConstants.InternetProblem.POOR_DATA_CONNECTION)
                                    || mProblemId.equals("INTERNET_" + DgmConstants.InternetProblem.I10)) {
                                mAq.id(R.id.no_internet_france_reboot_textview).text(R.string.no_internet_france_reboot1_Y);
                            }
                            else{
                                mAq.id(R.id.no_internet_france_reboot_textview).text(R.string.no_internet_france_reboot2_Y, counter++);
                            }
                        }
                        else if(mCurrentPoint.equals("_Y_A")){
                            mAq.id(R.id.no_internet_france_large1_textview).visible(true);
                            mAq.id(R.id.no_internet_france_large1_textview).text(R.string.no_internet_france_answer_Y_A_base);
                            mAq.id(R.id.no_internet_france_medium1_textview).visible(true);
                            mAq.id(R.id.no_internet_france_medium1_textview).text(R.string.no_internet_france_answer1_Y_A);
                            mAq.id(R.id.no_internet_france_1_button).visible(true);
                            mAq.id(R.id.no_internet_france_1_button).text(R.string.no_internet_france_button1_Y_A);
                            mAq.id(R.id.no_internet_france_1_button).clicked(context,"openApnSettings");
                            mAq.id(R.id.no_internet_france_medium2_textview).visible(true);
                            mAq.id(R.id.no_internet_france_medium2_textview).text(R.string.no_internet_france_question_Y_A);
                            mAq.id(R.id.no_internet_france_yesno_layout).visible(true);
                        }
                        else if(mCurrentPoint.equals("_Y_A_Y")){
                            mAq.id(R.id.no_internet_france_contact_after_reboot_resolution).visible(true);
                            mAq.id(R.id.no_internet_france_reboot_textview).text(R.string.no_internet_france_reboot_Y_A_Y);
                        }
                        else if(mCurrentPoint.equals("_Y_A_N")){
                            mAq.id(R.id.no_internet_france_large1_textview).visible(true);
                            mAq.id(R.id.no_internet_france_large1_textview).text(R.string.no_internet_france_answer_Y_A_N_base);
                            mAq.id(R.id.no_internet_france_medium1_textview).visible(true);
                            mAq.id(R.id.no_internet_france_medium1_textview).text(R.string.no_internet_france_answer1_Y_A_N);
                            mAq.id(R.id.no_internet_france_1_button).visible(true);
                            mAq.id(R.id.no_internet_france_1_button).text(R.string.no_internet_france_button1_Y_A_N);
                            mAq.id(R.id.no_internet_france_1_button).clicked(context, "openApnSettings");
                        }
                        else if(mCurrentPoint.equals("_N")){
                            mAq.id(R.id.no_internet_france_medium1_textview).visible(true);
                            mAq.id(R.id.no_internet_france_medium1_textview).text(R.string.no_internet_france_answer_N);
                            mAq.id(R.id.no_internet_france_icm_component).visible(true);
                        }
                    }
                }
                // Re-enables the answer buttons disabled in onClick once the new step has been
                // drawn.
                mAq.id(R.id.no_internet_france_no_button).enabled(true);
                mAq.id(R.id.no_internet_france_yes_button).enabled(true);
            }
        });
    }

}
