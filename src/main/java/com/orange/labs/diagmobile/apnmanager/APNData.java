package com.orange.labs.diagmobile.apnmanager;

import android.content.ContentValues;

import java.util.ArrayList;

/**
 * Holds one APN row's values. Null fields are left out of inserts and out of the non-null where
 * clause.
 */
public class APNData {

	/* APN values */
	private String mName = null;
	private String mAPN = null;
	private String mUsername = null;
	private String mPassword = null;
	private String mMCC = null;
	private String mMNC = null;
	private String mAPNType = null;
	private String mMMSC = null;
	private String mMMSProxy = null;
	private String mMMSPort = null;
	private String mNumeric = null;

	/* Values of the where clause built last, one per "?" */
	private ArrayList<String> mWhereArgs = new ArrayList<String>();

	/**
	 * Generates a ContentValues object from APNData object (use it to execute
	 * an insert operation)
	 */
	public ContentValues createContentValues() {

		/* APN contentValue to be inserted */
		ContentValues mContentValues = new ContentValues();

		/* List of values to be inserted */
		if (mName != null)
		{
			mContentValues.put(APNManager.APN_TABLE_NAME_COLUMN, mName);
		}
		if (mAPN != null)
		{
			mContentValues.put(APNManager.APN_TABLE_APN_COLUMN, mAPN);
		}
		if (mUsername != null)
		{
			mContentValues.put(APNManager.APN_TABLE_USERNAME_COLUMN, mUsername);
		}
		if (mPassword != null)
		{
			mContentValues.put(APNManager.APN_TABLE_PASSWORD_COLUMN, mPassword);
		}
		if (mMMSC != null)
		{
			mContentValues.put(APNManager.APN_TABLE_MMSC_COLUMN, mMMSC);
		}
		if (mMMSProxy != null)
		{
			mContentValues.put(APNManager.APN_TABLE_MMS_PROXY_COLUMN, mMMSProxy);
		}
		if (mMMSPort != null)
		{
			mContentValues.put(APNManager.APN_TABLE_MMS_PORT_COLUMN, mMMSPort);
		}
		if (mMCC != null)
		{
			mContentValues.put(APNManager.APN_TABLE_MCC_COLUMN, mMCC);
		}
		if (mMNC != null)
		{
			mContentValues.put(APNManager.APN_TABLE_MNC_COLUMN, mMNC);
		}
		if (mAPNType != null)
		{
			mContentValues.put(APNManager.APN_TABLE_APN_TYPE_COLUMN, mAPNType);
		}
		if (mNumeric != null)
		{
			mContentValues.put(APNManager.APN_TABLE_NUMERIC_COLUMN, mNumeric);
		}

		return mContentValues;
	}

	/**
	 * Builds an AND-joined filter from the non-null fields only, always ending with the apn
	 * column. A null apn is compared with an empty string.
	 */
	public String buildNonNullWhereClause() {

		/* SQl where clause */
		StringBuilder sb = new StringBuilder();
		mWhereArgs.clear();
		boolean addAndOperator = true;

		if (mName != null)
		{
			addToWhereClause(sb, mName, APNManager.APN_TABLE_NAME_COLUMN, addAndOperator);
		}
		if (mAPNType != null)
		{
			addToWhereClause(sb, mAPNType, APNManager.APN_TABLE_APN_TYPE_COLUMN, addAndOperator);
		}
		if (mUsername != null)
		{
			addToWhereClause(sb, mUsername, APNManager.APN_TABLE_USERNAME_COLUMN, addAndOperator);
		}
		if (mPassword != null)
		{
			addToWhereClause(sb, mPassword, APNManager.APN_TABLE_PASSWORD_COLUMN, addAndOperator);
		}
		if (mMCC != null)
		{
			addToWhereClause(sb, mMCC, APNManager.APN_TABLE_MCC_COLUMN, addAndOperator);
		}
		if (mMNC != null)
		{
			addToWhereClause(sb, mMNC, APNManager.APN_TABLE_MNC_COLUMN, addAndOperator);
		}
		if (mMMSC != null)
		{
			addToWhereClause(sb, mMMSC, APNManager.APN_TABLE_MMSC_COLUMN, addAndOperator);
		}
		if (mMMSProxy != null)
		{
			addToWhereClause(sb, mMMSProxy, APNManager.APN_TABLE_MMS_PROXY_COLUMN, addAndOperator);
		}
		if (mMMSPort != null)
		{
			addToWhereClause(sb, mMMSPort, APNManager.APN_TABLE_MMS_PORT_COLUMN, addAndOperator);
		}
		// The apn term is last, so it must not append a trailing " and ".
		addAndOperator = false;
		addToWhereClause(sb, mAPN, APNManager.APN_TABLE_APN_COLUMN, addAndOperator);

		return sb.toString();
	}

