package com.orange.labs.diagmobile.sdk.rom;

import android.content.Context;
import android.text.TextUtils;

/**
 * ROM global configuration
 */
public class RomOrangeApiConfig {

	/**
	 * Class Tag name
	 */
	static final String TAG = "DGM_SDK_" + RomOrangeApiConfig.class.getSimpleName();
	
	Context mContext;
	
	/**
	 * Singleton
	 */
	static RomOrangeApiConfig instance = null;

	/**
	 * ROM server url
	 */
	private String mRomServerUrl;


	/**
	 * internal constructor
	 * @param context
	 */
	private RomOrangeApiConfig(Context context) {
		mRomServerUrl = "";
		// The context must be assigned before resetDefaultValues, which reads resources through
		// it.
		mContext = context;
		// If the resource string is empty, setRomServerUrl throws, the constructor fails and no
		// instance is stored.
		resetDefaultValues();
	}

	/**
	 * Singleton
	 * @param context
	 * @return
	 */
	public static RomOrangeApiConfig getRomOrangeApiConfig(Context context) {
		if (instance == null) {
			instance = new RomOrangeApiConfig(context);
		}
		else {
			// update context
			instance.mContext = context;
		}
		return instance;
	}

	// ROM server url
	
	/**
	 * Reset configuration to default values from resources
	 */
	public void resetDefaultValues() {
		// If the setter throws, the previous url is kept.
		setRomServerUrl(mContext.getResources().getString(R.string.dgm_sdk_rom_server_url));
	}
	
	/**
	 * Get Rom server url
	 * @return RomServerUrl
	 */
	public String getRomServerUrl() {
		return mRomServerUrl;
	}


	/**
	 * Sets Rom Server Url
	 * @param romServerUrl
	 * @throws NullPointerException romServerUrl cannot be null
	 * @throws RuntimeException romServerUrl cannot be empty
	 */
	public void setRomServerUrl(String romServerUrl) {
		// Null is tested first so it raises NullPointerException. TextUtils.isEmpty would also
		// accept null and raise the generic RuntimeException.
		if (romServerUrl == null) {
			throw new NullPointerException("ROM Server Url cannot be null");
		}
		if (TextUtils.isEmpty(romServerUrl)) {
			throw new RuntimeException("ROM Server Url cannot be empty");
		}
		this.mRomServerUrl = romServerUrl;
	}


}
