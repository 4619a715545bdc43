package com.orange.labs.diagmobile.apnmanager;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.orange.labs.diagmobile.R;
import com.orange.labs.diagmobile.utils.Log;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Reads, checks and inserts carrier APN rows through the telephony content provider. Expected
 * values come from string resources.
 */
public class APNManager {

	final static String TAG = "DGM_APNManager";
	
	/**************************************/
	/* Table / Columns names Declarations */
	/**************************************/
	private final static Uri APN_TABLE_URI = Uri.parse("content://telephony/carriers");
	private final static Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");

	public final static String APN_TABLE_NAME_COLUMN = "name";
	public final static String APN_TABLE_APN_COLUMN = "apn";
	public final static String APN_TABLE_USERNAME_COLUMN = "user";
	public final static String APN_TABLE_PASSWORD_COLUMN = "password";
	public final static String APN_TABLE_MMSC_COLUMN = "mmsc";
	public final static String APN_TABLE_MMS_PORT_COLUMN = "mmsport";
	public final static String APN_TABLE_MMS_PROXY_COLUMN = "mmsproxy";
	public final static String APN_TABLE_MCC_COLUMN = "mcc";
	public final static String APN_TABLE_MNC_COLUMN = "mnc";
	public final static String APN_TABLE_APN_TYPE_COLUMN = "type";
	public final static String APN_TABLE_NUMERIC_COLUMN = "numeric";
	private final static String APN_TABLE_ID_COLUMN = "_id";

	/**
	 * Shared instance created by getInstance. The context from the first call is the one kept.
	 */
	static APNManager instance = null;
	private Context mContext;

	// constructor
	private APNManager(Context context) {
		this.mContext = context;
	}

	/**
	 * Returns null rather than false when the check could not be made.
	 */
	public static Boolean checkPreferredAPN(Context context) {
		/** Check the Internet APN */

		APNManager apnManager = APNManager.getInstance(context);
		return apnManager.checkPreferredAPN();
	}


	public static boolean fixInternetAPN(Context context) {

		APNManager apnManager = APNManager.getInstance(context);
		return apnManager.fixInternetAPN();
	}

	/**
	 * Returns null rather than false when the check could not be made.
	 */
	public static Boolean checkMmsAPN(Context context) {

		APNManager apnManager = APNManager.getInstance(context);
		return apnManager.checkMmsAPN();
	}
	
	public static boolean fixMmsAPN(Context context) {

		APNManager apnManager = APNManager.getInstance(context);
		return apnManager.fixMmsAPN();
	}
	
	
	/**
	 * Checks if the current selected APN is really the APN we need :
	 * 	- type contains the internet APN type
	 * 	- apn = one of the expected internet APNs
	 * 	- mcc / mnc = the expected ones
	 * 
	 * @return True if the APN is the good one, False if bad one, NULL if impossible to check!
	 */
	private Boolean checkPreferredAPN() {

		/* Cursor used to get the APN list */
		Cursor mCursor = null;

		/* Content Resolver which will be used to get the cursor */
		ContentResolver mContentResolver = mContext.getContentResolver();
		
		// A SecurityException means the provider refused access. It is logged and null is
		// returned, keeping "cannot check" apart from "wrong APN".
		try
		{
			/* Executes the query */
			mCursor = mContentResolver.query(PREFERRED_APN_URI, null, null, null, null);

			/* Checks that the cursor is not null and not empty */
			if (mCursor != null && mCursor.moveToFirst()) {
				
				/* Gets the type of the APN */
				String apnTypesString = mCursor.getString(mCursor.getColumnIndex(APN_TABLE_APN_TYPE_COLUMN));

				/* Checks that the APN can be used for internet usage */
				if (apnTypesString == null) { // if it is null, not internet
												// access...
					return false;
				}

				/* Gets the APN as a list */
				ArrayList<String> apnTypesList = new ArrayList<String>(Arrays.asList(apnTypesString.trim().split("\\s*,\\s*")));

				/* Checks if APN type is internet type */
				if (!apnTypesList.contains(mContext.getString(R.string.apn_internet_apn_type))) {
					// Types were split on commas with surrounding spaces dropped, e.g. " default ,
					// mms" gives [default, mms]. An exact entry is required.
					return false;
				}

				/* Checks if the APN is really an internet one */
				String apn = mCursor.getString(mCursor.getColumnIndex(APN_TABLE_APN_COLUMN));
				// Either of the two configured internet APN names is accepted.
				if (!mContext.getString(R.string.apn_internet_apn_first).equals(apn) && !mContext.getString(R.string.apn_internet_apn_second).equals(apn)) {
					return false;
				}

				/* Checks the mcc for APN */
				if (!mContext.getString(R.string.apn_internet_mcc).equals(mCursor.getString(mCursor.getColumnIndex(APN_TABLE_MCC_COLUMN)))) {
					return false;
				}

				/* Checks the mnc for APN */
				if (!mContext.getString(R.string.apn_internet_mnc).equals(mCursor.getString(mCursor.getColumnIndex(APN_TABLE_MNC_COLUMN)))) {
					return false;
				}

				/* APN is the good one */
				return true;
			} else {
				// No preferred APN row, so this falls through to return null.
				Log.d(TAG, "checkPreferredAPN() : Cursor is null or empty!");
			}
		}
		catch (SecurityException e)
		{
			Log.e(TAG, "checkPreferredAPN() : Cannot access to APNs");
		}
		finally {
			// Closed on every path, including the early returns inside the try.
			if (mCursor != null) {
				mCursor.close();
			}
		}
		
		/* Operation unsuccessful */
		return null;
	}
	