	/**
	 * Generates a SQL where clause statement from APNData object (use it with
	 * getWhereArgs() to execute a delete or update operation)
	 */
	public String buildWhereClause() {

		/* SQl where clause */
		StringBuilder sb = new StringBuilder();
		mWhereArgs.clear();
		// Every field takes part here. Null fields are compared with an empty string, so a row
		// matches only if each column equals the given value exactly.
		boolean addAndOperator = true;

		addToWhereClause(sb, mName, APNManager.APN_TABLE_NAME_COLUMN, addAndOperator);
		addToWhereClause(sb, mAPN, APNManager.APN_TABLE_APN_COLUMN, addAndOperator);
		addToWhereClause(sb, mUsername, APNManager.APN_TABLE_USERNAME_COLUMN, addAndOperator);
		addToWhereClause(sb, mPassword, APNManager.APN_TABLE_PASSWORD_COLUMN, addAndOperator);
		addToWhereClause(sb, mMCC, APNManager.APN_TABLE_MCC_COLUMN, addAndOperator);
		addToWhereClause(sb, mMNC, APNManager.APN_TABLE_MNC_COLUMN, addAndOperator);
		// MMS columns are compared only when an mmsc is set, so an APN built without MMS values
		// matches whatever MMS settings a row holds.
		if (mMMSC != null && mMMSC.length() > 0) {
			addToWhereClause(sb, mMMSC, APNManager.APN_TABLE_MMSC_COLUMN, addAndOperator);
			addToWhereClause(sb, mMMSProxy, APNManager.APN_TABLE_MMS_PROXY_COLUMN, addAndOperator);
			addToWhereClause(sb, mMMSPort, APNManager.APN_TABLE_MMS_PORT_COLUMN, addAndOperator);
		}
		// type is the final term, so no trailing " and " is added.
		addAndOperator = false;
		addToWhereClause(sb, mAPNType, APNManager.APN_TABLE_APN_TYPE_COLUMN, addAndOperator);

		return sb.toString();
	}

	/**
	 * Returns the values of the where clause built last, in the order of its "?" parameters.
	 */
	public String[] getWhereArgs() {
		return mWhereArgs.toArray(new String[mWhereArgs.size()]);
	}

	/**
	 * Appends column=? and keeps the value, or an empty string when the value is null, as its
	 * parameter, then " and " when more terms follow. Example: ("x", "name", true) appends
	 * name=? and  with the parameter "x".
	 */
	private void addToWhereClause(StringBuilder sb, String field, String column, boolean addAndOperator) {

		sb.append(column);
		sb.append("=?");
		if (field != null) {
			mWhereArgs.add(field);
		} else {
			mWhereArgs.add("");
		}
		if (addAndOperator == true) {
			sb.append(" and ");
		}
	}

	/**
	 * Constructor
	 */
	public APNData(String name, String apn, String username, String password, String mcc, String mnc, String apnType, String mmsc, String mmsProxy,
			String mmsPort) {

		this.mName = name;
		this.mAPN = apn;
		this.mUsername = username;
		this.mPassword = password;

		this.mMCC = mcc;
		this.mMNC = mnc;
		this.mAPNType = apnType;
		this.mMMSC = mmsc;
		this.mMMSProxy = mmsProxy;
		this.mMMSPort = mmsPort;

		// numeric is mcc followed by mnc, e.g. "123" + "45" gives "12345". It stays null unless
		// both are present, so inserts then omit it.
		if (mcc != null && mnc != null) {
			this.mNumeric = mcc.concat(mnc);
		}
	}

}
