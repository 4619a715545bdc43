/*
 * Receives connectivity-related broadcasts and only logs each intent's action under its tag. It
 * reads no extras, holds no state and informs no other component.
 */
package com.orange.labs.diagmobile.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.orange.labs.diagmobile.utils.Log;

@SuppressWarnings("unused")
public class ConnectivityBroadcastReceiver extends BroadcastReceiver {

    /**************************************************/
    /*                   VARIABLES                    */
    /**************************************************/

    private static final String TAG = "DGM_ConnectivityBroadcastReceiver";

    /**************************************************/
    /*                    METHODS                     */
    /**************************************************/

    /**
     * Broadcast receiver constructor.
     */
    public ConnectivityBroadcastReceiver() {
        // None.
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // An intent with a null action is logged as "onReceive(...) : null" through string
        // concatenation.
        Log.i(TAG, "onReceive(...) : " + intent.getAction());
    }

}
