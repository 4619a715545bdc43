package com.orange.labs.diagmobile.sdk.rom;

/**
 * Sync ROM API methods result
 */
public class RomOrangeResultVO {

	private Boolean mSuccess;
	private String mMessage;
	private RomOrangeVO mRomOrange;
	
	
	/**
	 * Constructor
	 */
	public RomOrangeResultVO() {
		// A null success means undetermined. succeeded() returns false and failed() returns true
		// for it.
		mSuccess = null;
		mMessage = "";
		mRomOrange = null;
	}


	/**
	 * Constructor for success
	 * @param romOrange
	 */
	public RomOrangeResultVO(RomOrangeVO romOrange) {
		mSuccess = true;
		mMessage = "";
		mRomOrange = romOrange;
	}
	

	/**
	 * Constructor for error
	 * @param message
	 */
	public RomOrangeResultVO(String message) {
		mSuccess = false;
		mMessage = message;
		mRomOrange = null;
	}
	

	/**
	 * Constructor
	 * @param success
	 * @param message
	 * @param romOrange Attention, if message is not empty, romOrange should be null
	 */
	public RomOrangeResultVO(boolean success, String message, RomOrangeVO romOrange) {
		// The rule that romOrange is null when message is not empty is not enforced here.
		mSuccess = success;
		mMessage = message;
		mRomOrange = romOrange;
	}


	/**
	 * @return true if success
	 */
	public boolean succeeded() {
		// Boolean.TRUE.equals handles a null mSuccess without an unboxing NullPointerException.
		return Boolean.TRUE.equals(mSuccess);
	}


	/**
	 * @return true if error
	 */
	public boolean failed() {
		// This is exactly the negation of succeeded(), so an unset result counts as a failure.
		return ! Boolean.TRUE.equals(mSuccess);
	}


	/**
	 * @return error message
	 */
	public String getMessage() {
		return mMessage;
	}


	/**
	 * @return result if not error
	 */
	public RomOrangeVO getResult() {
		return mRomOrange;
	}


}
