/*
 * Shows an opt-in screen for the improvement program, with a message naming the app and a checkbox
 * bound to the UtilsComScore activation flag. The checkbox starts from the stored flag, and each
 * tap writes the new state back and logs it. updateView, run from onResume and on model
 * notifications, only toggles the progress indicator from the model.
 */
package com.orange.labs.diagmobile.main;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.orange.labs.diagmobile.R;
import com.orange.labs.diagmobile.utils.Log;
import com.orange.labs.diagmobile.utils.MyAQuery;
import com.orange.labs.diagmobile.utils.UtilsComScore;

import java.util.Observable;

public class ActivityImprovementProgram extends ModelObserverActivity {

    /////////////////////////////////////////////////////////////
    //               CONSTANTS
    /////////////////////////////////////////////////////////////

    private static final String TAG = "DGM_ActivityImprovementProgram";

    /////////////////////////////////////////////////////////////
    //               ATTRIBUTS
    /////////////////////////////////////////////////////////////

    MyAQuery mAq;

    /////////////////////////////////////////////////////////////
    //               METHODS
    /////////////////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate(...)");
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_improvement_program);
        
        mAq = new MyAQuery(this);

        // The app name string is inserted into the improvement_text format string.
        mAq.id(R.id.improvement_message_textview).text(getString(R.string.improvement_text, getString(R.string.app_name)));
        // The string names onCheckboxClick as the click handler, so that method must keep this
        // name and its public View signature. The initial checked state is read from the stored
        // activation flag.
        mAq.id(R.id.checkboxActivate).clicked(this, "onCheckboxClick").checked(UtilsComScore.getInstance(this).getActivation());
    }

    @Override
    protected void onResume() {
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
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setSupportProgressBarIndeterminateVisibility(mModel.someHiddenProblem() || mModel.areTestsInProgress());
            }
        });
    }

    /**
     * OnClick listener on Checkbox button
     */
    public void onCheckboxClick(View view) {
        Log.i(TAG, "onCheckboxClick()");
        // The checkbox has already toggled when the click arrives, so isChecked gives the new
        // state. Switching on stores the flag before logging; switching off logs before clearing
        // it.
        if (mAq.id(view).isChecked()) {
            UtilsComScore.getInstance(this).setActivation(true);
            mStatLogUtil.logClickSetupImprovementProgramOn();
        } else {
            mStatLogUtil.logClickSetupImprovementProgramOff();
            UtilsComScore.getInstance(this).setActivation(false);
        }
    }

}
