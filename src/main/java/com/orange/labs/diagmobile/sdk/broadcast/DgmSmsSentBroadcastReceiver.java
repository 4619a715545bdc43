/*
 * Passes each SMS-sent broadcast, together with the result code its sender attached, to
 * DgmMessagesController, which decides how to handle the outcome.
 */
package com.orange.labs.diagmobile.sdk.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.orange.labs.diagmobile.sdk.controller.DgmMessagesController;

public class DgmSmsSentBroadcastReceiver extends BroadcastReceiver {

	final static String TAG = "DGM_SDK_" + DgmSmsSentBroadcastReceiver.class.getSimpleName();

	/**
	 * Handle broadcast
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		DgmMessagesController controller = DgmMessagesController.getInstance(context);
		// getResultCode reads the result code carried by this broadcast and passes it on
		// unchanged.
		controller.manageSmsSentOnReceive(intent, getResultCode());
	}
}
