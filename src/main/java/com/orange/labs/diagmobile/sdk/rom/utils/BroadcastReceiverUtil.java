package com.orange.labs.diagmobile.sdk.rom.utils;

import android.content.Context;
import android.content.Intent;

/**
 * Sends broadcast events to other application components
 */
public class BroadcastReceiverUtil {
	static final String TAG = "DGM_SDK_" + BroadcastReceiverUtil.class.getSimpleName();
	
	/**
	 * Broadcast action: informs of an error in a ROM API
	 */
	private static final String ACTION_ROM_API_ERROR = "diagmobile.sdk.intent.action.ROM_API_ERROR";

	/**
	 * Sends an error event.
	 * The name of the API is taken from the calling method.
	 * @param context
	 * @param message error message
	 */
	public static void onRomApiError(Context context, String message) {
		// The name is read from a fixed stack depth, so this overload must be called directly from
		// the API method. A wrapper in between changes which frame index 3 points to, and the
		// wrong name gets reported.
		String apiName = Thread.currentThread().getStackTrace()[3].getMethodName();
		onRomApiError(context ,message, apiName);
	}
	
	/**
	 * Sends an error event.
	 * @param apiName name of the API in error
	 * @param context
	 * @param message error message
	 */
	public static void onRomApiError(Context context, String message, String apiName) {
		Intent iError = new Intent(ACTION_ROM_API_ERROR);
		iError.putExtra("name", apiName);
		iError.putExtra("message", message);
		// Restricting the broadcast to this app's package keeps it inside the app.
		iError.setPackage(context.getPackageName());
		context.sendBroadcast(iError);
	}
	
}
