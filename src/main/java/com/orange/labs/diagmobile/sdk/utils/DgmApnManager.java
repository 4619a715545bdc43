/*
 * Checks whether the device's APN settings in the telephony carriers provider match the internet
 * and MMS values held by DgmApiConfig. The static entry points go through one lazily created
 * instance, which reads the provider through its context's ContentResolver. Both checks return a
 * three-valued Boolean: true on a full match, false on a mismatch, and null when the answer can't
 * be read (no cursor, or a SecurityException). The internet check reads only the first row of the
 * preferred-APN URI; the MMS check narrows the carriers table with a where clause that DgmApnData
 * builds from the column names declared here, then re-checks each returned row.
 */
package com.orange.labs.diagmobile.sdk.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.orange.labs.diagmobile.sdk.DgmApiConfig;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Responsible for all operations using APN database
 */
public class DgmApnManager {
    static final String TAG = "DGM_SDK_" + DgmApnManager.class.getSimpleName();

    /*
	 * Content URI definitions
	 */
    private static final Uri APN_TABLE_URI = Uri.parse("content://telephony/carriers");

    private static final Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
    /*
	 * Column definitions
	 */

    public static final String APN_TABLE_NAME_COLUMN = "name";
    /**
     * These column names are also read by DgmApnData to write its where clauses, so they must
     * match the carriers provider's column names.
     */
    public static final String APN_TABLE_MCC_COLUMN = "mcc";
    public static final String APN_TABLE_MNC_COLUMN = "mnc";
    public static final String APN_TABLE_APN_COLUMN = "apn";
    public static final String APN_TABLE_USERNAME_COLUMN = "user";
    public static final String APN_TABLE_PASSWORD_COLUMN = "password";
    public static final String APN_TABLE_MMS_PROXY_COLUMN = "mmsproxy";
    public static final String APN_TABLE_MMS_PORT_COLUMN = "mmsport";
    public static final String APN_TABLE_MMSC_COLUMN = "mmsc";
    public static final String APN_TABLE_APN_TYPE_COLUMN = "type";

    private static DgmApnManager ourInstance = null;

    Context mContext;

    /**
     * The first context passed creates the instance and is kept for every later call; contexts
     * passed afterwards are ignored.
     */
    public static DgmApnManager getInstance(Context context) {
        if (ourInstance == null) {
            ourInstance = new DgmApnManager(context);
        }
        return ourInstance;
    }

    private DgmApnManager(Context context) {
        mContext = context;
    }

    public static Boolean checkPreferredAPN(Context context) {
        return getInstance(context).checkPreferredAPN();
    }

    /**
     * Checks the fields in a fixed order (type, apn name, mcc, mnc) and returns false at the first
     * mismatch; only the mnc comparison can make the result true.
     */
    private Boolean checkPreferredAPN() {

        ContentResolver cr = mContext.getContentResolver();
        Cursor cur = null;
        String mncI = "";
        String mccI = "";
        String apnListString; // different apn

        Boolean isNet = null;
        boolean isApnNameOk = false;
        boolean isApnTypeOk = false;

        try {
            cur = cr.query(PREFERRED_APN_URI, null, null, null, null);

            // A null or empty cursor leaves isNet null, so callers get "unknown" rather than
            // false.
            if (cur != null && cur.moveToFirst()) {
                apnListString = cur.getString(cur.getColumnIndex(APN_TABLE_APN_TYPE_COLUMN));
                // if type is null, then not a valid apn
                if (apnListString == null) {
                    return false;
                }
                // The type column holds a comma-separated list; "default, supl ,mms" gives
                // ["default", "supl", "mms"], because trim removes the outer spaces and the regex
                // removes spaces around each comma.
                ArrayList<String> apnTypeList = new ArrayList<String>(Arrays.asList(apnListString.trim().split("\\s*,\\s*")));

                isApnTypeOk = (apnTypeList.contains(DgmApiConfig.getDgmApiConfig(mContext).getApnInternetApnType()));
                if (!isApnTypeOk) {
                    return false;
                }

                String apnI = cur.getString(cur.getColumnIndex(APN_TABLE_APN_COLUMN));
                // The row passes when its apn equals either of the two configured internet APN
                // names; a null apn fails both comparisons.
                isApnNameOk = (DgmApiConfig.getDgmApiConfig(mContext).getApnInternetApnFirst().equals(apnI)
                        || DgmApiConfig.getDgmApiConfig(mContext).getApnInternetApnSecond().equals(apnI));
                if (!isApnNameOk) {
                    return false;
                }

                mccI = cur.getString(cur.getColumnIndex(APN_TABLE_MCC_COLUMN));
                if (!DgmApiConfig.getDgmApiConfig(mContext).getApnInternetMcc().equals(mccI)) {
                    return false;
                }

                mncI = cur.getString(cur.getColumnIndex(APN_TABLE_MNC_COLUMN));
                // Reached only when type, name and mcc all matched, so the result depends on the
                // mnc alone.
                isNet = DgmApiConfig.getDgmApiConfig(mContext).getApnInternetMnc().equals(mncI);

            } else {
                DgmLog.d(TAG, "checkPreferredAPN() : Cursor is null or empty!");
                // cannot determine => leave apn param as null.
                isNet = null;
            }
        } catch (SecurityException e) {
            // invalid permission
            return null;
        } finally {
            // The finally block also runs on the early returns inside the try, so the cursor is
            // closed on every path.
            if (cur != null) {
                cur.close();
            }
        }
        return isNet;
    }

