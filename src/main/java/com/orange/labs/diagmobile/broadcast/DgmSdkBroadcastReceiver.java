/*
 * Routes broadcasts from the diagnostic SDK to the app by matching the intent action against fixed
 * action strings. Model, problem and progress changes share one Controller callback that receives
 * the action. Data changes and internet-test success each have their own callback. A resolved
 * problem opens the problem screen and then drops external-resolution registration, and a disabled
 * service part is reported to the Controller. Actions not listed are only logged.
 */
package com.orange.labs.diagmobile.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.orange.labs.diagmobile.controller.Controller;
import com.orange.labs.diagmobile.sdk.DgmApi;
import com.orange.labs.diagmobile.utils.DisplayUtil;
import com.orange.labs.diagmobile.utils.Log;

@SuppressWarnings("unused")
public class DgmSdkBroadcastReceiver extends BroadcastReceiver {

    /**************************************************/
    /*                   VARIABLES                    */
    /**************************************************/

    static final String TAG = "DGM_" + DgmSdkBroadcastReceiver.class.getSimpleName();

    /**************************************************/
    /*                    METHODS                     */
    /**************************************************/

    /**
     * Broadcast receiver constructor.
     */
    public DgmSdkBroadcastReceiver() {
        // None.
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.i(TAG, "onReceive(...) : " + action);
        if (action.equals("diagmobile.sdk.intent.action.MODEL_CHANGED")
                || action.equals("diagmobile.sdk.intent.action.PROBLEMS_CHANGED")
                || action.equals("diagmobile.sdk.intent.action.PROGRESS_CHANGED")) {
            // The action is passed through so the one handler can tell the three cases apart.
            Controller.getInstance(context).onSdkModelChanged(action);

        } else if (action.equals("diagmobile.sdk.intent.action.DATA_CHANGED")) {
            Controller.getInstance(context).onSdkDataChanged(action);

        } else if (action.equals("diagmobile.sdk.intent.action.INTERNET_TEST_OK")) {
            Controller.getInstance(context).onInternetTestOk();

        } else if (action.equals("diagmobile.sdk.intent.action.PROBLEM_RESOLVED")) {
            // The problem id comes from the extras bundle under the key problem_id and goes to the
            // activity launcher before unregistering.
            String problemId = intent.getExtras().getString("problem_id");
            DisplayUtil.startProblemActivity(context, problemId);
            DgmApi.getDgmApi(context).unregisterForExternalResolution();

        } else if (action.equals("diagmobile.sdk.intent.action.SERVICE_PART_DISABLED")) {
            Controller.getInstance(context).onServicePartDisabled();
        }
    }

}