	/**
	 * Fix the internet APN:
	 * => Will insert an internet APN
	 * => Will select this APN (set it as preferred)
	 */
	private boolean fixInternetAPN() {

		/* Operation result */
		boolean result = false;
		
		// Any exception during insert or selection is logged and reported as false.
		try {
			/* Object which will contain APN values */
			APNData mApnData = new APNData(
					mContext.getString(R.string.apn_internet_name),
					mContext.getString(R.string.apn_internet_apn_first),
					mContext.getString(R.string.apn_internet_username),
					mContext.getString(R.string.apn_internet_password),
					mContext.getString(R.string.apn_internet_mcc),
					mContext.getString(R.string.apn_internet_mnc),
					mContext.getString(R.string.apn_internet_apn_type),
					null,
					null,
					null);

			/* Inserts the APN (or gets the existing one) and selects it */
			int newApnId = addAPN(mApnData);
			// A negative id means neither an existing row nor a new one was obtained, so the
			// preference is left unchanged.
			if (newApnId >= 0) {
				result = setPreferredAPN(newApnId);
			}
		} catch (Exception e) {
			Log.e(TAG, "fixInternetAPN() : Cannot insert new APN");
		}

		/* Operation result */
		return result;
	}
	

	/**
	 * Points the preferred APN at the given row, then reads it back. The result is true only if
	 * the preferred row now has that _id.
	 */
	private boolean setPreferredAPN(int apnID) {

		/* Operation result */
		boolean result = true;

		ContentResolver mContentResolver = mContext.getContentResolver();
		ContentValues mContentValues = new ContentValues();

		mContentValues.put("apn_id", apnID);

		/* Executes the operation */
		mContentResolver.update(PREFERRED_APN_URI, mContentValues, null, null);

		/* Checks that the preferred APN is now the given one */
		Cursor mCursor = mContentResolver.query(PREFERRED_APN_URI,new String[] {"name", "apn"}, "_id= ?",new String[] {Integer.toString(apnID)}, null);
		// An empty result means the preference did not take the new row.
		if (mCursor == null || mCursor.getCount() <= 0) {
			result = false;
		}

		/* Closes the cursor */
		if (mCursor != null) {
			mCursor.close();
		}

		return result;
	}

	

	/**
	 * Fix the MMS APN:
	 * => Will insert an MMS APN
	 */
	private boolean fixMmsAPN() {

		/* Operation result */
		boolean result = false;

		// Any exception during insert is logged and reported as false. No preferred APN is set for
		// MMS.
		try {
			/* Object which will contain mms APN values */
			APNData mApnData = new APNData(
					mContext.getString(R.string.apn_mms_name), 
					mContext.getString(R.string.apn_mms_apn), 
					mContext.getString(R.string.apn_mms_username),
					mContext.getString(R.string.apn_mms_password), 
					mContext.getString(R.string.apn_mms_mcc), 
					mContext.getString(R.string.apn_mms_mnc),
					mContext.getString(R.string.apn_mms_apn_type),
					mContext.getString(R.string.apn_mms_mmsc_first),
					mContext.getString(R.string.apn_mms_proxy_first),
					mContext.getString(R.string.apn_mms_port));

			/* Inserts the APN (or gets the existing one) */
			result = (addAPN(mApnData) >= 0);
		} catch (Exception e) {
			Log.e(TAG, "fixMmsAPN() : Cannot insert new APN");
		}

		/* Operation result */
		return result;
	}

