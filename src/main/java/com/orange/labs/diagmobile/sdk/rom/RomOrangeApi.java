package com.orange.labs.diagmobile.sdk.rom;

import android.content.Context;
import android.os.Looper;

import com.orange.labs.diagmobile.sdk.rom.utils.BroadcastReceiverUtil;
import com.orange.labs.diagmobile.sdk.rom.utils.RomLog;
import com.orange.labs.diagmobile.sdk.rom.utils.RunOnMainThreadException;

/**
 * <br>
 * API to know if an android phone is running on an Orange ROM.<br>
 * It is preferable to have it running in the background as it checks if new Orange ROM versions are available.<br>
 */
public class RomOrangeApi {

	/**
	 * Class Tag name
	 */
	static final String TAG = "DGM_SDK_" + RomOrangeApi.class.getSimpleName();
	
	/**
	 * Context
	 */
	Context mContext;
	
	/**
	 * Singleton
	 */
	static RomOrangeApi instance = null;
	/**
	 * Cached result of the ROM Orange check
	 */
	Boolean mIsRomOrange = null;

	
	/**
	 * internal constructor
	 * @param context
	 */
	private RomOrangeApi(Context context) {
		mContext = context;
	}

	/**
	 * Singleton
	 * @param context
	 * @return
	 */
	public static RomOrangeApi getRomOrangeApi(Context context) {
		// The first call creates the instance. Later calls only replace the stored context, so the
		// instance always holds the context from the most recent call.
		if (instance == null) {
			instance = new RomOrangeApi(context);
		}
		else {
			// update context
			instance.mContext = context;
		}
		return instance;
	}

	/**
	 * Callback to get ROM async tasks results
	 */
	public interface RomCallback {
		/**
		 * call callback on successful result
		 * @param result
		 */
		public abstract void onTestFinished(final RomOrangeVO result);
		/**
		 * call callback on error
		 * @param message
		 */
		public abstract void onTestError(String message);
	}

	
	/**
	 * Returns the SDK ROM version
	 * @return versionName
	 */
	public String getSdkRomVersionName() {
		RomLog.i(TAG, "getSdkRomVersionName()");
		return mContext.getString(R.string.dgm_sdk_rom_versionName);
	}


	/**
	 * Returns true if current ROM is an Orange ROM.<br>
	 * Sync method: must be invoked from a background thread.
	 * @return True if Orange ROM, else otherwise
	 */
	public boolean isRomOrangeSync() {
		RomLog.i(TAG, "isRomOrangeSync()");
		// A null value means the check has not run yet. The check then runs once, and later calls
		// return the stored answer, even after the context changes.
		if (mIsRomOrange == null) {
			mIsRomOrange = RomOrangeInternal.isRomOrange(mContext);
		}
		RomLog.d(TAG, "* ROM Orange ? "+mIsRomOrange);
		// This is never null here, because isRomOrange returns a primitive boolean that is boxed
		// into the field.
		return mIsRomOrange;
	}

	/**
	 * Posts Rom info to server. This method is not synchronous and nothing is returned :<br>
	 * to know result, you must subscribe to internal broadcast.<br>
	 * If the current ROM was already posted, an internal broadcast is sent with the information.
	 */
	public void postRomOrangeInfoAsync() {
		postRomOrangeInfoAsync(false, null);
	}

	/**
	 * Posts Rom info to server. This method is not synchronous and nothing is returned :<br>
	 * to know result, you must subscribe to internal broadcast.
	 * @param param_force force to post the ROM even if already posted
	 */
	public void postRomOrangeInfoAsync(boolean param_force) {
		postRomOrangeInfoAsync(param_force, null);
	}

	/**
	 * Posts Rom info to server. This method is not synchronous but return result in a callback.<br>
	 * If the current ROM was already posted, an internal broadcast is sent with the information.
	 * @param callback results are returned in this callback
	 */
	public void postRomOrangeInfoAsync(final RomOrangeApi.RomCallback callback) {
		postRomOrangeInfoAsync(false, callback);
	}

