package com.orange.labs.diagmobile.sdk.rom;

import android.os.Build;

/**
 * Rom Orange information or result returned to a {@link RomOrangeApi.RomCallback} callback.
 */
public class RomOrangeVO {
	
	/**
	 * Product manufacturer
	 * ex: "samsung"
	 */
	String mManufacturer;

	/**
	 * The end-user-visible name for the end product
	 * ex: "SAMSUNG-SM-J500FN"
	 */
	String mModel;

	/**
	 * A build ID string meant for displaying to the user
	 * ex: "samsung/j5ltezs/j5ltezs:6.0.1/MMB29K/J500FNDDS3CPK4:user/release-keys"
	 */
	String mFingerprint;

	/**
	 * The internal value used by the underlying source control to represent this build
	 * ex: "J500FNDDS3CPK4"
	 */
	String mVersionIncremental;

	/**
	 * Time the build was created
	 * ex: 1497455592000
	 */
	long mTime;
	
	/**
	 * The SDK version of the software currently running on this hardware device
	 * ex: "23"
	 */
	String mVersionSdkInt;

	/**
	 * The user-visible version string
	 * ex: "6.0.1"
	 */
	String mVersionRelease;
	
	/**
	 * Validation status, null when unknown
	 */
	Boolean mValidated;

	
	/**
	 * Constructor for an information returned from server
	 */
	public RomOrangeVO() {
		// initialize
		mManufacturer = "";
		// Fields start as empty strings and 0, so toString prints "" rather than "null" for an
		// unfilled object.
		mModel = "";
		mFingerprint = "";
		mVersionIncremental = "";
		mTime = 0;
		mVersionSdkInt = "";
		mVersionRelease = "";
		// null
		mValidated = null;
	}


	/**
	 * Constructor for an information returned from server
	 * @param manufacturer
	 * @param model
	 * @param fingerprint
	 * @param versionIncremental
	 * @param time
	 * @param versionSdkInt
	 * @param versionRelease
	 * @param validated
	 */
	public RomOrangeVO(String manufacturer, String model, String fingerprint, String versionIncremental, long time, String versionSdkInt, String versionRelease, Boolean validated) {
		mManufacturer = manufacturer;
		mModel = model;
		mFingerprint = fingerprint;
		mVersionIncremental = versionIncremental;
		mTime = time;
		mVersionSdkInt = versionSdkInt;
		mVersionRelease = versionRelease;
		// null or true or false
		mValidated = validated;
	}


	/**
	 * Constructor for an information to be posted
	 * @param currentBuild set to true for POST
	 */
	public RomOrangeVO(boolean currentBuild) {
		// When currentBuild is false, nothing is assigned. Strings and mValidated stay null, mTime
		// stays 0, and toString prints "null" for them.
		if (currentBuild) {
			mManufacturer = Build.MANUFACTURER;
			mModel = Build.MODEL;
			mFingerprint = Build.FINGERPRINT;
			mVersionIncremental = Build.VERSION.INCREMENTAL;
			// This is the build time in milliseconds since the epoch, as in the field example
			// 1497455592000.
			mTime = Build.TIME;
			// The int is concatenated into a String, for example 23 becomes "23".
			mVersionSdkInt = Build.VERSION.SDK_INT+"";
			mVersionRelease = Build.VERSION.RELEASE;
			// null
			mValidated = null;
		}
	}


	/**
	 * Null means unknown. The current-build constructor always leaves it null, and only a
	 * server-built instance can carry true or false.
	 */
	public Boolean getValidated() {
		return mValidated;
	}


	@Override
	public String toString() {
		// Every field is wrapped in double quotes and separated by one space, for example
		// "samsung" "SM-J500FN" ... "23" "6.0.1" "null".
		String s = "\""+mManufacturer+"\"";
		s = s + " \""+mModel+"\"";
		s = s + " \""+mFingerprint+"\"";
		s = s + " \""+mVersionIncremental+"\"";
		s = s + " \""+mTime+"\"";
		s = s + " \""+mVersionSdkInt+"\"";
		s = s + " \""+mVersionRelease+"\"";
		s = s + " \""+mValidated+"\"";
		return s;
	}

	
}
