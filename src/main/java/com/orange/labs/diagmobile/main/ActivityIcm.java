/*
 * Shows four fixed paragraphs of text, set once from string resources in onCreate, and keeps the
 * action bar's indeterminate progress indicator in step with the model. That indicator is the only
 * part refreshed later, since updateView runs from onResume and from each model notification.
 */
package com.orange.labs.diagmobile.main;

import android.os.Bundle;
import android.view.Window;

import com.orange.labs.diagmobile.R;
import com.orange.labs.diagmobile.utils.Log;
import com.orange.labs.diagmobile.utils.MyAQuery;

import java.util.Observable;

public class ActivityIcm extends ModelObserverActivity {

    /////////////////////////////////////////////////////////////
    //               CONSTANTS
    /////////////////////////////////////////////////////////////

    private static final String TAG = "DGM_ActivityIcm";
    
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
        // Requesting the indeterminate-progress feature before content is set is what lets
        // updateView show or hide the spinner later.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        mAq = new MyAQuery(this);
        setContentView(R.layout.activity_icm);
        
        mAq.id(R.id.icm_text1_textview).text(R.string.icm_text_1);
        mAq.id(R.id.icm_text2_textview).text(R.string.icm_text_2);
        mAq.id(R.id.icm_text3_textview).text(R.string.icm_text_3);
        mAq.id(R.id.icm_text4_textview).text(R.string.icm_text_4);
    }

    @Override
    protected void onResume() {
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
    protected void updateView() {
        Log.i(TAG, "updateView()");
        // Model notifications can arrive off the UI thread, so the indicator change is posted to
        // it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The spinner is visible while the model reports a hidden problem or tests in
                // progress; with no tests running and no hidden problem it is hidden.
                setSupportProgressBarIndeterminateVisibility(mModel.someHiddenProblem() || mModel.areTestsInProgress());
            }
        });
    }
    
}