	/**
	 * Posts Rom info to server. This method is not synchronous but return result in a callback.
	 * @param param_force force to post the ROM even if already posted
	 * @param callback results are returned in this callback
	 */
	public void postRomOrangeInfoAsync(boolean param_force, final RomOrangeApi.RomCallback callback) {
		RomLog.i(TAG, "postRomOrangeInfoAsync(...) : forcePost ? "+param_force);
		// Every public method checks isRomOrangeSync first. The error string "non_orange_rom" is
		// shared by the broadcast, the callback and the sync result.
		if (isRomOrangeSync()) {
			RomOrangeInternal.postRomOrangeInfoAsync(mContext, param_force, callback);
		} else {
			// The broadcast is sent whether or not a callback is given, so broadcast listeners see
			// this error in every case.
			BroadcastReceiverUtil.onRomApiError(mContext, "non_orange_rom");
			if (callback != null) {
				callback.onTestError("non_orange_rom");
			} else { // - error
				RomLog.d(TAG, "* NOT a ROM Orange");
			}
		}
	}

	
	/**
	 * Posts Rom info to server. This method is synchronous, result is returned.<br>
	 * Sync method: must be invoked from a background thread.
	 * @return result of post
	 */
	public RomOrangeResultVO postRomOrangeInfoSync() {
		return postRomOrangeInfoSync(false);
	}

	/**
	 * Posts Rom info to server. This method is synchronous, result is returned.
	 * Sync method: must be invoked from a background thread.
	 * @param param_force force to post the ROM even if already posted
	 * @return result of post
	 */
	public RomOrangeResultVO postRomOrangeInfoSync(boolean param_force) {
		RomLog.i(TAG, "postRomOrangeInfoSync(...)");
		// This runs before isRomOrangeSync. A main-thread call therefore throws even when the ROM
		// answer is already stored. isRomOrangeSync itself has no thread check.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			RunOnMainThreadException e = new RunOnMainThreadException("API _postRomOrangeInfoSync_ must NOT be invoked from UI thread");
			RomLog.e(TAG, "postRomOrangeInfoSync(...) : "+e);
			throw e;
		}

		RomOrangeResultVO result;
		if (isRomOrangeSync()) {
			result = RomOrangeInternal.postRomOrangeInfoSync(mContext, param_force);
		} else {
			RomLog.d(TAG, "* NOT a ROM Orange");
			// A non-Orange ROM gives a failed result, not an exception, and sends no broadcast.
			result = new RomOrangeResultVO(false, "non_orange_rom", null);
		}
		return result;
	}

	
	/**
	 * Get last Orange ROM version validated for current device.
	 */
	public void getRomOrangeNewVersionAsync() {
		getRomOrangeNewVersionAsync(null);
	}

	/**
	 * Get last Orange ROM version validated for current device.
	 * @param callback results are returned in this callback
	 */
	public void getRomOrangeNewVersionAsync(final RomOrangeApi.RomCallback callback) {
		RomLog.i(TAG, "getRomOrangeNewVersionAsync(...)");
		if (isRomOrangeSync()) {
			RomOrangeInternal.getRomOrangeNewVersionAsync(mContext, callback);
		} else {
			BroadcastReceiverUtil.onRomApiError(mContext, "non_orange_rom");
			if (callback != null) {
				callback.onTestError("non_orange_rom");
			}
		}
	}


	/**
	 * Get last Orange ROM version validated for current device.
	 * Sync method: must be invoked from a background thread.<br>
	 * @return result with RomOrangeVO object
	 */
	public RomOrangeResultVO getRomOrangeNewVersionSync() {
		RomLog.i(TAG, "getRomOrangeNewVersionSync()");
		// Same main-thread rule as postRomOrangeInfoSync. The check comes before any ROM or
		// network work.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			RunOnMainThreadException e = new RunOnMainThreadException("API _getRomOrangeNewVersionSync_ must NOT be invoked from UI thread");
			RomLog.e(TAG, "getRomOrangeNewVersionSync() : "+e);
			throw e;
		}
		RomOrangeResultVO result;
		if (isRomOrangeSync()) {
			result = RomOrangeInternal.getRomOrangeNewVersionSync(mContext);
		} else {
			RomLog.d(TAG, "* NOT a ROM Orange");
			result = new RomOrangeResultVO(false, "non_orange_rom", null);
		}
		return result;
	}
	
}
