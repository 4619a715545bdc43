package com.orange.labs.diagmobile.sdk.utils;

import java.util.ArrayList;

/**
 * APN data
 */
public class DgmApnData {

    private String mName;
    private String mAPN;
    private String mUsername;
    private String mPassword;
    private String mMCC;
    private String mMNC;
    private String mMMSC;
    private String mMMSProxy;
    private String mMMSPort;

    private String mAPNType;
    private String mNumeric; // MCCMNC

    private ArrayList<String> mWhereArgs = new ArrayList<String>(); // values of the last where clause, one per "?"

    /**
     * Create an APN data
     */
    public DgmApnData(String name, String apn, String username, String password, String mcc, String mnc, String apnType, String mmsc, String mmsProxy,
                      String mmsPort) {
        mName = name;
        mAPN = apn;
        mUsername = username;
        mPassword = password;
        mMCC = mcc;
        mMNC = mnc;
        mAPNType = apnType;
        mMMSC = mmsc;
        mMMSProxy = mmsProxy;
        mMMSPort = mmsPort;
        // mNumeric stays null unless both parts are given. For example, mcc "208" and mnc "01"
        // give "20801".
        if (mcc != null && mnc != null) {
            mNumeric = mcc + mnc;
        }
    }

    /**
     * Builds a where clause on the "carriers" table from the non null fields
     */
    public String buildNonNullWhereClause() {
        // Each non-null field adds a column=? and term in a fixed order, and apn always closes the
        // clause. For example, mcc "208" with apn "x" gives mcc=? and apn=? with "208" and "x".
        StringBuilder sb = new StringBuilder();
        mWhereArgs.clear();
        // the apn field is always added last, without a trailing "and"
        boolean mustAddAnd = true;
        if (mName != null) {
            addToWhereClause(sb, mName, DgmApnManager.APN_TABLE_NAME_COLUMN, mustAddAnd);
        }

        if (mAPNType != null) {
            addToWhereClause(sb, mAPNType, DgmApnManager.APN_TABLE_APN_TYPE_COLUMN, mustAddAnd);
        }

        if (mUsername != null) {
            addToWhereClause(sb, mUsername, DgmApnManager.APN_TABLE_USERNAME_COLUMN, mustAddAnd);
        }
        if (mPassword != null) {
            addToWhereClause(sb, mPassword, DgmApnManager.APN_TABLE_PASSWORD_COLUMN, mustAddAnd);
        }
        if (mMCC != null) {
            addToWhereClause(sb, mMCC, DgmApnManager.APN_TABLE_MCC_COLUMN, mustAddAnd);
        }
        if (mMNC != null) {
            addToWhereClause(sb, mMNC, DgmApnManager.APN_TABLE_MNC_COLUMN, mustAddAnd);
        }
        if (mMMSC != null) {
            addToWhereClause(sb, mMMSC, DgmApnManager.APN_TABLE_MMSC_COLUMN, mustAddAnd);
        }
        if (mMMSProxy != null) {
            addToWhereClause(sb, mMMSProxy, DgmApnManager.APN_TABLE_MMS_PROXY_COLUMN, mustAddAnd);
        }
        if (mMMSPort != null) {
            addToWhereClause(sb, mMMSPort, DgmApnManager.APN_TABLE_MMS_PORT_COLUMN, mustAddAnd);
        }

        mustAddAnd = false;
        // The apn term is written even when mAPN is null, with "", so the clause always
        // constrains apn.
        addToWhereClause(sb, mAPN, DgmApnManager.APN_TABLE_APN_COLUMN, mustAddAnd);

        return sb.toString();
    }

    /**
     * Returns the values of the where clause built last, in the order of its "?" parameters.
     */
    public String[] getWhereArgs() {
        return mWhereArgs.toArray(new String[mWhereArgs.size()]);
    }

    /**
     * Helper method to add to query clause
     */
    private void addToWhereClause(StringBuilder sb, String fieldValue, String columnName, boolean mustAddAnd) {
        // A null value is passed as an empty string. The caller decides which term is last by
        // passing mustAddAnd false only for it.
        sb.append(columnName);
        sb.append("=?");
        mWhereArgs.add(fieldValue != null ? fieldValue : "");
        if (mustAddAnd) {
            sb.append(" and ");
        }
    }
}
