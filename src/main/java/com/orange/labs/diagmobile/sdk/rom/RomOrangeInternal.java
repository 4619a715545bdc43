package com.orange.labs.diagmobile.sdk.rom;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.orange.labs.diagmobile.sdk.rom.utils.BroadcastReceiverUtil;
import com.orange.labs.diagmobile.sdk.rom.utils.RomLog;

import java.util.Locale;

/**
 * Internal operations
 */
class RomOrangeInternal {

	/**
	 * Class Tag name
	 */
	static final String TAG = "DGM_SDK_" + RomOrangeInternal.class.getSimpleName();

	
	/**
	 * Checks the build brand, then the Samsung product brand, then for Orange system packages
	 * @param context Context
	 * @return true if current ROM is an Orange ROM
	 */
	protected static boolean isRomOrange(Context context) {
		// There are three checks in order, and the first match decides.
		boolean isOrangeRom = false;

		String brand = Build.BRAND;
		// Lowercasing with Locale.ENGLISH keeps the match independent of the device locale, where
		// some languages fold letters such as 'I' differently.
		if (brand.toLowerCase(Locale.ENGLISH).contains("orange")) {
			RomLog.d(TAG, "* case 1 : BRAND contains 'orange'");
			isOrangeRom = true;
		} else {
			// On Samsung devices BRAND reads "samsung", so the product brand from RomOrangeUtil is
			// checked instead.
			if (brand.toLowerCase(Locale.ENGLISH).contains("samsung")) {
				String productBrand1 = RomOrangeUtil.getProductBrand1(context);
				// The isEmpty guard also covers null before toLowerCase is called.
				if ( ! TextUtils.isEmpty(productBrand1) && productBrand1.toLowerCase(Locale.ENGLISH).contains("orange")) {
					RomLog.d(TAG, "* case 2 : Samsung brand1 contains 'orange'");
					isOrangeRom = true;
				}
			}
			// The package search runs for any brand without "orange", including Samsung devices
			// whose product brand did not match.
			if (! isOrangeRom) {
				isOrangeRom = RomOrangeUtil.systemOrangePackageFound(context);
			}
		}
		
		return isOrangeRom;
	}
	


	/**
	 * Posts Rom info to server. This method is not synchronous and nothing is returned :<br>
	 * to know result, you must subscribe to internal broadcast.
	 * @param context Context
	 * @param param_force force to post the ROM even if already posted
	 * @param callback results are returned in this callback
	 */
	protected static void postRomOrangeInfoAsync(Context context, boolean param_force, final RomOrangeApi.RomCallback callback) {
		RomLog.i(TAG, "postRomOrangeInfoAsync(...)");
		// With force set, the short-circuit skips getIsPostRomInfoNecessary entirely.
		if (param_force || RomOrangeUtil.getIsPostRomInfoNecessary(context)) {
			RomLog.d(TAG, "* post ROM info required");
			RomOrangeUtil.postRomOrangeInfoAsync(context, callback);
		} else {
			RomLog.d(TAG, "* post ROM info NOT required");
			// An already-posted ROM is reported as an error, through both the broadcast and the
			// callback.
			BroadcastReceiverUtil.onRomApiError(context, "rom_already_posted");
			if (callback != null) {
				callback.onTestError("rom_already_posted");
			}
		}
	}

	
	/**
	 * Posts Rom info to server. This method is synchronous, result is returned.<br>
	 * Sync method: must be invoked from a background thread.
	 * @param context Context
	 * @param param_force force to post the ROM even if already posted
	 * @return result of post
	 */
	protected static RomOrangeResultVO postRomOrangeInfoSync(Context context, boolean param_force) {
		RomLog.i(TAG, "postRomOrangeInfoSync(...)");
		RomOrangeResultVO result;
		if (param_force || RomOrangeUtil.getIsPostRomInfoNecessary(context)) {
			RomLog.d(TAG, "* post ROM info required");
			result = RomOrangeUtil.postRomOrangeInfoSync(context);
		} else {
			RomLog.d(TAG, "* post ROM info NOT required");
			// Unlike the async path, no broadcast is sent here. Only the returned result carries
			// "rom_already_posted".
			result = new RomOrangeResultVO(false, "rom_already_posted", null);
		}
		return result;
	}

	
	/**
	 * Get last Orange ROM version validated for current device
	 * @param context Context
	 * @param callback results are returned in this callback
	 */
	protected static void getRomOrangeNewVersionAsync(Context context, final RomOrangeApi.RomCallback callback) {
		RomLog.i(TAG, "getRomOrangeNewVersionAsync(...)");
		// There is no force or already-posted check. Every call reaches RomOrangeUtil.
		RomOrangeUtil.getRomOrangeNewVersionAsync(context, callback);
	}


	/**
	 * Get last Orange ROM version validated for current device.
	 * Sync method: must be invoked from a background thread.<br>
	 * @param context Context
	 * @return result with RomOrangeVO object
	 */
	protected static RomOrangeResultVO getRomOrangeNewVersionSync(Context context) {
		RomLog.i(TAG, "getRomOrangeNewVersionSync(...)");
		return RomOrangeUtil.getRomOrangeNewVersionSync(context);
	}


}
