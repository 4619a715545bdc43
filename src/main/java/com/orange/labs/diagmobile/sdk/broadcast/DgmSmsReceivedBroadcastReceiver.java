/*
 * Passes each incoming SMS broadcast to DgmMessagesController. When the controller returns true,
 * it stops the broadcast so that lower-priority receivers do not get that SMS.
 */
package com.orange.labs.diagmobile.sdk.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.orange.labs.diagmobile.sdk.controller.DgmMessagesController;

public class DgmSmsReceivedBroadcastReceiver extends BroadcastReceiver {

	final static String TAG = "DGM_SDK_" + DgmSmsReceivedBroadcastReceiver.class.getSimpleName();

	/**
	 * Handle broadcast
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		DgmMessagesController controller = DgmMessagesController.getInstance(context);
		if (controller.manageSmsReceivedOnReceive(intent)) {
			// abortBroadcast only has an effect when the broadcast is delivered as an ordered
			// broadcast.
			abortBroadcast();
		}
	}
}
