/*
 * Reacts to each broadcast it is registered for in the same way: it logs the action and tells
 * DgmController that data changed. It does not read the intent's extras.
 */
package com.orange.labs.diagmobile.sdk.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.orange.labs.diagmobile.sdk.controller.DgmController;
import com.orange.labs.diagmobile.sdk.utils.DgmLog;

public class DgmNetworkBroadcastReceiver extends BroadcastReceiver {

	final static String TAG = "DGM_SDK_" + DgmNetworkBroadcastReceiver.class.getSimpleName();

	/**
	 * Handle broadcast
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// Only the action is used, for the log, so every registered action leads to the same
		// refresh.
		DgmLog.i(TAG, "onReceive(...) : " + intent.getAction());

		DgmController controller = DgmController.getInstance(context);
		controller.onDataChanged();
	}
}
