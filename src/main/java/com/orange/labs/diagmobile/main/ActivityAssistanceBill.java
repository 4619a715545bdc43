/*
 * Displays fixed bill help text: onCreate loads the generic resolution layout, sets the title and
 * fills two of its text slots, which never change afterwards. updateView, reached on resume and on
 * model notifications, only toggles the action-bar spinner while tests run or the model reports a
 * hidden problem. It posts to the UI thread because observers are notified on the caller's thread.
 */
package com.orange.labs.diagmobile.main;

import android.os.Bundle;
import android.view.Window;

import com.orange.labs.diagmobile.R;
import com.orange.labs.diagmobile.utils.Log;
import com.orange.labs.diagmobile.utils.MyAQuery;

import java.util.Observable;

public class ActivityAssistanceBill extends ModelObserverActivity {

    // Log
    private static final String TAG = "DGM_ActivityAssistanceBill";

    // Ui
    MyAQuery mAq;

    /*****************************************************************
     * Lifecycle
     ****************************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate(...)");
        // Must run before setContentView below, since window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        mAq = new MyAQuery(this);
        setContentView(R.layout.activity_generic_resolution);
        setTitle(R.string.bill_title);
        mAq.id(R.id.generic_resolution1_textview).text(R.string.bill_main_text);
        mAq.id(R.id.generic_resolution1_textview).visible(true);
        mAq.id(R.id.generic_resolution3_textview).text(R.string.bill_info_text);
        mAq.id(R.id.generic_resolution3_textview).visible(true);
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "onResume()");
        super.onResume();
        displayBackButtonInActionBar();
        // Update
        updateView();
    }

    @Override
    public void update(Observable observable, Object data) {
        updateView();
    }

    @Override
    protected void updateView() {
        Log.i(TAG, "updateView()");
        runOnUiThread(new Runnable(){
            @Override
            public void run() {
                setSupportProgressBarIndeterminateVisibility(mModel.someHiddenProblem() || mModel.areTestsInProgress());
            }
        });
    }

}