    public static Boolean checkMmsAPN(Context context) {
        return getInstance(context).checkMmsAPN();
    }

    private Boolean checkMmsAPN() {

        // Only apn, mcc, mnc and mms port are set, so with non-null config values the clause is
        // "mcc=? and mnc=? and mmsport=? and apn=?", with the arguments in that order.
        DgmApnData minMmsAPNData = new DgmApnData(null, DgmApiConfig.getDgmApiConfig(mContext).getApnMmsApn(), null, null,
                DgmApiConfig.getDgmApiConfig(mContext).getApnMmsMcc(), DgmApiConfig.getDgmApiConfig(mContext).getApnMmsMnc(), null, null, null,
                DgmApiConfig.getDgmApiConfig(mContext).getApnMmsPort());
        String apnListString;

        // Starts as false, so a non-null cursor with no rows, or with no row passing every check,
        // returns false.
        Boolean isMms = false;
        boolean isApnNameOk = false;
        boolean isApnTypeOk = false; // type of apn
        boolean isNumeric = false;

        boolean isIp = false;
        boolean isPort = false;

        ContentResolver cr = mContext.getContentResolver();
        Cursor cur = null;
        try {
            // The where clause must be built before getWhereArgs is called, because building it
            // refills the argument list.
            cur = cr.query(APN_TABLE_URI, null, minMmsAPNData.buildNonNullWhereClause(), minMmsAPNData.getWhereArgs(), null);

            if (cur != null) {
                // The query already filters on these columns, but each row is checked again
                // against type, name, mcc/mnc, mmsc, proxy and port; the first row that passes
                // every check ends the loop.
                while (cur.moveToNext()) {
                    apnListString = cur.getString(cur.getColumnIndex(APN_TABLE_APN_TYPE_COLUMN));
                    // if type is null, then not a valid apn, continue the while search
                    if (apnListString != null) {
                        ArrayList<String> apnTypeList = new ArrayList<String>(Arrays.asList(apnListString.trim().split("\\s*,\\s*")));

                        isApnTypeOk = (apnTypeList.contains(DgmApiConfig.getDgmApiConfig(mContext).getApnMmsApnType()));

                        if (isApnTypeOk) {
                            String apnI = cur.getString(cur.getColumnIndex(APN_TABLE_APN_COLUMN));
                            isApnNameOk = (DgmApiConfig.getDgmApiConfig(mContext).getApnMmsApn().equals(apnI));

                            isNumeric = isApnNameOk
                                    && DgmApiConfig.getDgmApiConfig(mContext).getApnMmsMcc().equals(cur.getString(cur.getColumnIndex(APN_TABLE_MCC_COLUMN)))
                                    && DgmApiConfig.getDgmApiConfig(mContext).getApnMmsMnc().equals(cur.getString(cur.getColumnIndex(APN_TABLE_MNC_COLUMN)));
                            if (isNumeric) {
                                String strMmsc = cur.getString(cur.getColumnIndex(APN_TABLE_MMSC_COLUMN));

                                // The mmsc must equal one of two configured values, and only then
                                // is the proxy checked against its own two values; isIp holds the
                                // combined result.
                                isIp = (DgmApiConfig.getDgmApiConfig(mContext).getApnMmsMmscFirst().equals(strMmsc)
                                        || DgmApiConfig.getDgmApiConfig(mContext).getApnMmsMmscSecond().equals(strMmsc));
                                if (isIp) {
                                    String strMmsProxy = cur.getString(cur.getColumnIndex(APN_TABLE_MMS_PROXY_COLUMN));
                                    isIp = (DgmApiConfig.getDgmApiConfig(mContext).getApnMmsProxyFirst().equals(strMmsProxy)
                                            || DgmApiConfig.getDgmApiConfig(mContext).getApnMmsProxySecond().equals(strMmsProxy));
                                }
                                if (isIp) {
                                    String strPort = cur.getString(cur.getColumnIndex(APN_TABLE_MMS_PORT_COLUMN));
                                    // The port is the last check; a row whose mmsc and proxy match
                                    // but whose port differs leaves isMms false and the loop goes
                                    // on.
                                    isPort = DgmApiConfig.getDgmApiConfig(mContext).getApnMmsPort().equals(strPort);
                                    if (isPort) {
                                        isMms = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                DgmLog.d(TAG, "checkMmsAPN() : Cursor is null or empty!");
                // cannot determine
                isMms = null;
            }
        } catch (SecurityException e) {
            // A SecurityException gives null, the same "unknown" result as a null cursor, not
            // false.
            return null;
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return isMms;
    }
}