	/**
	 * Checks if one of the configured APNs is the MMS APN we need
	 * 
	 * @return True if found, False if none matches, NULL if impossible to check!
	 */
	private Boolean checkMmsAPN() {

		/* Object which will contain APN values */
		APNData mApnData = new APNData(null, mContext.getString(R.string.apn_mms_apn), null, null, mContext.getString(R.string.apn_mms_mcc),
				mContext.getString(R.string.apn_mms_mnc), null, null, null, mContext.getString(R.string.apn_mms_port));

		/* Cursor used to get the APN list */
		Cursor mCursor = null;

		/* Content Resolver which will be used to get the cursor */
		ContentResolver mContentResolver = mContext.getContentResolver();

		// The non-null where clause narrows the query on mcc, mnc, mms port and apn. Each row is
		// then checked in full, including the type list and either of two mmsc and proxy values.
		try
		{
			/* Executes the query */
			mCursor = mContentResolver.query(APN_TABLE_URI, null, mApnData.buildNonNullWhereClause(), mApnData.getWhereArgs(), null);

			if (mCursor != null)
			{
				// The first row passing every test returns true. Rows failing a test are skipped
				// with continue.
				while (mCursor.moveToNext())
				{
					/* Gets the type of the APN */
					String apnTypesString = mCursor.getString(mCursor.getColumnIndex(APN_TABLE_APN_TYPE_COLUMN));

					if (apnTypesString != null)
					{
						/* Gets the APN as a list */
						ArrayList<String> apnTypesList = new ArrayList<String>(Arrays.asList(apnTypesString.trim().split("\\s*,\\s*")));

						/* Checks if APN type is mms type */
						if (apnTypesList.contains(mContext.getString(R.string.apn_mms_apn_type)))
						{
							/* Checks if the APN is really an mms one */
							String apn = mCursor.getString(mCursor.getColumnIndex(APN_TABLE_APN_COLUMN));
							// Exact match on the configured MMS apn. Rows with another apn are
							// skipped.
							if (mContext.getString(R.string.apn_mms_apn).equals(apn))
							{
								/* Checks the mcc for APN */
								if (!mContext.getString(R.string.apn_mms_mcc).equals(mCursor.getString(mCursor.getColumnIndex(APN_TABLE_MCC_COLUMN))))
								{
									continue;
								}

								/* Checks the mnc for APN */
								if (!mContext.getString(R.string.apn_mms_mnc).equals(mCursor.getString(mCursor.getColumnIndex(APN_TABLE_MNC_COLUMN))))
								{
									continue;
								}
								
								/* Checks the mmsc for APN */
								if ((!mContext.getString(R.string.apn_mms_mmsc_first).equals(mCursor.getString(mCursor.getColumnIndex(APN_TABLE_MMSC_COLUMN))))
										&&(!mContext.getString(R.string.apn_mms_mmsc_second).equals(mCursor.getString(mCursor.getColumnIndex(APN_TABLE_MMSC_COLUMN)))))
								{
									continue;
								}
								
								/* Checks the mmsproxy for APN */
								if ((!mContext.getString(R.string.apn_mms_proxy_first).equals(mCursor.getString(mCursor.getColumnIndex(APN_TABLE_MMS_PROXY_COLUMN))))
										&&(!mContext.getString(R.string.apn_mms_proxy_second).equals(mCursor.getString(mCursor.getColumnIndex(APN_TABLE_MMS_PROXY_COLUMN)))))
								{
									continue;
								}
								
								/* Checks the mmsport for APN */
								if (!mContext.getString(R.string.apn_mms_port).equals(mCursor.getString(mCursor.getColumnIndex(APN_TABLE_MMS_PORT_COLUMN))))
								{
									continue;
								}
								
								/* APN is the good one */
								return true;

							}
						}
					}
				}

				/* No matching APN */
				return false;
			}
			else
			{
				// A null cursor gives null, while a readable but unmatched result gives false.
				Log.d(TAG, "checkMmsAPN() : Cursor is null or empty!");
			}
		}
		catch (SecurityException e)
		{
			Log.e(TAG, "checkMmsAPN() : Cannot access to APNs");
		}
		finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		
		/* Operation unsuccessful */
		return null;
	}
	
	
	/**
	 * Returns the row id of a matching existing APN or of the newly inserted one, and -1 if
	 * neither is obtained.
	 */
	private int addAPN(APNData mApnData) {

		/* Value to be returned at the end */
		int id = -1;
		
		/* Checks if the values already exist or not */
		int preExistingRowID = doesAPNAlreadyExist(mApnData);
		
		// Reusing a matching row keeps repeated fixes from inserting the same APN again.
		if (preExistingRowID >= 0) {
			Log.d(TAG, "addAPN(...) : Values already exist! It's useless to add it.");
			id = preExistingRowID;
		} else {

			Log.d(TAG, "addAPN(...) : Values do NOT exist! They should be added.");
			/* Cursor which will be used to execute the operation */
			Cursor mCursor = null;

			try {

				/* Gets a content resolver to use the insert function */
				ContentResolver mContentResolver = mContext.getContentResolver();

				/* Executes the insert function */
				Uri mRowURI = mContentResolver.insert(APN_TABLE_URI, mApnData.createContentValues());

				/* Checks if apn has been correctly inserted */
				if (mRowURI != null) {
					/* Gets the URI row ID */
					mCursor = mContentResolver.query(mRowURI, null, null, null, null);

					/* Checks the result of the query */
					if (mCursor != null && mCursor.moveToFirst()) {

						/* Gets the _ID from the returned cursor */
						int columnIndex = mCursor.getColumnIndex(APN_TABLE_ID_COLUMN);
						// getColumnIndex returns -1 for a missing _id column, so the index is
						// range-checked before reading.
						if (columnIndex >= 0 && columnIndex < mCursor.getColumnCount()) {
							/* Returns the effective row id (positive number) */
							id = mCursor.getInt(columnIndex);
						} else {
							Log.d(TAG, "addAPN(...) : Trying to reach an out of boundary column!");
						}
					} else {
						Log.d(TAG, "addAPN(...) : Cursor is null or empty!");
					}

				} else {
					Log.d(TAG, "addAPN(...) : Row URI is null!");
				}
			} finally {
				if (mCursor != null) {
					mCursor.close();
				}
			}
		}
		
		return id;
	}


	/**
	 * Checks if an APN with the same values already exists in the database
	 * 
	 * @param mApnData APNData to be checked
	 * @return id of the existing APN, -1 if there is none
	 */
	private int doesAPNAlreadyExist(APNData mApnData) {
		/*Value to be returned at the end */
		int previousAPNId = -1;
		
		/* Object which will execute the query */
		Cursor mCursor = null;

		// An existing row counts only if every field the where clause compares matches exactly.
		try {
			/* Content Resolver which will be used to get the cursor */
			ContentResolver mContentResolver = mContext.getContentResolver();

			/* Where clause */
			String mWhereClause = mApnData.buildWhereClause();
			
			/* Executes the query */
			mCursor = mContentResolver.query(APN_TABLE_URI, new String[] { APN_TABLE_ID_COLUMN, APN_TABLE_NAME_COLUMN }, mWhereClause, mApnData.getWhereArgs(), null);

			/* Checks that the cursor is not null and not empty */
			if (mCursor != null && mCursor.moveToFirst()) {

				// When several rows match, only the first row's id is used.
				int columnIndex = mCursor.getColumnIndex(APN_TABLE_ID_COLUMN);
				previousAPNId = mCursor.getInt(columnIndex);
		
			} 
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}


		return previousAPNId;
	}


	
	
	/**
	 * Lazily creates the shared instance. Later calls ignore their context argument.
	 */
	public static APNManager getInstance(Context context) {

		if (instance == null) {

			instance = new APNManager(context);
		}

		return instance;
	}
}
